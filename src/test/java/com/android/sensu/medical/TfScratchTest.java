package com.android.sensu.medical;

import org.junit.Test;

public class TfScratchTest extends AppTest {

    @Test
    public void explore() {
        loggedIn();
        host.tap("product");
        System.out.println(host.screen());
        host.tap("country_layout");
        System.out.println(host.screen());
        host.tap("日本");
        System.out.println(host.screen());
        host.tap("东京");
        System.out.println(host.screen());
        host.tap("pe_type");
        System.out.println(host.screen());
        host.back();
        System.out.println(host.screen());
        host.tap("东京·基础体检套餐");
        host.waitFor(1);
        System.out.println(host.screen());
        host.tap("tv_more_book_time");
        System.out.println(host.screen());
        host.tap("tv_ok");
        System.out.println(host.screen());
        host.tap("make_appoint");
        System.out.println(host.screen());
        host.tap("submit_order");
        System.out.println(host.screen());
        host.waitFor(2.5);
        host.tap("advance_hint");
        host.tap("submit_order");
        System.out.println(host.screen());
        host.tap("sure_pay");
        System.out.println(host.screen());
        host.tap("card_layout");
        host.tap("sure_pay");
        System.out.println(host.screen());
    }
}
