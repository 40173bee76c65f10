/*
 * Covers the VIP card screens, which tests open by tapping vip_layout straight after loggedIn.
 * Credits change only through backend actions: a vip order paid with Accounts.paid, or a redeemed
 * code. Returning to the card screen shows the new count. The history screens list paid cards and
 * reopen an ended consultation without its input bar.
 */
package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.Accounts;
import backend.Placed;
import backend.Store;

/** The VIP card, from the Mine tab: credits, buying a card, codes, purchase and usage history. */
@Config(qualifiers = "h1000dp")
public class VipJobsTest extends AppTest {

    @Test
    public void vipCardShowsCreditsAndBuysACard() {
        String phone = loggedIn();
        host.tap("vip_layout");
        assertScreen("VipCardActivity");
        assertEquals("可咨询0次", text("consult_count"));
        String cards = host.screen();
        // All four cards are listed with prices; the monthly card costs 199.00.
        assertTrue(cards, cards.contains("月度咨询卡") && cards.contains("¥899.00") && cards.contains("¥499.00") && cards.contains("年度咨询卡"));

        // Tapping a card creates a vip order at once and opens the pay screen at that card's
        // price.
        host.tap("季度咨询卡");
        assertScreen("OrderPayActivity");
        assertEquals("499.00", text("pay_money"));
        Store.Order order = lastOrder(phone, "vip");
        assertEquals(1, order.status);
        assertEquals("季度咨询卡", order.d.get("name").getAsString());

        // Once the backend pays the order and the user leaves the pay screen, the quarterly card
        // adds 15 credits to both counters.
        Accounts.paid(backend, order.id);
        host.back().tap("sure_leave");
        assertScreen("VipCardActivity");
        assertEquals("可咨询15次", text("consult_count"));
        assertEquals("15次", text("vip_count"));
    }

    @Test
    public void redeemingAVipCodeAddsCredits() {
        loggedIn();
        // The first convert opens the code entry and the second submits it; this code adds 3
        // credits.
        host.tap("vip_layout").tap("convert").type("cdk_edit", "VIPCARD17").tap("convert");
        assertEquals("兑换成功，已增加3次咨询", lastToast());
        assertEquals("可咨询3次", text("consult_count"));
        assertEquals("3次", text("vip_count"));
    }

    @Test
    public void vipCardNeedsLoginAndAValidCode() {
        launchToMain().tap("mine").tap("vip_layout");
        assertScreen("LoginActivity");
        host.back();

        String phone = newPhone();
        // The account is created on the backend, then signed in through the login form the
        // user_name tap opens.
        Accounts.user(backend, phone, "secret1");
        host.tap("user_name").type("phone_edit", phone).type("pwd_edit", "secret1").tap("login");
        // Submitting an empty code is refused before any check of the code.
        host.tap("vip_layout").tap("convert").tap("convert");
        assertEquals("请填写兑换码", lastToast());
        host.tap("convert").type("cdk_edit", "VIPCARD99").tap("convert");
        // An unknown code leaves the credits at zero.
        assertEquals("兑换码无效或已被使用", lastToast());
        assertEquals("可咨询0次", text("consult_count"));
    }

    @Test
    public void purchaseHistoryListsPaidCards() {
        String phone = loggedIn();
        host.tap("vip_layout").tap("月度咨询卡");
        Accounts.paid(backend, lastOrder(phone, "vip").id);
        host.back().tap("sure_leave").tap("open_card_layout");
        assertScreen("OpenCardActivity");
        assertEquals("月度咨询卡", text("name"));
        assertEquals("¥199.00", text("amount"));
        // The monthly card appears in the purchase history with its price and 5 credits.
        assertEquals("可咨询5次", text("count"));
    }

    @Test
    public void usageHistoryReopensAnEndedConsultationReadOnly() {
        String phone = loggedIn();
        // The backend creates an ended consultation and returns its group id, which the opened
        // conversation's intent data must contain.
        String group = Placed.endedConsultation(backend, phone);
        host.tap("vip_layout").tap("use_record");
        assertScreen("VipUseRecordActivity");
        assertEquals("已结束", text("status"));
        assertTrue(text("order_num"), text("order_num").startsWith("VC"));

        host.tap("已结束");
        assertScreen("ConversationActivity");
        assertEquals("会员图文咨询", text("title_name"));
        // An ended consultation opens read-only, with no bottom toolbar and no timer.
        assertNull(host.find("toolbar_bottom"));
        assertNull(host.find("time_count"));
        assertTrue(group, host.top().getIntent().getData().toString().contains(group));
    }
}
