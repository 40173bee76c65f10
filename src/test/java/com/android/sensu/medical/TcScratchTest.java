package com.android.sensu.medical;

import org.junit.Test;

public class TcScratchTest extends AppTest {

    private void p(String label) {
        System.out.println("### " + label + "\n" + host.screen());
    }

    @Test
    public void explore() {
        loggedIn();
        host.tap("doctor");
        p("doctor tab");
        host.tap("department_layout");
        p("dept pop");
        host.tap("内科");
        p("after 内科");
        host.tap("country_layout");
        p("country pop");
        host.back();
        host.tap("service_layout");
        p("service pop");
        host.back();
        host.tap("山田健一");
        p("detail");
        host.tap("is_collection");
        p("after fav");
        host.tap("appoint");
        p("symptoms");
        host.tap("submit");
        p("submit empty");
        host.type("name_edit", "张三").type("disease_desc_edit", "头痛三天");
        host.tap("age_layout");
        p("age pop");
        host.tap("complete");
        p("age done");
        host.tap("submit");
        p("appointment time");
        host.tap("空闲");
        p("submit order");
        host.tap("translate");
        p("translate");
        host.tap("submit_order");
        p("pay");
        System.out.println("ORDERS " + backend.store.orders);
    }
}
