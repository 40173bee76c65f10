package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;

import backend.Placed;

/**
 * The start: launcher, splash and first-run guide, then MainActivity's home tab filled from the backend; and the
 * other ways in: a link, and a tapped push notification.
 */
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

    /** A link with the package key opens that package; any other link opens the main screen. */
    @Test
    public void linkOpensItsPackageOrTheMainScreen() {
        host.launch(Uri.parse("medical://m/mLink168xiaoyangys?goods_id=2"));
        assertScreen("PEActivity");
        assertEquals("大阪·年度精选体检", text("name"));
        host.close();
        host.launch(Uri.parse("medical://m/home?mlink=other"));
        assertScreen("MainActivity");
    }

    /** A tapped order notification opens the order: at once while the app shows, through the splash after it closed. */
    @Test
    public void orderNotificationOpensTheOrder() {
        String phone = loggedIn();
        int order = Placed.dnaOrder(backend, phone, "3", 1, "");
        String message = "{\"type\":\"1\",\"category_id\":\"6\",\"order_id\":\"" + order + "\"}";
        host.push("NOTIFICATION_OPENED", message);
        assertScreen("DnaOrderDetailActivity");
        assertEquals("王五    13811112222", text("user_name_mobile"));
        host.back().back();
        assertNull(host.top());

        host.push("NOTIFICATION_OPENED", message);
        assertScreen("LaunchActivity");
        host.waitFor(3);
        assertScreen("DnaOrderDetailActivity");
        assertEquals("王五    13811112222", text("user_name_mobile"));
        host.back();
        assertScreen("MainActivity");
    }
}
