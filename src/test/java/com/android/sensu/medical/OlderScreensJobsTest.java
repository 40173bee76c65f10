package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.Accounts;
import backend.Consulted;
import backend.Placed;
import backend.Store;

/**
 * Older screens that no app code starts: each is opened by name, as the system opens a declared activity with an
 * explicit intent, with the extras its onCreate reads.
 */
@Config(qualifiers = "w360dp-h800dp")
public class OlderScreensJobsTest extends AppTest {

    // Hot departments, a group's departments, then that department's doctors by country
    @Test
    public void departmentLeadsToItsDoctorsByCountry() {
        launchToMain().openByName("HotDepartmentActivity");
        assertTrue(host.screen(), host.screen().contains("\"心血管内科\""));
        host.tap("department_more");
        assertScreen("SelectDepartmentActivity");
        host.tap("外科").tap("骨科");
        assertScreen("FindDoctorActivity");
        assertTrue(host.screen(), host.screen().contains("渡边美纪") && host.screen().contains("李成俊"));
        host.tap("日本");
        assertNull(host.screen(), host.find("渡边美纪"));
        host.tap("美国");
        assertEquals("(骨科 主治医师)", text("job"));
    }

    // Partner hospitals, all and by country
    @Test
    public void partnerHospitalsByCountry() {
        launchToMain().openByName("HospitalActivity");
        assertEquals("日本 东京樱华大学附属医院", text("name"));
        host.tap("韩国");
        String screen = host.screen();
        assertTrue(screen, screen.contains("韩国 首尔江南峰医院") && !screen.contains("东京樱华"));
    }

    // The user's DNA orders by state; a row opens its detail, another is cancelled from the list
    @Test
    public void dnaOrdersByStateOpenTheirDetail() {
        String phone = loggedIn();
        int unpaid = Placed.dnaOrder(backend, phone, "3", 2, "");
        Accounts.paid(backend, Placed.dnaOrder(backend, phone, "1", 1, ""));
        host.openByName("DnaOrderActivity");
        assertTrue(host.screen(), host.screen().contains("药物代谢基因检测") && host.screen().contains("肿瘤易感基因检测"));
        host.tap("already_pay_order");
        assertFalse(host.screen(), host.screen().contains("药物代谢基因检测"));
        host.tap("肿瘤易感基因检测");
        assertScreen("DnaOrderDetailActivity");
        assertEquals("已付款", text("status"));
        assertEquals("肿瘤易感基因检测", text("pro_name"));

        host.back().tap("wait_pay_order");
        assertEquals("×2", text("product_num"));
        host.tap("cancel_order");
        assertEquals(4, backend.store.orders.get(unpaid).status);
    }

    // The user's insurance orders by state, bought through the app; a row opens its detail
    @Test
    public void insuranceOrdersByStateOpenTheirDetail() {
        String phone = loggedIn();
        host.tap("home").tap("rl_search").tap("insurance_more").tap("防癌医疗险");
        host.type("insured_name_edit", "张三").type("card_id_edit", "11010519491231002X").tap("birth_layout").tap("complete");
        host.tap("buy_now").tap("submit");
        assertScreen("OrderPayActivity");
        host.openByName("InsuranceOrderActivity");
        assertEquals("防癌医疗险", text("product_name"));
        assertEquals("待付款", text("status"));
        host.tap("finish_order");
        assertNull(host.find("product_name"));
        host.tap("wait_pay_order").tap("防癌医疗险");
        assertScreen("InsuranceOrderDetailActivity");
        assertEquals("张三", text("insured_name"));

        host.back().tap("cancel_order");
        assertNull(host.find("product_name"));
        assertEquals(4, lastOrder(phone, "insurance").status);
    }

    // A finished consultation rated for the doctor and the guide; every row needs a star
    @Test
    public void finishedConsultationIsRatedForDoctorAndGuide() {
        String phone = loggedIn();
        ConsultSteps.bookFromDoctorTab(host, "呼吸内科", "佐藤隆", "王五");
        Store.Order order = lastOrder(phone, "consult");
        order.status = 3;
        host.openByName("InquiryEvaluateActivity?order_id=" + order.id);
        star(1, 5);
        star(2, 4);
        star(3, 5);
        star(4, 3);
        host.type("doctor_evaluate", "很专业").tap("submit");
        assertEquals("请为服务打星", lastToast());
        assertScreen("InquiryEvaluateActivity");

        star(5, 2);
        host.tap("submit");
        assertScreen("OrderPayActivity");
        JsonObject rating = Consulted.rating(backend, "reservation", String.valueOf(order.id));
        assertEquals("4", rating.get("doctor_profession_score").getAsString());
        assertEquals("2", rating.get("guide_timeliness_score").getAsString());
        assertEquals("很专业", rating.get("doctor_comment").getAsString());
    }

    // A paid video consultation is a room, entered only once it has begun, in the order's channel
    @Test
    public void remoteRoomIsJoinedOnceItBegins() {
        String phone = loggedIn();
        ConsultSteps.bookFromDoctorTab(host, "呼吸内科", "佐藤隆", "王五");
        Store.Order order = lastOrder(phone, "consult");
        Accounts.paid(backend, order.id);
        host.openByName("RemoteMedicalActivity");
        assertEquals("佐藤隆 视频问诊", text("goods_name"));
        assertEquals("未开始", text("no_start"));
        assertNull(host.find("into"));

        order.d.addProperty("start_time", String.valueOf(System.currentTimeMillis() / 1000 - 60));
        host.back().openByName("RemoteMedicalActivity").tap("进入会诊");
        assertScreen("VideoChatViewActivity");
        assertEquals("consult" + order.id, host.top().getIntent().getStringExtra("ecHANEL"));
        assertEquals("已进入视频咨询，等待医生加入", text("chat_state"));
        host.tap("hang_up");
        assertScreen("RemoteMedicalActivity");
    }

    // The platform service enters the system chat as the user; the supplier entry only toasts
    @Test
    public void onlineServiceEntersTheSystemChat() {
        String phone = loggedIn();
        host.openByName("KefuOnlineActivity").tap("supplier_kefu");
        assertEquals("第三方供应商客服", lastToast());
        host.tap("app_kefu");
        assertShows("\"在线客服：xitong\"", "\"客户：" + phone + "\"");
    }

    // Products and articles for a keyword; a new keyword replaces the results
    @Test
    public void searchAllFindsProductsAndArticles() {
        launchToMain().openByName("SearchAllActivity");
        host.type("search_edit", "东京").tap("search");
        assertTrue(host.screen(), host.screen().contains("东京·基础体检套餐"));
        host.type("search_edit", "癌").tap("search");
        String products = host.screen();
        assertTrue(products, products.contains("波士顿·全面防癌筛查") && !products.contains("东京·基础体检套餐"));
        host.tap("information_layout");
        assertTrue(host.screen(), host.screen().contains("肺结节是癌吗？一文读懂随访策略"));
    }

    // The static order info page
    @Test
    public void dnaInfoShowsItsPage() {
        launchToMain().openByName("DnaInfoActivity");
        assertEquals("订单详情", text("title_name"));
    }

    /** Taps that many stars in that rating row (star1 to star5). */
    private void star(int row, int stars) {
        host.tap("star" + row + ">" + stars + "星");
    }
}
