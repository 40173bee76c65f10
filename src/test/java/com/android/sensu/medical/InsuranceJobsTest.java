/*
 * Tests buying health insurance, from search's insurance "more" link through the detail screen's
 * price options and insured form to the confirmation and pay screens. They then check the order
 * the backend stored, found by `lastOrder`. One test checks what stops a purchase, in turn: an
 * empty form, a guest user, then the server rejecting the ID card. Others open the order from the
 * message centre to pay, cancel or view its issued policy. `buyAndLeave` ends on `MainActivity`,
 * so those tests continue from the home tab.
 */
package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.Accounts;
import backend.Store;

/** Health insurance, from search's "more" link to the order and its policy. */
@Config(qualifiers = "h1600dp")
public class InsuranceJobsTest extends AppTest {

    @Test
    public void browseConfigureAndBuyInsurance() {
        // `loggedIn` returns the account's phone, which `lastOrder` uses to find this user's
        // orders.
        String phone = loggedIn();
        host.tap("home").tap("rl_search").type("search_edit", "重疾").tap("search").tap("insurance_more");
        assertScreen("InsuranceHealthActivity");
        String list = host.screen();
        // The 重疾 keyword filters the list; each row shows name, tags and starting price, and a
        // product outside the keyword is absent.
        assertTrue(list, list.contains("海外医疗重疾险") && list.contains("海外就医|重疾直付|100种重疾") && list.contains("¥1200.00起"));
        assertFalse(list, list.contains("全球高端医疗险"));

        host.tap("海外医疗重疾险");
        assertScreen("InsuranceDetailActivity");
        assertEquals("¥1200.00", text("cost"));
        // Tapping an option's price label selects it, and the cost field follows the selection.
        host.tap("¥2160.00");
        assertEquals("¥2160.00", text("cost"));
        // A well-formed ID card, unlike the "12345" the refusal test uses, so the server accepts
        // the order.
        String birth = fillInsured("11010519491231002X");
        host.tap("buy_now");
        assertScreen("SureInsuranceOrderActivity");
        assertEquals("海外医疗重疾险", text("title"));
        assertEquals("¥2160.00", text("final_amount"));

        host.tap("submit");
        assertScreen("OrderPayActivity");
        // The pay screen shows the amount without the ¥ sign.
        assertEquals("2160.00", text("pay_money"));
        Store.Order order = lastOrder(phone, "insurance");
        // A fresh order is stored with status 1; the cancel test below expects 4 afterwards.
        assertEquals(1, order.status);
        assertEquals("海外医疗重疾险", order.d.get("insurance_products_name").getAsString());
        assertEquals("2160.00", order.d.get("amount_rel").getAsString());
        // The coverage stored is the one that goes with the chosen 2160.00 option.
        assertEquals("1000000.00", order.d.get("coverage_cost").getAsString());
        assertEquals("张三", order.d.get("insured_name").getAsString());
        assertEquals("11010519491231002X", order.d.get("insured_id_card").getAsString());
        assertEquals(birth, order.d.get("insured_birth").getAsString());
    }

    @Test
    public void buyingChecksTheFormThenLoginThenTheServer() {
        String phone = newPhone();
        Accounts.user(backend, phone, "secret1");
        // Without a keyword the list is unfiltered and includes 防癌医疗险; the user is still a guest
        // here.
        launchToMain().tap("rl_search").tap("insurance_more").tap("防癌医疗险");
        host.tap("buy_now");
        // The form check runs before the login check, so a guest with an empty form stays on the
        // detail screen.
        assertEquals("请完善信息", lastToast());
        assertScreen("InsuranceDetailActivity");

        // "12345" gets past the app's own form check; only the server refuses it at submit.
        fillInsured("12345");
        host.tap("buy_now");
        assertScreen("LoginActivity");
        host.type("phone_edit", phone).type("pwd_edit", "secret1").tap("login");
        assertScreen("InsuranceDetailActivity");
        host.tap("buy_now").tap("submit");
        assertEquals("身份证号格式不正确", lastToast());
        assertScreen("SureInsuranceOrderActivity");
        // A rejected submit stores no order, so `lastOrder` finds none.
        assertNull(lastOrder(phone, "insurance"));
    }

    @Test
    public void insuranceOrderFromTheMessageCentreIsPaidOrCancelled() {
        String phone = loggedIn();
        buyAndLeave();
        // The message centre's 订单状态更新 entry opens the order just placed.
        host.tap("msg_layout").tap("订单状态更新");
        assertScreen("InsuranceOrderDetailActivity");
        assertEquals("待付款", text("status"));
        assertEquals("张三", text("insured_name"));
        assertEquals("未使用", text("discount_name"));
        // ¥360.00 is the cancer insurance's first option, the one `buyAndLeave` buys; no discount
        // was chosen.
        assertEquals("¥360.00", text("final_amount"));
        assertEquals(lastOrder(phone, "insurance").number, text("order_num"));

        host.tap("go_pay");
        assertScreen("OrderPayActivity");
        assertEquals("360.00", text("pay_money"));
        // Leaving the pay screen asks for confirmation; `sure_leave` returns to the order detail.
        host.back().tap("sure_leave");

        host.tap("cancel_order");
        assertEquals("已取消", text("status"));
        // Once cancelled, the order offers neither cancel nor pay.
        assertNull(host.find("cancel_order"));
        assertNull(host.find("go_pay"));
        assertEquals(4, lastOrder(phone, "insurance").status);
    }

    @Test
    public void completedInsuranceOrderShowsItsPolicy() {
        String phone = loggedIn();
        buyAndLeave();
        Store.Order order = lastOrder(phone, "insurance");
        // Marks the order paid on the backend; the status change on the stored order is what the
        // app reads when the detail loads next.
        Accounts.paid(backend, order.id);
        // the insurer has issued the policy
        order.status = 3;
        host.tap("msg_layout").tap("订单状态更新");
        assertEquals("已完成", text("status"));

        host.tap("check_report");
        assertScreen("PolicyDetailActivity");
        // The policy number is the order number with a "P" in front.
        assertEquals("P" + order.number, text("policy_num"));
        assertEquals("张三", text("insured_name"));
        assertEquals("500000.00", text("insured_amount"));
        assertEquals("¥360.00", text("money"));
        assertEquals("平和人寿", text("company"));
        // The period is shown as two dates joined by 至.
        assertTrue(text("times"), text("times").contains("至"));

        host.tap("insurance_rule");
        assertScreen("InsuranceClauseActivity");
        assertEquals("保险条款", text("title_name"));
        // The claims entry opens the same clause screen under another title.
        host.back().tap("damage_layout");
        assertEquals("理赔流程", text("title_name"));
    }

    /** Types the insured person with that ID card and picks the birth date the picker offers; returns that date. */
    private String fillInsured(String idCard) {
        // Tapping `complete` accepts whatever date the picker starts on.
        host.type("insured_name_edit", "张三").type("card_id_edit", idCard).tap("birth_layout").tap("complete");
        String birth = text("birth_text");
        // The picked date must read yyyy-MM-dd, the form the order stores.
        assertTrue(birth, birth.matches("\\d{4}-\\d{2}-\\d{2}"));
        return birth;
    }

    /** Buys the cancer insurance's first option from the home tab, then leaves the pay screen for the home tab. */
    private void buyAndLeave() {
        host.tap("home").tap("rl_search").tap("insurance_more").tap("防癌医疗险");
        fillInsured("11010519491231002X");
        host.tap("buy_now").tap("submit");
        assertScreen("OrderPayActivity");
        // After confirming the leave, the four backs unwind the screens opened on the way to the
        // pay screen.
        host.back().tap("sure_leave").back().back().back().back();
        assertScreen("MainActivity");
    }
}
