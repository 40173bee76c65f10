/*
 * Drives the physical-exam package screens in Robolectric through `host`, then checks the rendered
 * screen text and the backend's stored orders. Each test starts from launchToMain or loggedIn and
 * opens a package from the product tab. Many tests then book through the book helper, which leaves
 * the pay screen open, so callers back out with sure_leave before going on. The date helpers
 * derive each expected label from today's date and treat Sundays as closed, so expectations move
 * with the calendar. Later order states are reached by changing the backend directly, through
 * Accounts.paid or by setting status to 3, rather than by paying in the UI.
 */
package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.Accounts;
import backend.Store;

/**
 * PE packages, their detail and dates, favourites, sharing, booking, examinee details, PE orders and
 * reports. The screen is tall enough for the whole package header (dates included) without scrolling.
 */
@Config(qualifiers = "w360dp-h800dp")
public class PEJobsTest extends AppTest {

    /**
     * Package titles as the product list prints them; they are package-private so PayJobsTest can
     * open the same packages.
     */
    static final String TOKYO = "东京·基础体检套餐";
    static final String OSAKA = "大阪·年度精选体检";
    static final String KYOTO = "京都·父母关爱体检";

    @Test
    public void productTabFiltersPackagesByCityAndExamType() {
        launchToMain().tap("product");
        assertShows(TOKYO, OSAKA);
        // The country picker is a two-step list, country then city, and the label joins the two
        // with a slash.
        host.tap("country_layout").tap("日本").tap("东京");
        String screen = host.screen();
        assertShows("country_name AppCompatTextView \"日本/东京\"", TOKYO, "东京·无痛胃肠镜套餐");
        assertFalse(screen, screen.contains(OSAKA));
        // With (?s) the dot also spans line breaks, and the lookahead matches any address line
        // whose text does not begin with 日本/东京", so assertFalse requires every listed address to
        // read exactly 日本/东京.
        assertFalse(screen, screen.matches("(?s).*address AppCompatTextView \"(?!日本/东京\").*"));

        host.tap("pe_type").tap("常规体检").tap("入职体检");
        screen = host.screen();
        assertShows("tv_pe_type AppCompatTextView \"常规体检/入职体检\"", TOKYO);
        // Narrowing the type to 入职体检 must drop the other Tokyo packages that the city filter alone
        // still listed.
        assertFalse(screen, screen.contains("东京·无痛胃肠镜套餐") || screen.contains("东京·年度精选体检"));
    }

    @Test
    public void searchMoreListsTheMatchingPackages() {
        launchToMain().tap("product").tap("search_layout");
        // The search shows a short result list, and product_more opens the full list as a separate
        // ProductActivity.
        host.type("search_edit", "PET-CT").tap("search").tap("product_more");
        assertScreen("ProductActivity");
        String screen = host.screen();
        assertShows("慕尼黑·PET-CT癌症筛查");
        assertFalse(screen, screen.contains(TOKYO));
        host.tap("慕尼黑·PET-CT癌症筛查");
        assertScreen("PEActivity");
        assertShows("name AppCompatTextView \"慕尼黑·PET-CT癌症筛查\"");
    }

    @Test
    public void detailShowsThePackageAndADateChipPicksTheDay() {
        launchToMain();
        openPackage(TOKYO);
        // The detail shows a chip for each of the first four open days, while the booked-time line
        // starts on tomorrow even when tomorrow is a Sunday and has no chip.
        List<LocalDate> days = bookable(4);
        assertShows("name AppCompatTextView \"" + TOKYO + "\"", "sale_price AppCompatTextView \"¥1680.00\"",
                "pay_first AppCompatTextView \"300.00\"", "pay_last AppCompatTextView \"1380.00\"",
                "address AppCompatTextView \"国家：日本\"", "hospital AppCompatTextView \"东京樱华大学附属医院\"", "tv_data AppCompatTextView \"" + chip(days.get(3)) + "\"",
                picked(LocalDate.now().plusDays(1)));
        // The chips are the open days in turn: a closed Sunday among them is left out.
        java.util.regex.Matcher chips = java.util.regex.Pattern.compile("tv_data AppCompatTextView \"([\\d-]+)\"").matcher(host.screen());
        for (LocalDate d : days) {
            // find fails when fewer than four chips are shown, and the find order ties each
            // expected day to the next chip down the screen; chips beyond the fourth are not
            // checked.
            assertTrue(chips.find());
            assertEquals(chip(d), chips.group(1));
        }

        // A chip is tapped by its MM-dd text, then it must be marked selected and the booked-time
        // line must follow it.
        host.tap(chip(days.get(2)));
        assertShows("tv_data AppCompatTextView \"" + chip(days.get(2)) + "\" [selected]", picked(days.get(2)));
    }

    @Test
    public void calendarRefusesAClosedDayAndTakesAnOpenOne() {
        launchToMain();
        openPackage(TOKYO);
        host.tap("tv_more_book_time");
        // The search starts at tomorrow, so it finds a Sunday one to seven days ahead, which may
        // fall in the next month; pickInCalendar handles the month switch.
        LocalDate sunday = LocalDate.now().plusDays(1);
        while (sunday.getDayOfWeek() != DayOfWeek.SUNDAY) sunday = sunday.plusDays(1);
        pickInCalendar(sunday);
        host.tap("tv_ok");
        assertTrue(host.toasts().toString(), host.toasts().contains("当前日期未开放,请重新选择"));
        // A refused day keeps the dialog open, which is why the second pick below happens in the
        // same dialog.
        assertNotNull(host.find("calendarView"));

        // A weekday avoids Saturday as well, and openWeekday prefers tomorrow's month so that
        // usually no month tap is needed.
        LocalDate day = openWeekday();
        pickInCalendar(day);
        host.tap("tv_ok");
        assertNull(host.find("calendarView"));
        assertShows(picked(day));
    }

    // ---- the login gates of the detail ----

    @Test
    public void favouriteShareAndBookingAskForLoginFirst() {
        launchToMain();
        openPackage(TOKYO);
        // Each pass must come back to the same detail screen, so the next button is tapped from
        // PEActivity again.
        for (String button : new String[]{"collect", "share", "make_appoint"}) {
            host.tap(button);
            assertScreen("LoginActivity");
            host.back();
            assertScreen("PEActivity");
        }
    }

    @Test
    public void favouriteIsKeptByTheServerAndTogglesBack() {
        loggedIn();
        openPackage(OSAKA);
        // A freshly logged-in user starts with the package not favourited.
        assertFalse(host.find("collect").isSelected());
        host.tap("collect");
        assertTrue(host.toasts().contains("收藏成功"));
        host.back();
        // Leaving and reopening the package reloads the favourite state, so the selected button
        // shows the backend kept it rather than only the button's local state.
        host.tap(OSAKA);
        assertTrue(host.screen(), host.find("collect").isSelected());
        host.tap("collect");
        assertTrue(host.toasts().contains("已取消收藏"));
        assertFalse(host.find("collect").isSelected());
    }

    @Test
    public void shareCopiesThePackageLink() {
        loggedIn();
        openPackage(KYOTO);
        host.tap("share");
        assertShows("wx_friends AppCompatTextView \"微信好友\"", "wx_comment AppCompatTextView \"朋友圈\"");
        host.tap("copy_link");
        assertTrue(host.toasts().contains("已复制"));
        // Copying closes the share sheet.
        assertNull(host.find("copy_link"));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds a URI made of the backend base URL and a page key for the package, here
        // goods-3 for the Kyoto package.
        assertEquals(backend.baseUrl + "site/page?k=goods-3", clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
    }

    @Test
    public void bookingSendsTheDatePickedOnTheOrderScreen() {
        String phone = loggedIn();
        openPackage(TOKYO);
        host.tap("make_appoint");
        assertScreen("OrderPEActivity");
        // The order screen shows the deposit, which matches pay_first on the detail, and its date
        // starts on tomorrow.
        assertShows("name AppCompatTextView \"" + TOKYO + "\"", "first_pay AppCompatTextView \"300.00\"",
                "order_date AppCompatTextView \"体检日期：" + LocalDate.now().plusDays(1) + "\"");

        LocalDate day = openWeekday();
        host.tap("order_date");
        pickInCalendar(day);
        host.tap("tv_ok");
        assertShows("order_date AppCompatTextView \"体检日期：" + day + "\"");
        // advance_hint ticks the agreement; without it submit_order is refused, as the next test
        // shows.
        host.tap("advance_hint").tap("submit_order");

        assertScreen("OrderPayActivity");
        assertTrue(host.toasts().contains("亲，请在1小时内支付，超过1小时，系统将自动取消订单哦！"));
        // The pay screen charges only the deposit, 300.00, not the sale price of 1680.00.
        assertShows("pay_money TextView \"300.00\"");
        Store.Order order = lastOrder(phone, "pe");
        // Status 1 is an unpaid order, which the order list shows as 待支付.
        assertEquals(1, order.status);
        assertEquals("1", order.d.get("goods_id").getAsString());
        // The backend keeps the date as epoch seconds of local midnight, the form epoch() builds.
        assertEquals(epoch(day), order.d.get("reservation_date").getAsString());
        assertEquals("300.00", order.d.get("money_pay").getAsString());

        // Leaving the pay screen asks for confirmation; sure_leave confirms and the user returns
        // to the main screen.
        host.back().tap("sure_leave");
        assertScreen("MainActivity");
    }

    @Test
    public void orderScreenWantsTheAgreementBeforeSubmitting() {
        String phone = loggedIn();
        openPackage(TOKYO);
        // Reading the notice and closing it with tv_close does not tick the agreement.
        host.tap("make_appoint").tap("notice");
        assertShows("tv_close AppCompatTextView \"关闭\"");
        host.tap("tv_close");

        host.tap("submit_order");
        assertShows("请先阅读并同意");
        // The hint is expected to disappear within two seconds while the order screen stays.
        host.waitFor(2);
        assertNull(host.screen(), host.find("请先阅读并同意"));
        assertScreen("OrderPEActivity");
        // A refused submit must not create an order on the backend.
        assertNull(lastOrder(phone, "pe"));
    }

    @Test
    public void examineeEnteredAfterPaymentGoesToTheOrder() {
        String phone = loggedIn();
        Store.Order order = book(phone, OSAKA, bookable(4).get(0));
        // The backend marks the order paid before the card path is taken, so the result screen can
        // lead on to the examinee form.
        Accounts.paid(backend, order.id);
        host.tap("card_layout").tap("sure_pay");
        assertScreen("PayResultActivity");
        host.tap("tv_input_patient_info");
        assertScreen("PEPatientActivity");
        // Backing out before the examinee is entered is refused with a toast and the form stays
        // open.
        host.back();
        assertTrue(host.toasts().contains("请填写体检人信息"));
        assertScreen("PEPatientActivity");

        // The examinee is added through the people list and then picked by name, which returns to
        // the form.
        host.tap("tv_people_select").tap("tv_add");
        host.type("edt_name", "张三").type("edt_phone", "13800000001").tap("title_right");
        host.tap("张三");
        assertScreen("PEPatientActivity");
        host.type("edt_name", "李四").type("edt_phone", "13800000002").type("edt_address", "上海市黄浦区人民大道1号").tap("tv_ok");
        assertTrue(host.toasts().contains("保存体检者成功"));
        assertScreen("PENoticeActivity");
        // person holds the picked examinee, while report holds the recipient and address typed
        // into the form for the report.
        assertEquals("张三", order.d.getAsJsonObject("person").get("name").getAsString());
        assertEquals("上海市黄浦区人民大道1号", order.d.getAsJsonObject("report").get("address").getAsString());

        host.tap("tv_order_detail");
        assertScreen("OrderDetailActivity");
        assertShows("status AppCompatTextView \"待体检\"", "tv_user_name AppCompatTextView \"张三\"",
                "tv_report_name AppCompatTextView \"李四\"", "tv_address AppCompatTextView \"上海市黄浦区人民大道1号\"");
        // Once the examinee is entered, the detail no longer offers the entry button.
        assertNull(host.find("tv_input_patient"));
    }

    @Test
    public void examineeFormChecksEachFieldInTurn() {
        String phone = loggedIn();
        Store.Order order = book(phone, OSAKA, bookable(4).get(1));
        Accounts.paid(backend, order.id);
        // From the pay screen: back, confirm leaving, Mine tab, PE orders, then the order's entry
        // button.
        host.back().tap("sure_leave").tap("mine").tap("tv_pe_order").tap("tv_input_patient");
        assertScreen("PEPatientActivity");

        // Each tap reports only the first missing rule, in this order: examinee, recipient name,
        // phone, address, then address length; the single character 沪 fails the 2 to 100 range.
        host.tap("tv_ok");
        assertEquals("请先选择体检者", lastToast());
        host.tap("tv_people_select").tap("tv_add");
        host.type("edt_name", "王五").type("edt_phone", "13800000003").tap("title_right").tap("王五");
        host.tap("tv_ok");
        assertEquals("请输入收件人姓名", lastToast());
        host.type("edt_name", "王五").tap("tv_ok");
        assertEquals("请输入收件人电话", lastToast());
        host.type("edt_phone", "13800000003").tap("tv_ok");
        assertEquals("请输入收件地址", lastToast());
        host.type("edt_address", "沪").tap("tv_ok");
        assertEquals("详细地址长度无效,有效字符2到100个", lastToast());
        // No failed attempt may store a person on the order.
        assertFalse(order.d.has("person"));
        assertScreen("PEPatientActivity");
    }

    @Test
    public void orderListFiltersByStateAndActsOnEachOrder() {
        String phone = loggedIn();
        List<LocalDate> days = bookable(4);
        Store.Order unpaid = book(phone, KYOTO, days.get(0));
        // Each booking leaves the pay screen open, so the test backs out before it books the next
        // order.
        host.back().tap("sure_leave");
        Store.Order paid = book(phone, KYOTO, days.get(1));
        host.back().tap("sure_leave");
        Store.Order done = book(phone, KYOTO, days.get(2));
        host.back().tap("sure_leave");
        Accounts.paid(backend, paid.id);
        Accounts.paid(backend, done.id);
        // Setting status 3 on the stored order makes the app show it as finished, a state the UI
        // cannot reach.
        done.status = 3;

        host.tap("mine").tap("tv_pe_order");
        assertScreen("OrderActivity");
        // The all tab lists each of the three states.
        assertShows("status TextView \"已完成\"", "status TextView \"待体检\"", "status TextView \"待支付\"");

        host.tap("wait_pay_order");
        String screen = host.screen();
        assertShows("appoint_time TextView \"" + days.get(0) + "\"", "go_pay TextView \"去支付\"");
        assertFalse(screen, screen.contains("status TextView \"待体检\"") || screen.contains("status TextView \"已完成\""));
        host.tap("go_pay");
        assertScreen("OrderPayActivity");
        // The Kyoto booking charges 900.00 on the pay screen, while its full amount is 4980.00.
        assertShows("pay_money TextView \"900.00\"");
        // Back on the list, cancelling the unpaid order moves it to 订单取消 and the backend status to
        // 4.
        host.back().tap("sure_leave").tap("cancel_order");
        assertShows("status TextView \"订单取消\"");
        assertEquals(4, unpaid.status);
        host.tap("all_order");
        screen = host.screen();
        assertShows("status TextView \"订单取消\"", "status TextView \"待体检\"", "status TextView \"已完成\"");
        // After the only unpaid order is cancelled, the all tab shows no 待支付 entry.
        assertFalse(screen, screen.contains("status TextView \"待支付\""));

        host.tap("wait_expense");
        assertShows("appoint_time TextView \"" + days.get(1) + "\"", "tv_input_patient TextView \"填写体检人信息\"");
        host.tap("tv_notice");
        assertScreen("PENoticeActivity");
        // Confirming the notice returns to the order list rather than going further.
        host.tap("确定");
        assertScreen("OrderActivity");

        host.tap("finish_order");
        assertShows("appoint_time TextView \"" + days.get(2) + "\"");
        host.tap("tv_report");
        assertScreen("ReportActivity");
        // The report title joins the package name and 体检报告.
        assertShows("tv_report_name AppCompatTextView \"" + KYOTO + "体检报告\"");
    }

    @Test
    public void orderDetailPaysOrCancelsTheOrder() {
        String phone = loggedIn();
        LocalDate day = bookable(4).get(3);
        Store.Order order = book(phone, KYOTO, day);
        // Tapping the package name in the order list opens that order's detail.
        host.back().tap("sure_leave").tap("mine").tap("tv_pe_order").tap(KYOTO);
        assertScreen("OrderDetailActivity");
        assertShows("status AppCompatTextView \"待支付\"", "name AppCompatTextView \"" + KYOTO + "\"",
                "appoint_time AppCompatTextView \"" + day + "\"", "amount AppCompatTextView \"4980.00\"");

        host.tap("go_pay");
        assertScreen("OrderPayActivity");
        host.back().tap("sure_leave");
        assertScreen("OrderActivity");

        host.tap(KYOTO).tap("cancel_order");
        assertTrue(host.toasts().contains("订单已取消"));
        assertShows("status AppCompatTextView \"订单取消\"");
        // A cancelled order no longer offers payment.
        assertNull(host.find("go_pay"));
        assertEquals(4, order.status);

        host.back().back();
        // The same package and day are booked again after the cancellation; this copy is paid
        // through the backend.
        Store.Order paid = book(phone, KYOTO, day);
        Accounts.paid(backend, paid.id);
        host.back().tap("sure_leave").tap("mine").tap("tv_pe_order").tap(KYOTO);
        // A paid order shows 待体检 and the notice link, with no pay button.
        assertShows("status AppCompatTextView \"待体检\"", "tv_notice AppCompatTextView \"体检须知\"");
        assertNull(host.find("go_pay"));
        host.tap("tv_input_patient");
        assertScreen("PEPatientActivity");
        host.back();
        assertScreen("OrderDetailActivity");
    }

    @Test
    public void reportsOfFinishedOrdersListAndDownload() {
        String phone = loggedIn();
        List<LocalDate> days = bookable(4);
        Store.Order first = book(phone, OSAKA, days.get(2));
        host.back().tap("sure_leave");
        Store.Order second = book(phone, OSAKA, days.get(3));
        host.back().tap("sure_leave");
        // Both orders are marked finished on the backend so that they have reports.
        first.status = 3;
        second.status = 3;

        host.tap("mine").tap("tv_report");
        assertScreen("ReportActivity");
        // The Mine tab's report list holds one entry for each finished order.
        assertEquals(2, count(host.screen(), "tv_report_name AppCompatTextView \"" + OSAKA + "体检报告\""));
        // The one-second wait lets the download finish before the screen is read.
        host.tap("iv_download").waitFor(1);
        assertShows("tv_report AppCompatTextView \"在线阅读\"", "tv_show AppCompatTextView \"查看报告\"", "iv_download");

        host.back().tap("tv_pe_order").tap("finish_order").tap("tv_report");
        assertScreen("ReportActivity");
        // Reached from the finished-orders tab, the report screen shows only the tapped order's
        // report.
        assertEquals(1, count(host.screen(), "tv_report_name AppCompatTextView \"" + OSAKA + "体检报告\""));
    }

    // ---- helpers ----

    /** The next n days the backend offers: from tomorrow on, Sundays closed. */
    static List<LocalDate> bookable(int n) {
        List<LocalDate> days = new ArrayList<>();
        // The loop skips Sundays until it has collected n days; if tomorrow is a Saturday and n is
        // 4, the result is Saturday, Monday, Tuesday and Wednesday, and an n of 0 returns an empty
        // list.
        for (LocalDate d = LocalDate.now().plusDays(1); days.size() < n; d = d.plusDays(1)) {
            if (d.getDayOfWeek() != DayOfWeek.SUNDAY) days.add(d);
        }
        return days;
    }

    /** A weekday after tomorrow that the calendar opens on (tomorrow's month) where possible. */
    static LocalDate openWeekday() {
        LocalDate tomorrow = LocalDate.now().plusDays(1), first = null;
        // Candidates run from the day after tomorrow through tomorrow plus 27 days, and
        // day-of-week values 6 and 7 (Saturday, Sunday) are skipped.
        for (LocalDate d = tomorrow.plusDays(1); d.isBefore(tomorrow.plusDays(28)); d = d.plusDays(1)) {
            if (d.getDayOfWeek().getValue() > 5) continue;
            // The first weekday in tomorrow's month wins; if tomorrow is the last day of its
            // month, none qualifies and the first weekday of the next month is returned, which 27
            // days always contain.
            if (d.getMonth() == tomorrow.getMonth()) return d;
            if (first == null) first = d;
        }
        return first;
    }

    static String chip(LocalDate d) {
        // Zero-padded month and day, with Locale.US fixing ASCII digits; month 3, day 7 gives
        // "03-07".
        return String.format(Locale.US, "%02d-%02d", d.getMonthValue(), d.getDayOfMonth());
    }

    static String picked(LocalDate d) {
        // The booked-time line prints year, month and day without padding, each followed by its
        // Chinese unit.
        return "tv_book_time AppCompatTextView \"已选日期 : " + d.getYear() + "年" + d.getMonthValue() + "月" + d.getDayOfMonth() + "日\"";
    }

    static String epoch(LocalDate d) {
        // Local midnight in the JVM's default zone, as epoch seconds, in string form for
        // comparison with the stored JSON value.
        return String.valueOf(d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }

    /** Taps the day in the open calendar dialog, going to its month first when it is not tomorrow's. */
    private void pickInCalendar(LocalDate day) {
        // The calendar opens on tomorrow's month, so any other month is reached by tapping its
        // "N月" label first; only the month is compared, not the year.
        if (day.getMonth() != LocalDate.now().plusDays(1).getMonth()) host.tap(day.getMonthValue() + "月");
        host.tap(String.valueOf(day.getDayOfMonth()));
    }

    private void openPackage(String name) {
        host.tap("product").tap(name);
        assertScreen("PEActivity");
    }

    /** Books the package on that date chip with the agreement ticked; the pay screen is left open. */
    private Store.Order book(String phone, String name, LocalDate day) {
        openPackage(name);
        // The chip sets the day, advance_hint ticks the agreement, and submit_order creates the
        // unpaid order.
        host.tap(chip(day)).tap("make_appoint").tap("advance_hint").tap("submit_order");
        assertScreen("OrderPayActivity");
        // The newest PE order for this phone is the one just placed.
        return lastOrder(phone, "pe");
    }

    private static int count(String text, String part) {
        // With limit -1 split keeps trailing empty pieces, so a match at the very end still
        // counts, and quote makes quotes or ¥ literal; "a x b x" split on "x" gives three pieces,
        // so two matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
