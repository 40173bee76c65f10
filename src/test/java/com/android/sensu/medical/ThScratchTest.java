package com.android.sensu.medical;

import org.junit.Test;

public class ThScratchTest extends AppTest {

    private void p(String step) {
        System.out.println("#### " + step + "\n" + host.screen());
    }

    @Test
    public void insurance() {
        loggedIn();
        host.tap("home").tap("rl_search");
        p("search");
        host.tap("insurance_more");
        p("insurance list");
        host.tap("海外医疗重疾险");
        p("detail");
        host.tap("buy_now");
        p("buy empty");
        host.type("insured_name_edit", "张三").type("card_id_edit", "11010519491231002X").tap("birth_layout");
        p("birth pop");
    }

    @Test
    public void dna() {
        loggedIn();
        host.tap("home").tap("rl_search").tap("dna_more");
        p("dna list");
        host.tap("肿瘤易感基因检测");
        p("dna detail");
    }

    @Test
    public void vipCoupon() {
        loggedIn();
        host.tap("mine").tap("vip_layout");
        p("vip");
        host.tap("convert");
        p("convert dialog");
        host.back().tap("open_card_layout");
        p("open card");
        host.back().tap("use_record");
        p("use record");
        host.back().back().tap("tv_coupon");
        p("coupon");
        host.tap("get_coupon_layout");
        p("get coupon");
    }
}
