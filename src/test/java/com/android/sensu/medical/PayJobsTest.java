/*
 * Drives the pay screen and the checkout coupon picker through the same host API, booking the
 * Osaka package with PEJobsTest's names and date helpers. No pay attempt here marks the order
 * paid. WeChat and Alipay each end in a toast, and the card path reaches the result screen while
 * the stored order stays at status 1. The coupon test first claims coupons from the Mine tab, then
 * reaches the consultation checkout through toConsultationOrder, which starts from the main
 * screen's doctor tab.
 */
package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.Store;

/** Paying an order and the result screen, and choosing a coupon at checkout. */
@Config(qualifiers = "w360dp-h800dp")
public class PayJobsTest extends AppTest {

    @Test
    public void payScreenTriesWechatAndAlipayAndTheCardLeadsToTheResult() {
        String phone = loggedIn();
        host.tap("product").tap(PEJobsTest.OSAKA).tap(PEJobsTest.chip(PEJobsTest.bookable(4).get(0)));
        host.tap("make_appoint").tap("advance_hint").tap("submit_order");
        assertScreen("OrderPayActivity");
        Store.Order order = lastOrder(phone, "pe");
        // 700.00 is the Osaka booking's charge, and WeChat is preselected.
        assertEquals("700.00", text("pay_money"));
        assertTrue(host.find("wxpay_select").isSelected());

        host.tap("sure_pay");
        assertEquals("未安装微信客户端", lastToast());
        // The one-second wait lets the Alipay attempt report its failure.
        host.tap("alipay_layout").tap("sure_pay").waitFor(1);
        assertEquals("支付失败", lastToast());
        assertScreen("OrderPayActivity");
        assertEquals(1, order.status);

        host.back();
        // Leaving an unpaid PE order warns of a 48-hour limit, while a consultation order below
        // warns of one hour.
        assertEquals("您的订单在48小时未支付,可能被取消,请尽快完成支付", text("tips_msg"));
        // pay dismisses the warning and stays on the pay screen.
        host.tap("pay");
        assertNull(host.find("tips_msg"));
        assertScreen("OrderPayActivity");

        host.tap("card_layout").tap("sure_pay");
        assertScreen("PayResultActivity");
        assertEquals("700.00", text("order_money"));
        host.back();
        // The result screen refuses to be left until the examinee is entered.
        assertEquals("请填写体检人信息", lastToast());
        assertScreen("PayResultActivity");
        host.tap("order_detail");
        assertScreen("OrderDetailActivity");
        assertEquals(PEJobsTest.OSAKA, text("name"));
        assertEquals("待支付", text("status"));
        // The card path alone does not pay: the detail and the stored status still show the order
        // unpaid.
        assertEquals(1, order.status);
    }

    // ---- choosing a coupon at checkout, and the pay screen of a consultation ----

    @Test
    public void couponChosenAtCheckoutLowersTheConsultationPayment() {
        String phone = loggedIn();
        host.tap("mine").tap("tv_coupon").tap("get_coupon_layout");
        // The coupon screen is expected to show these titles in this order, one at a time, and
        // each get_coupon claims the title shown.
        for (String coupon : new String[]{"新人专享券", "问诊立减券", "体检满减券"}) {
            assertEquals(coupon, text("title"));
            host.tap("get_coupon");
        }
        host.back().back();
        toConsultationOrder();

        host.tap("coupon_layout");
        assertScreen("CouponProductActivity");
        String screen = host.screen();
        // Only the coupons valid for a consultation are offered, so the PE coupon is left out.
        assertTrue(screen, screen.contains("新人专享券") && screen.contains("问诊立减券") && !screen.contains("体检满减券"));
        host.tap("新人专享券");
        assertScreen("SubmitOrderActivity");
        assertEquals("新人专享券", text("coupon_desc"));
        assertEquals("-¥50.00", text("coupon_price"));
        // Taking 50 off the consultation fee gives 250.00, so the fee itself is 300.00.
        assertEquals("250.00", text("final_payment"));

        host.tap("submit_order");
        assertScreen("OrderPayActivity");
        assertEquals("250.00", text("pay_money"));
        // The chosen coupon is stored on the order as discount_name.
        assertEquals("新人专享券", lastOrder(phone, "consult").d.get("discount_name").getAsString());
        host.back();
        assertEquals("您的订单在1小时内未支付,将被取消,请尽快完成支付", text("tips_msg"));
        host.tap("pay").tap("card_layout").tap("sure_pay");
        assertScreen("PayResultActivity");
        host.tap("to_main");
        assertScreen("MainActivity");
        // to_main returns to the main screen with the home tab selected.
        assertTrue(host.find("home").isSelected());
    }

    @Test
    public void couponListIsEmptyWithoutCoupons() {
        loggedIn();
        toConsultationOrder();
        host.tap("coupon_layout");
        assertScreen("CouponProductActivity");
        assertNotNull(host.screen(), host.find("暂无可用优惠券"));
        // With no coupons the list view is gone and only the empty text shows; backing out leaves
        // coupon_desc blank.
        assertEquals(View.GONE, host.top().findViewById(R.id.recycler).getVisibility());
        host.back();
        assertEquals("", text("coupon_desc"));
    }

    /** Doctor tab, the first doctor, the symptoms form and the first free hour: the consultation order screen. */
    private void toConsultationOrder() {
        // The doctor is opened by name, and 空闲 picks the first free slot on the schedule.
        host.tap("doctor").tap("山田健一").tap("appoint");
        host.type("name_edit", "王五").type("disease_desc_edit", "头痛两天").tap("age_layout").tap("complete").tap("submit");
        host.tap("空闲");
        assertScreen("SubmitOrderActivity");
    }
}
