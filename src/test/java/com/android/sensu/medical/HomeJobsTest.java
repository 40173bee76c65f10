/*
 * Launches the app on a tall screen and checks the home feed, search from home and from the doctor
 * tab, the message centre, the update dialog and the customer-service chat by reading screen dumps
 * and toasts. Tests that publish a newer version restore version 1.0 in a finally block, so later
 * tests start without the update dialog.
 */
package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.LocalDate;

import backend.Store;

/** The home feed, search, the message centre, the app update and Udesk customer service. */
@Config(qualifiers = "h2000dp") // a tall screen, so that whole lists show without scrolling
public class HomeJobsTest extends AppTest {

    @Test
    public void homeFeedShowsFiveRecommendedPackagesAndLeadsToThem() {
        launchToMain();
        String home = host.screen();
        assertTrue(home, home.contains("纽约·心脑血管深度检查"));
        // The feed shows a limited set of packages: 洛杉矶·无痛胃肠镜套餐 is left out here but appears in
        // the full list behind tv_more_pe.
        assertFalse(home, home.contains("洛杉矶·无痛胃肠镜套餐"));
        host.tap("大阪·年度精选体检");
        assertScreen("PEActivity");
        assertTrue(host.screen(), host.screen().contains("大阪北辰综合医院"));
        host.back().tap("tv_more_pe");
        String product = host.screen();
        assertTrue(product, product.contains("product AppCompatTextView \"体检\" [selected]"));
        assertTrue(product, product.contains("洛杉矶·无痛胃肠镜套餐"));
    }

    @Test
    public void searchFromHomeShowsPackagesDoctorsAndHospitals() {
        launchToMain().tap("rl_search").type("search_edit", "东京").tap("search");
        String hits = host.screen();
        assertTrue(hits, hits.contains("东京·基础体检套餐"));
        assertTrue(hits, hits.contains("山田健一"));
        // hospital_layout in the dump shows that the hospital section is present, next to the
        // matching package and doctor.
        assertTrue(hits, hits.contains("hospital_layout"));
        assertTrue(hits, hits.contains("东京都文京区本乡7-3-1"));
        assertFalse(hits, hits.contains("大阪·年度精选体检"));
        host.tap("东京·无痛胃肠镜套餐");
        assertScreen("PEActivity");
        assertTrue(host.screen(), host.screen().contains("东京·无痛胃肠镜套餐"));
    }

    @Test
    public void searchFromTheDoctorTabUsesItsHotKeywordsAndShowsDoctorsOnly() {
        // The doctor tab's search offers hot keywords; tapping one fills the field and searches
        // doctors only.
        launchToMain().tap("doctor").tap("search_layout").tap("心血管");
        String hits = host.screen();
        assertTrue(hits, hits.contains("search_edit EditText \"心血管\""));
        assertTrue(hits, hits.contains("心血管内科"));
        assertFalse(hits, hits.contains("hospital_layout"));
        assertFalse(hits, hits.contains("product_layout"));
    }

    @Test
    public void searchWithoutHitsToastsAndAnEmptyFieldIsIgnored() {
        launchToMain().tap("rl_search").type("search_edit", "无此关键字").tap("search");
        assertEquals("无符合条件结果", lastToast());
        int toasts = host.toasts().size();
        // An empty search adds no toast and leaves the hot keywords on screen.
        host.type("search_edit", "").tap("search");
        assertEquals(toasts, host.toasts().size());
        assertTrue(host.screen(), host.find("hot_keyword_view") != null);
    }

    @Test
    public void messageCentreOpensTheOrderOfAMessageAndMarksItRead() {
        String phone = loggedIn();
        host.tap("home");
        // After login the badge reads 1; submitting the package order below adds a second message.
        assertEquals("1", text("msg_tips"));
        LocalDate day = LocalDate.now().plusDays(1);
        // The chosen day is tomorrow, moved on to Monday when tomorrow is a Sunday, so a Saturday
        // run picks the Monday two days on.
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY) day = day.plusDays(1);
        host.tap("东京·基础体检套餐").waitFor(1).tap(PEJobsTest.chip(day)).tap("make_appoint").tap("advance_hint").tap("submit_order");
        assertScreen("OrderPayActivity");
        host.back().tap("sure_leave");
        assertEquals("2", text("msg_tips"));
        Store.Order order = null;
        // Keeps the last of this user's orders that the map yields, whose number the message text
        // and the order detail must carry.
        for (Store.Order o : backend.store.orders.values()) {
            if (o.user.phone.equals(phone)) order = o;
        }
        host.tap("msg_layout");
        assertScreen("MsgActivity");
        assertTrue(host.screen(), host.screen().contains("您的订单" + order.number + "已提交，请尽快完成支付"));
        host.tap("订单状态更新");
        assertScreen("OrderDetailActivity");
        assertEquals(order.number, text("order_num"));
        host.back();
        // Opening the message selects its read icon, and the badge falls back to 1.
        assertTrue(host.screen(), host.screen().contains("read_icon ImageView [selected]\n      msg_title TextView \"订单状态更新\""));
        host.back();
        assertEquals("1", text("msg_tips"));
    }

    @Test
    public void updateDialogDownloadsTheNewVersionAndRefusesAForeignPackage() {
        // Publishing version 2.0 makes the launch show the update dialog with its change log.
        backend.publishVersion("2.0", "新增视频问诊", false);
        try {
            launchToMain();
            assertEquals("新增视频问诊", text("change_log"));
            host.tap("update_now");
            // The first tap leaves the dialog open; the second starts the download, and waitFor
            // lets it finish before the error toast is checked.
            assertTrue(host.screen(), host.find("update_now") != null);
            host.tap("update_now").waitFor(1);
            assertNull(host.screen(), host.find("update_now"));
            assertEquals("抱歉,更新发生错误...", lastToast());
            assertScreen("MainActivity");
        } finally {
            backend.publishVersion("1.0", "修复已知问题，优化使用体验。", false);
        }
    }

    @Test
    public void updateCanBePutOffUntilTheNextVisit() {
        backend.publishVersion("2.0", "新增视频问诊", false);
        try {
            launchToMain().tap("update_later");
            // Putting the update off closes the dialog until main is shown again after search.
            assertNull(host.screen(), host.find("update_later"));
            host.tap("rl_search").back();
            assertTrue(host.screen(), host.find("update_later") != null);
        } finally {
            backend.publishVersion("1.0", "修复已知问题，优化使用体验。", false);
        }
    }

    @Test
    public void onlineDoctorEntersTheSystemChatAsTheUserAndAPackageChatShowsItsCard() {
        String phone = loggedIn();
        host.tap("home").tap("online_doctor");
        String chat = host.screen();
        assertTrue(chat, chat.contains("\"在线客服：xitong\""));
        assertTrue(chat, chat.contains("\"客户：" + phone + "\""));
        // The system chat names the agent and the user's phone and shows no product card; a chat
        // opened from a package adds it.
        assertFalse(chat, chat.contains("商品："));
        host.tap("关闭").tap("东京·基础体检套餐").tap("online_kefu");
        assertTrue(host.screen(), host.screen().contains("客户：" + phone + " 商品：东京·基础体检套餐"));
    }

    @Test
    public void guestsAreSentToLoginAndOfflineConsultingOnlyToasts() {
        launchToMain().tap("msg_layout");
        assertScreen("LoginActivity");
        host.back().tap("online_doctor");
        assertScreen("LoginActivity");
        // Offline consulting stays on main and only toasts, while the message centre and the
        // online doctor need login.
        host.back().tap("ll_doc_op");
        assertScreen("MainActivity");
        assertEquals("线下咨询功能暂未开放", lastToast());
    }
}
