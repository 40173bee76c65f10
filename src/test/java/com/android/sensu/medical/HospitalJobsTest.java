/*
 * Robolectric UI tests that drive the app through `host`, reach the hospital list from the search
 * screen's hospital "more" link, and assert on the text dump from `host.screen()`. The detail test
 * opens the doctors and packages tabs, favourites the hospital and opens its chat, then reopens
 * the hospital to see the favourite again. The login test creates an account with `Accounts` and
 * is sent to `LoginActivity` by both favourite and chat. After logging in, it removes the active
 * network through Robolectric's `ConnectivityManager` shadow. The swipe test replaces the tab taps
 * with a drag of synthetic touch events across the pager.
 */
package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import backend.Accounts;

/** Hospitals found by keyword, and a hospital's detail, doctors, packages, favourite and chat. */
@Config(qualifiers = "h2000dp") // a tall screen, so that whole lists show without scrolling
public class HospitalJobsTest extends AppTest {

    @Test
    public void hospitalListShowsTheHospitalsOfTheSearchKeyword() {
        // The keyword 日本 should list only the Japanese hospitals; the 波士顿 check below confirms
        // that hospitals outside the keyword are left out.
        launchToMain().tap("rl_search").type("search_edit", "日本").tap("search").tap("hospital_more");
        assertScreen("SearchHospitalActivity");
        String list = host.screen();
        assertTrue(list, list.contains("日本 东京樱华大学附属医院"));
        assertTrue(list, list.contains("日本 大阪北辰综合医院"));
        assertTrue(list, list.contains("日本 京都清和癌症中心"));
        assertFalse(list, list.contains("波士顿"));
    }

    @Test
    public void hospitalDetailShowsItsDoctorsAndPackagesAndIsFavouritedAndConsulted() {
        loggedIn();
        host.tap("home").tap("rl_search").type("search_edit", "东京").tap("search").tap("hospital_more");
        host.tap("日本 东京樱华大学附属医院");
        assertScreen("HospitalDetailActivity");
        String detail = host.screen();
        // A dump line reads id, widget type, then the quoted text, so this checks the name field
        // holds the bare name without the country prefix the list shows.
        assertTrue(detail, detail.contains("hospital_name TextView \"东京樱华大学附属医院\""));
        assertTrue(detail, detail.contains("周一至周五 8:30-17:00"));
        assertTrue(detail, detail.contains("联系电话：+81-3-3815-0001"));
        assertTrue(detail, detail.contains("特色科室：肿瘤、心血管、体检"));
        // The description must be rendered, not shown with raw paragraph tags.
        assertFalse(detail, detail.contains("<p>"));
        host.tap("hospital_doctor_layout");
        assertTrue(host.screen(), host.screen().contains("Klaus Weber"));
        // `waitFor(1)` lets the packages page load before the dump is read.
        host.tap("relative_product_layout").waitFor(1);
        assertTrue(host.screen(), host.screen().contains("东京·年度精选体检"));
        host.tap("collection");
        // The "[selected]" marker in the dump means the view's selected state is set.
        assertTrue(host.screen(), host.screen().contains("collection ImageView [selected]"));
        host.tap("kf");
        assertTrue(host.screen(), host.screen().contains("\"在线客服：hospital-1\""));
        host.tap("关闭");
        // Going back and tapping the row again builds a fresh detail screen, so the selected icon
        // must come from loaded data, not from the earlier tap.
        host.back().tap("日本 东京樱华大学附属医院");
        assertTrue(host.screen(), host.screen().contains("collection ImageView [selected]"));
    }

    @Test
    public void favouriteAndChatNeedLoginAndFavouriteNeedsTheNetwork() {
        String phone = newPhone();
        // Creates the account on the test backend only; the app stays logged out, so favourite and
        // chat must both ask for login.
        Accounts.user(backend, phone, "secret1");
        launchToMain().tap("rl_search").type("search_edit", "东京").tap("search").tap("hospital_more");
        host.tap("日本 东京樱华大学附属医院").tap("collection");
        assertScreen("LoginActivity");
        host.back().tap("kf");
        assertScreen("LoginActivity");
        host.type("phone_edit", phone).type("pwd_edit", "secret1").tap("login");
        // After login the app returns to the hospital detail, not to the main screen.
        assertScreen("HospitalDetailActivity");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection before it asks the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.tap("collection");
        assertEquals("网络不可用", host.toasts().get(host.toasts().size() - 1));
        // The dump line ends right after the widget type, with no "[selected]" marker, so the
        // failed favourite left the icon unselected.
        assertTrue(host.screen(), host.screen().contains("collection ImageView\n"));
    }

    /** Swiping to the doctors' and the packages' pages selects their tabs and loads them. */
    @Test
    public void swipedHospitalPagesLoadAndSelectTheirTabs() {
        launchToMain().tap("rl_search").type("search_edit", "东京").tap("search").tap("hospital_more");
        host.tap("日本 东京樱华大学附属医院");
        swipeToTheNextPage();
        assertShows("hospital_doctor_text TextView \"医院医生\" [selected]", "Klaus Weber");
        swipeToTheNextPage();
        assertShows("relative_product_text TextView \"相关套餐\" [selected]", "东京·年度精选体检");
    }

    /** A finger drags the pager from its right edge to its left. */
    private void swipeToTheNextPage() {
        View pager = host.find("pager");
        Rect r = new Rect();
        pager.getGlobalVisibleRect(r);
        // The drag runs 10 px inside each edge at the pager's vertical centre; a pager spanning 0
        // to 720 gives from = 710 and to = 10.
        float y = r.centerY(), from = r.right - 10, to = r.left + 10;
        long t = SystemClock.uptimeMillis();
        View root = pager.getRootView();
        // Dispatching to the root view sends the events through normal touch dispatch, so the
        // pager intercepts them as it would a finger.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves, 20 ms apart, each a tenth of the way; with the numbers above, i = 5 gives 710
        // + (10 − 710) · 5 / 10 = 360.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        // The finger lifts at the end point 20 ms after the last move, at t + 200.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, to, y, 0));
        // Gives the pager time to settle and the new page time to load before the caller reads the
        // screen.
        host.waitFor(1);
    }
}
