package com.android.sensu.medical;

import org.junit.Test;

import backend.Codes;

public class TaScratchTest extends AppTest {

    private void p(String label) {
        System.out.println("#### " + label + "\n" + host.screen());
    }

    @Test
    public void explore() {
        launchToMain().tap("mine");
        p("mine");
        host.tap("user_name");
        p("login");
        Codes codes = Codes.watch(backend);
        host.tap("fast_login");
        p("fast");
        host.back();
        host.tap("register");
        p("reg1");
        host.back();
        host.tap("forget_pwd");
        p("forget");
        host.back();
        host.tap("wx_login");
        p("wx");
        host.back();
        p("afterback");
    }

    @Test
    public void exploreLogged() {
        loggedIn();
        host.tap("mine");
        p("mine");
        host.tap("setting");
        p("setting");
        host.tap("address_manager");
        p("address");
        host.tap("add_address");
        p("addaddress");
        host.tap("choose_region_layout");
        p("region");
        host.tap("sure");
        p("region chosen");
        host.back();
        host.back();
        host.back();
        host.tap("user_name");
        p("userinfo");
        host.tap("nick_layout");
        p("nick");
        host.back();
        host.tap("sex_layout");
        p("sex");
        host.back();
        host.tap("birth_layout");
        p("birth");
        host.back();
        host.tap("head_layout");
        p("photo");
        host.back();
        host.back();
        host.tap("tv_contract");
        p("contract");
        host.tap("tv_add");
        p("contractinfo");
    }
}
