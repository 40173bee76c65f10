package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.Consulted;
import backend.Store;

/**
 * The older order's extras, screens that only the system opens by name with the order's id: passports, the inquiry
 * form, the medical case, the invoice and the order rating. The order is booked the older way first (product detail,
 * 立即预约, date and quantity, submit).
 */
@Config(qualifiers = "w360dp-h800dp")
public class OrderExtrasJobsTest extends AppTest {

    // ---- PassportActivity → AddPassportActivity ----

    @Test
    public void passportsAreListedAddedAndDeleted() {
        Store.Order order = bookOlder(loggedIn());
        host.openByName("PassportActivity?order_id=" + order.id);
        assertNull(host.find("删除"));
        host.tap("add_passport");
        assertScreen("AddPassportActivity");
        host.tap("save");
        assertEquals("请添加护照", lastToast());

        pickPhoto();
        host.tap("save");
        assertEquals("上传成功", lastToast());
        assertScreen("PassportActivity");
        JsonArray passports = order.d.getAsJsonArray("passports");
        assertEquals(1, passports.size());
        assertTrue(passports.toString(), passports.get(0).getAsJsonObject().get("img").getAsString().contains("/uploads/"));

        host.tap("删除");
        assertNull(host.find("删除"));
        assertEquals(0, passports.size());
    }

    // ---- InquiryFormActivity (→ AddInquiryActivity) ----

    @Test
    public void inquiryFormPersonsAreListedAddedAndDeleted() {
        Store.Order order = bookOlder(loggedIn());
        host.openByName("InquiryFormActivity?order_id=" + order.id);
        assertEquals("暂无问诊人", text("empty_view"));
        host.tap("add_inquiry").type("name", "李四").type("phone", "13822223333").tap("submit");
        assertEquals("李四", text("name"));
        assertEquals("13822223333", text("mobile"));
        assertEquals("未上传", text("status"));
        JsonArray persons = order.d.getAsJsonArray("inquiries");
        assertEquals("李四", persons.get(0).getAsJsonObject().get("username").getAsString());

        host.tap("delete");
        assertEquals("暂无问诊人", text("empty_view"));
        assertEquals(0, persons.size());

        // one person's form is a web page, opened by name with the order and the person
        host.openByName("AddInquiryActivity?order_id=" + order.id + "&id=7");
        assertTrue(shadowOf((WebView) host.find("web_view")).getLastLoadedUrl().endsWith("&order_id=" + order.id + "&id=7"));
    }

    // ---- OrderCaseActivity ----

    @Test
    public void medicalCaseImagesAreUploadedToTheOrder() {
        Store.Order order = bookOlder(loggedIn());
        host.openByName("OrderCaseActivity?order_id=" + order.id).tap("save");
        assertEquals("请添加病历", lastToast());

        pickPhoto();
        pickPhoto();
        host.tap("save");
        assertEquals("上传成功", lastToast());
        assertScreen("OrderPayActivity");
        JsonArray charts = order.d.getAsJsonArray("charts");
        assertEquals(2, charts.size());
        assertEquals("病历1", charts.get(1).getAsJsonObject().get("title").getAsString());
    }

    // ---- ApplyBillActivity ----

    @Test
    public void invoiceIsAppliedForWithEveryField() {
        Store.Order order = bookOlder(loggedIn());
        host.openByName("ApplyBillActivity?order_id=" + order.id);
        host.type("name_edit", "东京贸易有限公司").type("num_edit", "91310000MA1K000001").type("receiver_edit", "王五")
                .type("receiver_phone_edit", "13811112222").type("detail_address", "建国路1号").tap("apply_bill");
        assertEquals("请完善信息", lastToast());

        host.tap("region_layout").tap("sure");
        String region = text("region");
        host.tap("apply_bill");
        assertEquals("申请已提交", lastToast());
        assertScreen("OrderPayActivity");
        JsonObject invoice = order.d.getAsJsonObject("invoice");
        assertEquals("东京贸易有限公司", invoice.get("title").getAsString());
        assertEquals("91310000MA1K000001", invoice.get("number").getAsString());
        assertEquals("13811112222", invoice.get("phone").getAsString());
        assertEquals(3, region.split(" ").length);
    }

    // ---- OrderCommentActivity ----

    @Test
    public void finishedOrderIsRatedWithStarsAndAPhotoThenShownReadOnly() {
        Store.Order order = bookOlder(loggedIn());
        // the examination is over (nothing but the tests finishes an order)
        order.status = 3;
        host.openByName("OrderCommentActivity?order_id=" + order.id).tap("3星").type("comment", "服务周到");
        pickPhoto();
        host.tap("submit");
        assertEquals("评价成功", lastToast());
        assertScreen("OrderPayActivity");
        JsonObject rating = Consulted.rating(backend, "order", String.valueOf(order.id));
        assertEquals("3", rating.get("goods_score").getAsString());
        assertEquals("5", rating.get("online_score").getAsString());
        assertEquals(1, rating.getAsJsonArray("photos").size());

        host.openByName("OrderCommentActivity?order_id=" + order.id);
        assertNull(host.find("submit"));
        assertEquals("服务周到", text("comment"));
        assertFalse(host.find("comment").isEnabled());
    }

    /** An order of the older kind, booked on the older screens; the pay screen is left open. */
    private Store.Order bookOlder(String phone) {
        OlderSteps.book(host);
        assertScreen("OrderPayActivity");
        return lastOrder(phone, "pe");
    }

    /** Adds a photo as a person does: the add tile, then 从相册选择, where the gallery answers with a picture. */
    private void pickPhoto() {
        host.tap("添加图片").tap("pre_picture");
    }
}
