package com.android.sensu.medical;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: launcher, splash and first-run guide, then MainActivity's home tab filled from the backend. */
public class StartTest extends AppTest {

    @Test
    public void launchLeadsThroughTheGuideToTheHomeTab() {
        host.launch();
        assertScreen("LaunchActivity");
        host.waitFor(3);
        assertScreen("GuideActivity");
        host.tap("立即体验");
        assertScreen("MainActivity");
        String screen = host.screen();
        assertTrue(screen, screen.contains("home AppCompatTextView \"首页\" [selected]"));
        assertTrue(screen, screen.contains("东京·基础体检套餐"));
    }

    @Test
    public void loginFromTheMineTabShowsTheUser() {
        loggedIn();
        host.tap("mine");
        assertTrue(host.screen(), host.screen().contains("查看并编辑个人资料"));
    }
}
