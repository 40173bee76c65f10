package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import backend.Accounts;
import backend.Store;

/** Find a doctor, the doctor's profile, and booking a consultation. */
public class DoctorJobsTest extends AppTest {

    /** The doctor tab lists doctors and narrows them by department, country and service. */
    @Test
    public void doctorTabFiltersDoctors() {
        launchToMain().tap("doctor");
        assertShows("\"山田健一\"", "\"日本 东京樱华大学附属医院\"", "\"¥300.00\"");

        host.tap("department_layout").tap("外科");
        assertShows("department_name \"外科\"", "\"渡边美纪\"", "\"伊藤浩二\"");
        assertHides("山田健一");

        host.tap("country_layout").tap("美国");
        host.tap("service_layout").tap("视频咨询");
        assertShows("country_name \"美国\"", "service_name \"视频咨询\"", "\"李成俊\"");
        assertHides("渡边美纪", "伊藤浩二");

        host.tap("李成俊");
        assertScreen("DoctorDetailActivity");
        assertShows("\"李成俊(骨科 副教授)\"", "\"美国 洛杉矶西岸医学中心\"");
    }

    /** From home, "视频咨询" opens the doctor list screen, filtered by country there too. */
    @Test
    public void doctorScreenFromHomeFiltersByCountry() {
        launchToMain().tap("ll_contact_video");
        assertScreen("DoctorActivity");
        assertShows("\"选择医生\"", "\"山田健一\"");
        host.tap("country_layout").tap("韩国");
        assertShows("country_name \"韩国\"", "\"David Brown\"");
        assertHides("山田健一");
    }

    /** The screen's "视频咨询" tab lists only the doctors who consult by video. */
    @Test
    public void doctorScreenVideoTabListsVideoDoctors() {
        launchToMain().tap("ll_contact_video");
        assertShows("\"铃木裕子\"");
        host.tap("video_layout");
        assertShows("\"佐藤隆\"");
        assertHides("铃木裕子");
    }

    /**
     * A row's "预约" button asks a guest to log in, and books a user with that row's doctor, even after another
     * doctor's profile was opened.
     */
    @Test
    public void rowAppointmentNeedsLoginAndBooksTheRowsDoctor() {
        String phone = newPhone();
        Accounts.user(backend, phone, "secret1");
        launchToMain().tap("doctor").tap("doctor_appointment");
        assertScreen("LoginActivity");
        host.type("phone_edit", phone).type("pwd_edit", "secret1").tap("login");
        assertScreen("MainActivity");
        host.tap("铃木裕子").tap("appoint").back().back().tap("doctor_appointment");
        assertScreen("SymptomsActivity");
        ConsultSteps.fillSymptoms(host, "张三", "头痛三天");
        ConsultSteps.takeFirstFreeSlot(host);
        assertShows("doctor_name \"山田健一\"", "final_payment \"300.00\"");
        host.tap("submit_order");
        assertScreen("OrderPayActivity");
        assertEquals("1", lastOrder(phone, "consult").d.get("doctor_id").getAsString());
    }

    /** The profile shows the doctor from the backend; the favourite is kept by the backend. */
    @Test
    public void doctorProfileAndFavourite() {
        loggedIn();
        host.tap("doctor").tap("山田健一");
        assertScreen("DoctorDetailActivity");
        assertShows("\"山田健一(心血管内科 主任医师)\"", "\"日本 东京樱华大学附属医院\"", "\"20次服务\"", "\"国际知名\"",
                "image \"图文咨询\"", "video \"视频咨询\"", "appoint \"立即预约 ¥300.00\"");
        assertHides("is_collection [selected]");

        host.tap("is_collection");
        assertShows("is_collection [selected]");
        host.back().tap("山田健一");
        assertShows("is_collection [selected]");

        host.tap("is_collection").back().tap("山田健一");
        assertHides("is_collection [selected]");
    }

    /** Booking is closed for offline-only doctors and unfree video-only ones; a guest must log in to favourite. */
    @Test
    public void doctorProfileGates() {
        launchToMain().tap("doctor").tap("department_layout").tap("外科").tap("渡边美纪");
        assertShows("off_line", "appoint \"暂未开放线上预约服务\" [disabled]");
        host.back().tap("country_layout").tap("全部").tap("department_layout").tap("放射治疗科").tap("David Brown");
        assertShows("appoint \"暂未开放线上预约服务\" [disabled]");
        host.back().tap("department_layout").tap("呼吸内科").tap("佐藤隆");
        assertShows("appoint \"立即预约 ¥500.00\"");
        assertHides("[disabled]");

        host.tap("is_collection");
        assertScreen("LoginActivity");
    }

    /** Symptoms, a free slot, the order with a translator; the order is created unpaid and payment opens. */
    @Test
    public void bookConsultationWithTranslator() {
        String phone = loggedIn();
        host.tap("doctor").tap("山田健一").tap("appoint");
        assertScreen("SymptomsActivity");
        host.tap("female");
        ConsultSteps.fillSymptoms(host, "张三", "头痛三天");
        assertScreen("AppointmentTimeActivity");
        ConsultSteps.takeFirstFreeSlot(host);
        assertScreen("SubmitOrderActivity");
        String slot = shown();
        assertShows("doctor_name \"山田健一\"", "final_payment \"300.00\"");

        host.tap("translate");
        assertShows("translate \"需要翻译陪同\" [selected]", "translate_price \"¥100.00\"", "final_payment \"400.00\"");
        host.tap("submit_order");
        assertScreen("OrderPayActivity");
        assertShows("pay_money \"400.00\"");
        assertTrue(host.toasts().contains("亲，请在1小时内支付，超过1小时，系统将自动取消订单哦！"));

        Store.Order order = lastOrder(phone, "consult");
        assertEquals(1, order.status);
        assertEquals("1", order.d.get("doctor_id").getAsString());
        int hour = Integer.parseInt(order.d.get("hour").getAsString());
        String time = String.format("appoint_time \"%s %02d:00-%02d:00\"", order.d.get("day").getAsString(), hour, hour + 1);
        assertTrue(time + "\n" + slot, slot.contains(time));
        assertEquals("1", order.d.get("translate").getAsString());
        assertEquals("400.00", order.d.get("amount_rel").getAsString());
        assertEquals("张三", order.d.getAsJsonObject("patient").get("name").getAsString());
        assertEquals("2", order.d.getAsJsonObject("patient").get("sex").getAsString());
        assertEquals("20", order.d.getAsJsonObject("patient").get("age").getAsString());
    }

    /** The form must be complete; an earlier patient fills it in; no translator where none is offered. */
    @Test
    public void symptomsAndOrderRules() {
        String phone = loggedIn();
        host.tap("doctor").tap("department_layout").tap("呼吸内科").tap("佐藤隆").tap("appoint");
        host.tap("submit");
        assertTrue(host.toasts().contains("请完善信息"));
        assertScreen("SymptomsActivity");
        ConsultSteps.fillSymptoms(host, "王五", "胸闷气短");
        host.back().back().tap("appoint");

        host.tap("王五");
        assertShows("name_edit \"王五\"", "age \"20\"", "male \"男\" [selected]");
        host.tap("submit");
        ConsultSteps.takeFirstFreeSlot(host);
        host.tap("translate");
        assertShows("translate_price \"¥0.00\"", "final_payment \"500.00\"");
        assertHides("[selected]");
        host.tap("submit_order");
        assertScreen("OrderPayActivity");
        Store.Order order = lastOrder(phone, "consult");
        assertEquals("0", order.d.get("translate").getAsString());
        assertEquals("胸闷气短", order.d.getAsJsonObject("patient").get("symptoms").getAsString());
        assertEquals("1", order.d.get("products_type").getAsString());
    }

    /** A favourite doctor is booked by choosing the service and the translator. */
    @Test
    public void bookViaServiceSelection() {
        String phone = loggedIn();
        host.tap("doctor").tap("山田健一").tap("is_collection").back();
        host.tap("mine");
        host.scroll("tv_pe_order").tap("tv_collect").tap("doctor_layout").tap("山田健一");
        assertScreen("DoctorDetailActivity");
        host.tap("appoint");
        assertScreen("SelectServiceActivity");
        assertShows("image_title \"图文咨询\"", "image_cost \"¥300.00\"", "video_title \"视频问诊\"");

        host.tap("image_inquiry_layout");
        assertScreen("NeedTranslateActivity");
        assertShows("cost \"100.00元\"");
        host.tap("yes");
        assertScreen("AppointmentTimeActivity");
        ConsultSteps.takeFirstFreeSlot(host);
        assertScreen("SubmitOrderActivity");
        assertShows("doctor_name \"山田健一\"", "consult_price \"¥300.00\"");
        host.tap("translate").tap("submit_order");
        assertScreen("OrderPayActivity");
        Store.Order order = lastOrder(phone, "consult");
        assertEquals("1", order.d.get("doctor_id").getAsString());
        assertEquals("400.00", order.d.get("amount_rel").getAsString());
        assertFalse(order.d.getAsJsonObject("patient").has("symptoms"));

        // the image-text order is listed under its own tab of the consultation orders
        host.back().tap("sure_leave").back().back();
        assertScreen("MainActivity");
        host.tap("mine").tap("video_contract").tap("image");
        assertShows("image AppCompatTextView \"图文咨询\" [selected]", "山田健一");
    }
}
