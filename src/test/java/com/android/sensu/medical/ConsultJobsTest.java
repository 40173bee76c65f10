package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;

import backend.Accounts;
import backend.Consulted;
import backend.Store;

/** VIP picture consultations, consultation orders, video and text consultations, ratings. */
public class ConsultJobsTest extends AppTest {

    private String groupOfChatScreen() {
        return host.top().getIntent().getData().getQueryParameter("targetId");
    }

    /** Logged in, a monthly VIP card bought and paid from the card screen; leaves the card screen open. */
    private String withVipCredits() {
        String phone = loggedIn();
        host.tap("vip_layout").tap("月度咨询卡");
        assertScreen("OrderPayActivity");
        Accounts.paid(backend, lastOrder(phone, "vip").id);
        host.back().tap("sure_leave");
        assertScreen("VipCardActivity");
        return phone;
    }

    /** From the card screen: the question form filled and sent, which opens the group chat. */
    private void askQuestion() {
        host.tap("use");
        assertScreen("AskDoctorActivity");
        host.type("name_edit", "李四").type("disease_desc_edit", "咳嗽一周");
        host.tap("age_layout").tap("complete").tap("submit").tap("know");
        assertScreen("ConversationActivity");
    }

    /** Types the rating's comment. The host leaves out views with the id name "content" (a window's own frame). */
    private void typeComment(String text) {
        EditText comment = host.top().findViewById(R.id.content);
        comment.requestFocus();
        comment.setText(text);
        host.waitFor(0.5);
    }

    /** Logged in, a consultation booked with 佐藤隆 (video only) and left unpaid; leaves the order list open. */
    private Store.Order videoOrderInList() {
        String phone = loggedIn();
        ConsultSteps.bookFromDoctorTab(host, "呼吸内科", "佐藤隆", "王五");
        assertScreen("OrderPayActivity");
        Store.Order order = lastOrder(phone, "consult");
        host.back().tap("sure_leave").back().tap("mine").tap("video_contract");
        assertScreen("InquiryOrderActivity");
        return order;
    }

    /** VIP credits, the question form, then the group chat the backend opened; one credit is used. */
    @Test
    public void askDoctorWithVipCredits() {
        String phone = withVipCredits();
        assertShows("vip_count \"5次\"");
        host.tap("use").tap("submit");
        assertTrue(host.toasts().contains("请完善信息"));
        host.back();
        askQuestion();
        assertShows("title_name \"会员图文咨询\"", "time_count \"29:");

        JsonObject chat = Consulted.vipChats(backend, phone).get(0);
        assertEquals(chat.get("group_id").getAsString(), groupOfChatScreen());
        host.back();
        assertScreen("VipCardActivity");
        assertShows("vip_count \"4次\"");
    }

    /** Without credits the home entry offers the card; with a chat running it reopens that chat. */
    @Test
    public void askDoctorEntryFollowsTheCardService() {
        String phone = loggedIn();
        host.tap("home").tap("ll_contact_picture");
        assertShows("tips_msg \"您的咨询次数已用完，购买会员卡可继续咨询\"");
        host.tap("go_buy");
        assertScreen("VipCardActivity");
        host.tap("月度咨询卡");
        Accounts.paid(backend, lastOrder(phone, "vip").id);
        host.back().tap("sure_leave");
        askQuestion();
        String group = groupOfChatScreen();
        host.back().back().tap("ll_contact_picture");
        assertScreen("ConversationActivity");
        assertEquals(group, groupOfChatScreen());
        assertEquals(1, Consulted.vipChats(backend, phone).size());
    }

    /** The doctor ends the chat; OK ends it on the backend and opens the rating, which is stored. */
    @Test
    public void endedChatIsRated() {
        String phone = withVipCredits();
        askQuestion();
        String group = groupOfChatScreen();
        host.push("MESSAGE_RECEIVED", ""); // the doctor ends the chat
        assertShows("tips_msg \"您的本次咨询已结束\"", "go_buy \"再咨询一次\"");
        host.tap("ok");
        assertScreen("EvaluationActivity");
        assertEquals("2", Consulted.vipChats(backend, phone).get(0).get("status").getAsString());

        host.tap("星");
        typeComment("回复及时");
        host.tap("save");
        assertScreen("VipCardActivity");
        JsonObject rating = Consulted.rating(backend, "1", group);
        assertNotNull(rating);
        assertEquals("1", rating.get("score").getAsString());
        assertEquals("回复及时", rating.get("content").getAsString());
    }

    /** "再咨询一次" ends the chat and, with credits left, opens a new question. */
    @Test
    public void endedChatConsultAgain() {
        String phone = withVipCredits();
        askQuestion();
        host.push("MESSAGE_RECEIVED", ""); // the doctor ends the chat
        host.tap("再咨询一次");
        assertScreen("AskDoctorActivity");
        assertEquals("2", Consulted.vipChats(backend, phone).get(0).get("status").getAsString());
    }

    /** "再咨询一次" with no consultations left keeps the chat screen under the dialog that offers the card. */
    @Test
    public void endedChatConsultAgainWithoutCredits() {
        String phone = withVipCredits();
        askQuestion();
        host.push("MESSAGE_RECEIVED", ""); // the doctor ends the chat
        Accounts.creditsUsedUp(backend, phone);
        host.tap("再咨询一次");
        assertScreen("ConversationActivity");
        assertShows("tips_msg \"您的咨询次数已用完，购买会员卡可继续咨询\"");
        host.tap("去购买");
        assertScreen("VipCardActivity");
    }

    /** A question the backend refuses (age 0) shows its reason and keeps the form. */
    @Test
    public void refusedQuestionShowsTheReason() {
        withVipCredits();
        host.tap("use").type("name_edit", "李四").type("disease_desc_edit", "咳嗽一周").tap("age_layout");
        OlderSteps.turn(host, "wheel_age", 0);
        host.tap("complete").tap("submit").tap("know");
        assertEquals("请填写正确的年龄", lastToast());
        assertScreen("AskDoctorActivity");
    }

    /** The order list shows the unpaid order under its tabs; pay opens payment, cancel cancels it. */
    @Test
    public void consultationOrderList() {
        Store.Order order = videoOrderInList();
        assertShows("\"视频咨询订单\"", "doctor_name \"佐藤隆\"", "type \"视频问诊\"", "status \"待付款\"",
                "money_desc \"需付款\"", "amount_rel \"¥500.00\"", "go_pay", "cancel_order");
        host.tap("already_pay_order");
        assertHides("佐藤隆");
        host.tap("wait_pay_order");
        assertShows("doctor_name \"佐藤隆\"");

        host.tap("go_pay");
        assertScreen("OrderPayActivity");
        assertShows("pay_money \"500.00\"");
        host.back().tap("sure_leave").tap("all_order");
        host.tap("cancel_order");
        assertEquals(4, order.status);
        assertShows("status \"已取消\"", "money_desc \"应付款\"");
        assertHides("go_pay", "cancel_order");
    }

    /** A paid video order is entered only near its start, with camera and microphone, in its channel. */
    @Test
    public void videoConsultationJoinsTheOrdersChannel() {
        Store.Order order = videoOrderInList();
        Accounts.paid(backend, order.id);
        host.back().tap("video_contract");
        assertShows("status \"已付款\"", "money_desc \"实付款\"");
        host.tap("into_inquiry");
        assertTrue(host.toasts().contains("预约时间尚未开始"));
        assertScreen("InquiryOrderActivity");

        // the appointment time comes
        order.d.addProperty("start_time", String.valueOf(System.currentTimeMillis() / 1000 + 120));
        host.back().tap("video_contract").tap("into_inquiry");
        assertScreen("InquiryOrderActivity");
        host.tap("into_inquiry");
        assertScreen("ChatActivity");
        assertEquals("consult" + order.id, host.top().getIntent().getStringExtra("ecHANEL"));
        assertShows("已进入视频咨询，等待医生加入");
        host.tap("hang_up");
        assertScreen("InquiryOrderActivity");
    }

    /** The detail shows the order and the patient's description; the order is cancelled there; its record opens the order's group chat. */
    @Test
    public void consultationOrderDetail() {
        Store.Order order = videoOrderInList();
        host.tap("佐藤隆");
        assertScreen("InquiryOrderDetailActivity");
        assertShows("status \"待付款\"", "inquiry_type \"视频咨询\"", "doctor_name \"佐藤隆\"",
                "total_amount \"¥500.00\"", "discount_name \"未使用\"");
        host.tap("disease_desc");
        assertScreen("DiseaseDescActivity");
        assertShows("name \"王五\"", "sex \"男\"", "age \"20\"", "desc \"头痛三天\"");
        host.back().tap("cancel_order");
        assertEquals(4, order.status);
        assertShows("status \"已取消\"", "final_amount \"¥500.00\"");
        assertHides("go_pay", "cancel_order");

        host.tap("history");
        assertScreen("ConversationActivity");
        assertEquals("consult-" + order.id, groupOfChatScreen());
        assertShows("title_name \"佐藤隆\"");
    }

    /** A finished video order shows the doctor's advice and its record, and is rated; the rating is then shown. */
    @Test
    public void finishedOrderAdviceAndRating() {
        Store.Order order = videoOrderInList();
        order.status = 3;
        order.d.addProperty("advice", "多喝水，注意休息");
        host.tap("finish_order");
        assertShows("status \"已完成\"", "suggest", "review \"评价\"");
        host.tap("suggest");
        assertScreen("DoctorSuggestActivity");
        assertShows("suggest \"多喝水，注意休息\"", "desc \"头痛三天\"");
        host.back().tap("history");
        assertScreen("DiseaseConsultActivity");
        assertHides("input_layout");
        host.back().tap("佐藤隆").tap("review");
        assertScreen("EvaluationActivity");
        host.tap("星");
        typeComment("很专业");
        host.tap("save");
        assertScreen("InquiryOrderDetailActivity");
        assertEquals("2", order.d.get("is_review").getAsString());
        assertEquals("1", Consulted.rating(backend, "3", String.valueOf(order.id)).get("score").getAsString());
        host.tap("check_review");
        assertScreen("EvaluationActivity");
        assertShows("review \"很专业\"");
        assertHides("save");
    }

    /** A paid picture-and-text order is entered from its detail; a message is sent to the thread. */
    @Test
    public void textConsultationThread() {
        String phone = loggedIn();
        ConsultSteps.bookFromDoctorTab(host, "内分泌科", "高桥直树", "赵六");
        Store.Order order = lastOrder(phone, "consult");
        host.tap("card_layout").tap("sure_pay");
        assertScreen("PayResultActivity");
        Accounts.paid(backend, order.id);
        host.tap("order_detail");
        assertScreen("InquiryOrderDetailActivity");
        assertShows("status \"已付款\"", "inquiry_type \"图文咨询\"");
        host.tap("into_inquiry");
        assertScreen("DiseaseConsultActivity");
        assertShows("title_name \"高桥直树\"");
        assertNotNull(host.find("pic"));
        assertNull(host.find("send"));

        host.type("msg_edit", "请问需要复查吗");
        assertNull(host.find("pic"));
        host.tap("send");
        assertShows("msg \"请问需要复查吗\"");
        assertEquals("请问需要复查吗", order.d.getAsJsonArray("records").get(0).getAsJsonObject().get("msg").getAsString());
    }
}
