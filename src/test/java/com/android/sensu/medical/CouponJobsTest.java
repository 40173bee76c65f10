/*
 * Drives the coupon screens through the host's taps and typing, reads widget texts back, and
 * checks what the backend keeps through Placed.coupons. Coupons held before the app opens are made
 * in the backend with Placed.coupon, whose returned id can be attached to an order so that the
 * coupon counts as used.
 */
package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.Accounts;
import backend.Placed;

import java.util.Arrays;

/** My coupons by state, claiming coupons, and redeeming a coupon code. */
@Config(qualifiers = "h1000dp")
public class CouponJobsTest extends AppTest {

    @Test
    public void myCouponsAreListedByState() {
        String phone = loggedIn();
        // coupons claimed earlier: one used on a DNA test order, one still unused
        Placed.dnaOrder(backend, phone, "1", 1, Placed.coupon(backend, phone, "4"));
        Placed.coupon(backend, phone, "2");
        host.tap("tv_coupon");
        assertScreen("CouponActivity");
        assertEquals("问诊立减券", text("title"));
        assertEquals("满100.00可用", text("min_amount"));
        // The claimable count drops by one per coupon the user holds: 4 with none, 3 after one
        // claim, and 2 here with two.
        assertEquals("2", text("get_coupon_num"));

        // The order placed with coupon "4" files it under the used tab, and no coupon has expired.
        host.tap("used_coupon");
        assertEquals("基因检测券", text("title"));
        host.tap("past_coupon");
        assertEquals("您暂无已过期的优惠券", text("empty_view"));
        host.tap("unused_coupon");
        assertEquals("问诊立减券", text("title"));
    }

    @Test
    public void claimingACouponMovesItToMyCoupons() {
        String phone = loggedIn();
        host.tap("tv_coupon");
        assertEquals("您暂无可以使用的优惠券", text("empty_view"));
        assertEquals("4", text("get_coupon_num"));

        host.tap("get_coupon_layout");
        assertScreen("GetCouponActivity");
        assertEquals("新人专享券", text("title"));
        host.tap("get_coupon");
        assertEquals("领取成功", lastToast());
        String left = host.screen();
        // The screen dump is the message so that a failure shows what was listed; the claimed
        // coupon leaves the claim list while the other stays.
        assertFalse(left, left.contains("新人专享券"));
        assertTrue(left, left.contains("问诊立减券"));

        host.back();
        assertScreen("CouponActivity");
        assertEquals("新人专享券", text("title"));
        assertEquals("3", text("get_coupon_num"));
        assertEquals(Arrays.asList("新人专享券"), Placed.coupons(backend, phone));
    }

    @Test
    public void redeemingACouponCode() {
        String phone = loggedIn();
        host.tap("tv_coupon").tap("convert");
        assertEquals("请输入优惠券兑换码", text("tips_msg"));
        // Converting with an empty field only shows a hint; a valid code adds the coupon both to
        // the list and to the backend.
        host.type("cdk_edit", "huiyuan17").tap("convert");
        assertEquals("兑换成功", lastToast());
        assertEquals("会员回馈券", text("title"));
        assertEquals(Arrays.asList("会员回馈券"), Placed.coupons(backend, phone));
    }

    @Test
    public void couponsNeedLoginAndAValidCode() {
        // A guest is sent to login before coupons open; backing out leaves the guest where
        // user_name starts the login.
        launchToMain().tap("mine").tap("tv_coupon");
        assertScreen("LoginActivity");
        host.back();

        String phone = newPhone();
        Accounts.user(backend, phone, "secret1");
        host.tap("user_name").type("phone_edit", phone).type("pwd_edit", "secret1").tap("login");
        host.tap("tv_coupon").tap("convert").type("cdk_edit", "HUIYUAN99").tap("convert");
        // A rejected code toasts and leaves both the screen and the backend without a coupon.
        assertEquals("兑换码无效或已被使用", lastToast());
        assertEquals("您暂无可以使用的优惠券", text("empty_view"));
        assertTrue(Placed.coupons(backend, phone).isEmpty());
    }
}
