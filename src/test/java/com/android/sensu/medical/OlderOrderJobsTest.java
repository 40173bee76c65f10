/*
 * Tests older booking screens, opened by class name through `host.openByName` with their extras
 * written as a query. Orders are placed through `OlderSteps.book`, which books the Tokyo package
 * on a day of its own; the `booked` field keeps that day so list screens can be checked against
 * it. Backend helpers (`Placed`, `Accounts`, `Served`) seed a coupon, mark an order paid, ask for
 * a refund, finish an order or end the session. Each runs before a screen is opened, so the screen
 * loads that state.
 */
package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;

import backend.Accounts;
import backend.Placed;
import backend.Served;
import backend.Store;

/**
 * Older screens that only the system opens, by name: the older product booking and the screens of its orders:
 * refunds, quick pay and its records, the trip plan and the older report list.
 */
@Config(qualifiers = "w360dp-h800dp")
public class OlderOrderJobsTest extends AppTest {

    /**
     * Product 1's name, shown on its detail screen and on order rows.
     */
    static final String TOKYO = "东京·基础体检套餐";

    /**
     * Set by `olderOrder`; stays null in tests that never call it.
     */
    private LocalDate booked;

    @Test
    public void olderProductBookingWithDateCountAndCoupon() {
        String phone = loggedIn();
        // Seeds a coupon for this account, so the booking screen reports exactly one usable.
        Placed.coupon(backend, phone, "1");
        host.openByName("ProductDetailActivity?product_id=1");
        assertEquals(TOKYO, text("name"));
        assertEquals("¥1680.00", text("sale_price"));
        host.tap("comment");
        assertTrue(host.find("comment").isSelected());
        host.tap("collect");
        assertEquals("收藏成功", lastToast());
        // Reopening the product shows `collect` still selected, so the favourite is read back
        // rather than kept in the old screen.
        host.back().openByName("ProductDetailActivity?product_id=1");
        assertTrue(host.find("collect").isSelected());

        // Two `num_add` taps make the count 2, which the stored order repeats.
        host.tap("make_appoint").tap("num_add").tap("num_add");
        assertEquals("您有1张优惠券可用", text("coupon_desc"));
        LocalDate day = OlderSteps.nextDay();
        host.tap("choose_date_time");
        OlderSteps.pick(host, day);
        assertEquals(day.toString(), text("appoint_time"));
        host.tap("choose_coupon_layout").tap("新人专享券");
        // Two at 1680.00 make 3360.00; the coupon brings that to 3310.00, a discount of 50.00.
        assertEquals("3310.00", text("pay_money"));
        // Choosing the same coupon again keeps it chosen instead of removing it, so the price
        // stays 3310.00.
        host.tap("choose_coupon_layout").tap("新人专享券");
        assertEquals("3310.00", text("pay_money"));
        host.tap("submit_order");
        assertScreen("OrderPayActivity");
        assertEquals("3310.00", text("pay_money"));
        Store.Order order = lastOrder(phone, "pe");
        assertEquals("2", order.d.get("count").getAsString());
        // The reservation date is stored as epoch seconds of the chosen day's local midnight.
        assertEquals(String.valueOf(day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()), order.d.get("reservation_date").getAsString());
        assertEquals("新人专享券", order.d.get("discount_name").getAsString());
        assertEquals("3310.00", order.d.get("money_pay").getAsString());
    }

    @Test
    public void olderBookingAsksAGuestToLogIn() {
        launchToMain();
        host.openByName("ProductDetailActivity?product_id=1").tap("make_appoint");
        assertScreen("LoginActivity");
        // Back from login returns to the booking screen, where a guest's submit only toasts.
        host.back().tap("submit_order");
        assertEquals("请先登录", lastToast());
    }

    @Test
    public void olderBookingNeedsACountAndADayFarEnoughAhead() {
        String phone = loggedIn();
        host.openByName("ProductDetailActivity?product_id=1").tap("make_appoint").tap("submit_order");
        // The count is checked before the date.
        assertEquals("请选择数量", lastToast());
        host.tap("num_add").tap("submit_order");
        assertEquals("请选择预约日期", lastToast());
        host.tap("choose_date_time");
        // 14 days ahead fails the 15-day rule, and the rejected date is not shown.
        OlderSteps.pick(host, LocalDate.now().plusDays(14));
        assertEquals("预约请选择15日以后", lastToast());
        assertEquals("", text("appoint_time"));

        // the parents' package is booked by men and women, 30 days ahead, for the deposit of each
        host.openByName("ProductDetailActivity?product_id=3").tap("make_appoint").tap("male_num_add").tap("female_num_add");
        assertEquals("1800.00", text("pay_money"));
        host.tap("choose_date_time");
        // 16 days passes the general 15-day rule but not this package's 30-day rule; `nextDay`
        // starts at 40 days ahead, so the next pick passes.
        OlderSteps.pick(host, OlderSteps.bookable(16));
        assertEquals("体检请选择30日以后", lastToast());
        // The day is picked again without reopening the picker.
        OlderSteps.pick(host, OlderSteps.nextDay());
        host.tap("submit_order");
        assertScreen("OrderPayActivity");
        assertEquals("1800.00", text("pay_money"));
        assertEquals("2", lastOrder(phone, "pe").d.get("count").getAsString());
    }

    @Test
    public void refundOrdersAreListed() {
        String phone = loggedIn();
        Store.Order order = olderOrder(phone);
        Accounts.paid(backend, order.id);
        // Asking for a refund with a reason is what puts the order on the refund list as 退款中.
        Served.refundAsked(backend, order.id, "行程有变");
        host.openByName("OrderRefundActivity");
        assertEquals(TOKYO, text("product_name"));
        assertEquals("退款中", text("status"));
        assertEquals(booked.toString(), text("appoint_time"));
        assertEquals("1680.00", text("amount"));

        // once the session has ended, the list says so and stops loading
        host.back();
        // Ends the session on the backend, so the next load of the list is refused.
        Accounts.sessionEnded(backend, phone);
        host.openByName("OrderRefundActivity");
        assertEquals("登录已过期，请重新登录", lastToast());
        // After the expiry toast the list shows no empty view either.
        assertNull(host.find("empty_layout"));
    }

    @Test
    public void quickPayNeedsAnAmountAndAnOrder() {
        String phone = loggedIn();
        Store.Order order = olderOrder(phone);
        Accounts.paid(backend, order.id);
        host.openByName("FastPayActivity");
        assertEquals(TOKYO, text("product_name"));
        host.tap("go_pay");
        // The amount is checked before the order choice.
        assertEquals("请输入支付金额", lastToast());
        host.type("money_edit", "200").tap("go_pay");
        assertEquals("请选择订单", lastToast());
        host.tap(TOKYO);
        assertTrue(host.find("select").isSelected());
        host.tap("go_pay");
        assertScreen("OrderPayActivity");
        // neither the amount nor the order goes to the pay screen, so it cannot ask for a payment
        assertEquals("", text("pay_money"));
        host.tap("sure_pay");
        assertScreen("OrderPayActivity");
        // The stored order's status is 2 after `sure_pay`, the same as set by `Accounts.paid`.
        assertEquals(2, order.status);
        host.back().tap("sure_leave").tap("pay_record");
        assertScreen("PayRecordActivity");
        host.openByName("FastPayRecordActivity");
        assertScreen("FastPayRecordActivity");
    }

    @Test
    public void planListsThePaidOrderAndOpensIt() {
        String phone = loggedIn();
        Store.Order order = olderOrder(phone);
        Accounts.paid(backend, order.id);
        host.openByName("PlanActivity");
        assertEquals(TOKYO, text("project"));
        assertEquals(booked.toString(), text("date"));
        // The finished tab lists nothing, since the order is paid but not yet examined.
        host.tap("already_finish_layout");
        assertNull(host.find("project"));
        host.tap("not_start_layout").tap(TOKYO);
        assertScreen("OrderDetailActivity");
        assertEquals("待体检", text("status"));
    }

    @Test
    public void reportListOpensTheOrder() {
        String phone = loggedIn();
        Store.Order order = olderOrder(phone);
        Accounts.paid(backend, order.id);
        // Finishing the order makes it appear in the report list.
        Served.done(backend, order.id);
        // This screen's name carries a package segment, unlike the others.
        host.openByName("activity.ReportActivity");
        assertEquals(order.number, text("order_num"));
        host.tap(TOKYO);
        assertScreen("OrderDetailActivity");
        assertEquals("已完成", text("status"));
    }

    /** An order of the older kind for the Tokyo package, booked on the older screens. */
    private Store.Order olderOrder(String phone) {
        // Keeps the booked day for the list checks.
        booked = OlderSteps.book(host);
        assertScreen("OrderPayActivity");
        return lastOrder(phone, "pe");
    }
}
