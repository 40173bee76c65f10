/*
 * Drives the gene-test screens from search and the message centre, and checks widget texts against
 * orders kept in backend.store.orders. Orders made before launch come from Placed.dnaOrder, whose
 * returned id keys that map, and Accounts.paid marks one paid; orders made in the app are found
 * with lastOrder by phone and kind. Order status reads 1 while payment is awaited and 4 once the
 * order is cancelled.
 */
package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.Accounts;
import backend.Placed;
import backend.Saved;
import backend.Store;

/**
 * DNA tests. The list is reached from search's "more" link; its rows open the detail, where a test is
 * ordered. An order placed earlier is made in the backend, and reached from the message centre.
 */
@Config(qualifiers = "h1200dp")
public class DnaJobsTest extends AppTest {

    @Test
    public void browseDnaTestsOfTheSearchedKeyword() {
        launchToMain().tap("rl_search").type("search_edit", "乳腺").tap("search").tap("dna_more");
        assertScreen("CheckDnaActivity");
        String list = host.screen();
        // The keyword 乳腺 lists the matching test with its price and leaves out a test that does
        // not match.
        assertTrue(list, list.contains("遗传性乳腺癌基因检测") && list.contains("¥3280.00"));
        assertFalse(list, list.contains("肿瘤易感基因检测"));
    }

    @Test
    public void dnaOrderFromTheMessageCentreIsPaidOrCancelled() {
        String phone = loggedIn();
        // Two of the test that the detail screen prices at ¥1280.00, so the amount reads 2 × 1280
        // = ¥2560.00.
        int id = Placed.dnaOrder(backend, phone, "3", 2, "");
        host.tap("home").tap("msg_layout").tap("订单状态更新");
        assertScreen("DnaOrderDetailActivity");
        assertEquals("待付款", text("status"));
        assertEquals("药物代谢基因检测", text("pro_name"));
        assertEquals("×2", text("num"));
        assertEquals("¥2560.00", text("amount_rel"));
        assertEquals("王五    13811112222", text("user_name_mobile"));
        // An unpaid order offers payment and cancelling but no sample barcodes; the paid order
        // below shows the reverse.
        assertNull(host.find("check_code"));

        host.tap("go_pay");
        assertScreen("OrderPayActivity");
        assertEquals("2560.00", text("pay_money"));
        host.tap("sure_pay");
        // Payment starts on WeChat, which is not installed; Alipay fails too, after waitFor lets
        // its result arrive, and the order stays unpaid.
        assertEquals("未安装微信客户端", lastToast());
        host.tap("alipay_layout").tap("sure_pay").waitFor(1);
        assertEquals("支付失败", lastToast());
        assertEquals(1, backend.store.orders.get(id).status);
        // Leaving the pay screen asks for confirmation before the order detail returns.
        host.back().tap("sure_leave");

        host.tap("cancel_order");
        assertEquals("已取消", text("status"));
        assertNull(host.find("go_pay"));
        assertEquals(4, backend.store.orders.get(id).status);
    }

    @Test
    public void paidDnaOrderTakesAndEditsSampleBarcodes() {
        String phone = loggedIn();
        int id = Placed.dnaOrder(backend, phone, "1", 1, "");
        Accounts.paid(backend, id);
        host.tap("home").tap("msg_layout").tap("订单状态更新");
        assertEquals("已付款", text("status"));
        assertNull(host.find("cancel_order"));

        host.tap("check_code");
        assertScreen("CheckCodeActivity");
        host.tap("add_check_code");
        assertScreen("AddCheckCodeActivity");
        host.type("name_edit", "李四").type("mobile_edit", "13822223333").tap("save");
        // Saving without a barcode is refused with a toast and keeps the form open.
        assertEquals("请输入完整信息", lastToast());
        host.type("code_edit", "GX2024A1").tap("save");
        assertEquals("提交成功", lastToast());
        assertScreen("CheckCodeActivity");
        assertEquals("GX2024A1", text("code"));
        assertEquals("李四", text("name"));

        // Tapping a row by its code reopens the form filled with that barcode's details.
        host.tap("GX2024A1");
        assertScreen("AddCheckCodeActivity");
        assertEquals("13822223333", text("mobile_edit"));
        host.type("code_edit", "GX2024B2").tap("save");
        assertScreen("CheckCodeActivity");
        assertEquals("GX2024B2", text("code"));
        // Editing replaced the saved barcode rather than adding one, so the backend still holds a
        // single entry with the new code.
        JsonArray codes = backend.store.orders.get(id).d.getAsJsonArray("barcodes");
        assertEquals(1, codes.size());
        JsonObject code = codes.get(0).getAsJsonObject();
        assertEquals("GX2024B2", code.get("code").getAsString());
        assertEquals("李四", code.get("name").getAsString());
        assertEquals("13822223333", code.get("phone").getAsString());
    }

    @Test
    public void dnaTestDetailShowsTheChosenTest() {
        launchToMain().tap("rl_search").tap("dna_more").tap("药物代谢基因检测");
        assertScreen("CheckDnaDetailActivity");
        assertEquals("药物代谢基因检测", text("name"));
        assertEquals("¥1280.00", text("cost"));
        assertEquals("¥1280.00", text("price"));
        // The web view loads the chosen test's page, whose query ends in gene-3.
        String url = ((WebView) host.find("web_view")).getUrl();
        assertTrue(url, url.endsWith("k=gene-3"));
    }

    @Test
    public void orderADnaTestWithTheDefaultAddressAndACoupon() {
        String phone = loggedIn();
        int earlier = Placed.dnaOrder(backend, phone, "3", 1, "");
        // besides the default address (王五) kept from the earlier order, one that is not the default
        JsonObject other = Saved.addresses(Saved.user(backend, phone)).get(0).deepCopy();
        other.addProperty("id", "9001");
        other.addProperty("name", "李四");
        other.addProperty("is_default", "1");
        // The copy is put first in the list, yet checkout is expected to show 王五.
        Saved.addresses(Saved.user(backend, phone)).add(0, other);
        String coupon = Placed.coupon(backend, phone, "4");

        host.tap("home").tap("rl_search").type("search_edit", "乳腺").tap("search").tap("dna_more")
                .tap("遗传性乳腺癌基因检测").tap("buy_now");
        assertScreen("ConfirmOrderActivity");
        assertEquals("遗传性乳腺癌基因检测", text("title"));
        assertEquals("王五", text("name"));
        assertEquals("北京市 北京市 朝阳区 建国路1号", text("address"));
        // From 1, two adds and one cut leave 2, and 2 × ¥3280.00 = ¥6560.00.
        host.tap("num_add").tap("num_add").tap("num_cut");
        assertEquals("2", text("num"));
        assertEquals("¥6560.00", text("product_amount"));
        host.tap("choose_coupon_layout");
        assertScreen("CouponProductActivity");
        host.tap("基因检测券");
        assertEquals("-¥100.00", text("discount_amount"));
        // The ¥100.00 coupon takes ¥6560.00 to ¥6460.00, and changing the count afterwards keeps
        // the discount.
        assertEquals("¥6460.00", text("total_amount"));
        host.tap("num_add").tap("num_cut");
        assertEquals("-¥100.00", text("discount_amount"));

        host.tap("sure_pay");
        assertScreen("OrderPayActivity");
        assertEquals("6460.00", text("pay_money"));
        Store.Order order = lastOrder(phone, "dna");
        // The new order differs from the one made before launch, so lastOrder found this
        // checkout's order.
        assertTrue(order.id != earlier);
        assertEquals(1, order.status);
        assertEquals("6", order.d.get("gene_products_id").getAsString());
        assertEquals("2", order.d.get("count").getAsString());
        assertEquals("王五", order.d.get("user_address_name").getAsString());
        // amount holds the price before the coupon and amount_rel the ¥6460.00 left to pay.
        assertEquals("6560.00", order.d.get("amount").getAsString());
        assertEquals(coupon, order.d.get("discount_id").getAsString());
        assertEquals("6460.00", order.d.get("amount_rel").getAsString());
    }

    @Test
    public void orderingNeedsLoginAnAddressAndAtLeastOneTest() {
        // A fresh user, whose checkout is expected to show no address.
        String phone = newPhone();
        Accounts.user(backend, phone, "secret1");
        launchToMain().tap("rl_search").tap("dna_more").tap("药物代谢基因检测").tap("buy_now");
        assertScreen("LoginActivity");
        host.type("phone_edit", phone).type("pwd_edit", "secret1").tap("login");
        // After login the detail screen returns rather than checkout, so buy_now is tapped again.
        assertScreen("CheckDnaDetailActivity");

        host.tap("buy_now");
        assertScreen("ConfirmOrderActivity");
        assertNull(host.find("show_address_layout"));
        // The count does not go below 1.
        host.tap("num_cut");
        assertEquals("1", text("num"));
        assertEquals("¥1280.00", text("total_amount"));
        // Without an address the order is not submitted and no order reaches the backend.
        host.tap("sure_pay");
        assertScreen("ConfirmOrderActivity");
        assertNull(lastOrder(phone, "dna"));

        // the first address, added and picked from the checkout, shows there and goes with the order
        host.tap("add_address_layout").tap("add_address").type("name", "张三").type("phone", "13800000001");
        // The region picker is confirmed as it opens, which gives 北京市 北京市 东城区; tapping the new
        // address by name picks it for checkout.
        host.tap("choose_region_layout").tap("sure").type("detail_address", "长安街1号").tap("save").tap("张三");
        assertScreen("ConfirmOrderActivity");
        // With an address chosen, the add-address entry is gone.
        assertNull(host.find("add_address_layout"));
        assertEquals("北京市 北京市 东城区 长安街1号", text("address"));
        host.tap("sure_pay");
        assertEquals("张三", lastOrder(phone, "dna").d.get("user_address_name").getAsString());
    }
}
