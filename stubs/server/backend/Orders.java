/*
 * Part of the backend stand-in (see Backend.java): orders of every kind and their states. PE orders (v3,
 * with the v2 aliases and legacy extras), consultations (symptoms, booking, chat log, evaluation), VIP cards
 * (orders, credits, chat sessions, codes), DNA tests (sample codes), insurance (policy), and the payment
 * requests, which only return what the client SDK needs and never mark an order paid.
 */
package backend;

import static backend.Backend.dec;
import static backend.Backend.fail;
import static backend.Backend.money;
import static backend.Backend.now;
import static backend.Backend.num;
import static backend.Backend.o;
import static backend.Backend.page;
import static backend.Backend.pick;
import static backend.Backend.str;

import backend.Backend.Req;
import backend.Store.Order;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

final class Orders {
    static final String[] PE_TEXT = {"", "待支付", "待体检", "已完成", "订单取消", "退款中"};
    static final String[] CONSULT = {"id", "doctor_id", "products_type", "start_time", "order_number", "status", "handle_status", "amount",
        "amount_rel", "rel_doctor_avator", "rel_doctor_name", "rel_products_title", "user_id", "end_time", "is_review", "rongcloud_group_id"};
    static final String[] DNA = {"id", "order_number", "amount", "amount_rel", "status", "gene_products_cost", "gene_products_id", "gene_photo",
        "gene_company", "gene_name", "created_at", "count"};
    static final String[] INSURANCE = {"id", "report", "order_number", "status", "amount", "amount_rel", "is_review", "insurance_products_price_cost",
        "insurance_products_name", "insurance_products_photo", "insurance_company", "insurance_products_tag", "created_at"};
    static final Map<String, String> PAY_KIND = Map.of("1", "vip", "2", "consult", "3", "pe");
    private static KeyPair alipayKey;

    static void register(Backend b) {
        Store s = b.store;

        // ---- PE orders (v3) ----
        b.on("POST v3/order/create", r -> {
            User u = r.user();
            JsonObject g = Catalogue.found(s.goodsById(r.s("goods_id")), "体检套餐");
            if (!r.s("is_agreement").equals("1")) {
                throw fail("请阅读并同意购买须知");
            }
            Order o = pe(s, u, g, day(r.need("reservation_date", "体检日期")), Math.max(1, r.i("goods_count")), 30);
            r.msg = "下单成功";
            return o("order_id", String.valueOf(o.id), "order_number", o.number, "money_pay", str(o.d, "money_pay"),
                    "pay_money", str(o.d, "money_pay"), "is_need_pay", "1", "order_type", 3);
        });
        b.on("GET v3/order/list", r -> {
            int st = r.i("status");
            List<JsonObject> l = new ArrayList<>();
            for (Order o : s.ordersOf(r.user(), "pe")) {
                if (st == 0 || o.status == st) {
                    l.add(peItem(o));
                }
            }
            return page(r, l);
        });
        b.on("GET v3/order/detail", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "pe");
            JsonObject j = peItem(o);
            j.addProperty("advance_payment", str(o.d, "advance_payment"));
            j.addProperty("final_payment", str(o.d, "final_payment"));
            j.addProperty("order_time", String.valueOf(o.created));
            if (o.d.has("report")) {
                j.add("report", o.d.get("report"));
            }
            return j;
        });
        b.on("POST v3/order/cancel", r -> cancel(s, r, s.order(r.user(), r.s("order_id"), "pe")));
        b.on("POST v2/order/cancel", r -> cancel(s, r, s.order(r.user(), r.s("order_id"), "pe")));
        b.on("POST v3/order/complete-info", r -> {
            User u = r.user();
            Order o = s.order(u, r.s("order_id"), "pe");
            if (o.status == 4 || o.status == 5) {
                throw fail("订单已取消或退款，无法填写体检人");
            }
            JsonObject p = Catalogue.found(Store.byId(u.persons, r.s("person_id")), "体检人");
            r.need("receiver_name", "报告收件人");
            Account.phone(r, "receiver_phone");
            o.d.add("person", pick(p, "id", "name", "phone", "sex", "birthday", "identity_card", "passport"));
            o.d.add("report", o("name", r.s("receiver_name"), "phone", r.s("receiver_phone"), "address", r.need("receiver_address", "收件地址")));
            r.msg = "提交成功";
            return null;
        });
        b.on("GET v3/report/list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (Order o : s.ordersOf(r.user(), "pe")) {
                if (o.status == 3 && (!r.has("order_id") || r.i("order_id") == o.id)) {
                    l.add(o("id", o.id, "order_id", String.valueOf(o.id), "title", str(o.d, "goods_name") + "体检报告",
                            "upload_at", str(o.d, "reservation_date"), "cover", str(o.d, "goods_cover"), "src", "@/files/report-" + o.id + ".pdf"));
                }
            }
            return page(r, l);
        });
        b.on("GET v2/order/have-report", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (Order o : s.ordersOf(r.user(), "pe")) {
                if (o.status == 3) {
                    l.add(o("id", String.valueOf(o.id), "order_number", o.number, "goods_name", str(o.d, "goods_name"), "order_type", "3",
                            "hospital_name", str(o.d, "hospital_name"), "reservation_at", str(o.d, "reservation_date")));
                }
            }
            return l;
        });

        // ---- PE orders, legacy v2 routes on the same orders ----
        b.on("POST v2/order/create", r -> {
            JsonObject g = Catalogue.found(s.goodsById(r.s("goods_id")), "商品");
            if (!r.s("is_agreement").equals("1")) {
                throw fail("请阅读并同意购买须知");
            }
            // the older booking has no calendar (any later day of its 100-year picker); it sends the count and the coupon
            int count = Math.max(1, r.i("order_count"));
            BigDecimal amount = dec(str(g, "sale_price")).multiply(BigDecimal.valueOf(count));
            Order o = pe(s, r.user(), g, day(r.need("reservation_at", "预约日期")), count, 36500);
            try {
                discount(o, amount, s.useCoupon(r.user(), r.s("discount_id"), amount, "2"));
            } catch (RuntimeException e) {
                s.orders.remove(o.id);
                throw e;
            }
            o.d.addProperty("money_pay", Catalogue.sexSplit(g) ? money(num(g, "advance_payment") * count) : str(o.d, "amount_rel"));
            o.d.addProperty("order_count_man", r.s("order_count_man"));
            o.d.addProperty("order_count_woman", r.s("order_count_woman"));
            r.msg = "下单成功";
            return o("order_id", String.valueOf(o.id), "order_number", o.number, "pay_money", str(o.d, "money_pay"),
                    "money_pay", str(o.d, "money_pay"), "is_need_pay", "1", "order_type", 3);
        });
        b.on("GET v2/order/list", r -> {
            int st = r.i("order_status");
            List<JsonObject> l = new ArrayList<>();
            for (Order o : s.ordersOf(r.user(), "pe")) {
                if (st == 0 || o.status == st) {
                    l.add(o("id", String.valueOf(o.id), "order_number", o.number, "order_type", "3", "order_status", String.valueOf(o.status),
                            "order_status_str", PE_TEXT[o.status], "order_discount_fee", "0.00", "order_amount", str(o.d, "sale_price"),
                            "order_amount_rel", str(o.d, "money_pay"), "have_passport", list(o, "passports").size() > 0 ? "1" : "0",
                            "goods_name", str(o.d, "goods_name"), "goods_photo", str(o.d, "goods_cover"), "reservation_at", str(o.d, "reservation_date"),
                            "create_at", String.valueOf(o.created), "order_count", str(o.d, "count"),
                            "is_review", s.evaluations.containsKey("order:" + o.id) ? "2" : "1", "evaluation", ""));
                }
            }
            return page(r, l);
        });
        b.on("POST v2/order/refund", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "pe");
            if (o.status != 2) {
                throw fail("当前订单状态不可退款");
            }
            o.status = 5;
            o.d.addProperty("refund_reason", r.need("refund_reason", "退款原因"));
            r.msg = "退款申请已提交";
            return null;
        });
        b.on("GET v2/order/journey", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "pe");
            String[][] days = {{"抵达与面诊", "接机入住", "专车接机，入住医院附近酒店", "问诊", "与医生面诊，确认检查项目"},
                {"全面检查", "体检", str(o.d, "goods_name"), "休息", "检查结束后返回酒店休息"},
                {"报告解读", "解读", "医生解读检查结果并给出建议", "返程", "专车送机"}};
            JsonArray journey = new JsonArray();
            for (int i = 0; i < days.length; i++) {
                JsonArray items = new JsonArray();
                for (int k = 1; k < 5; k += 2) {
                    items.add(o("journey_id", String.valueOf(i * 10 + k), "category_name", days[i][k], "category_icon", Store.img(0x7aa6d6),
                            "desc", days[i][k + 1], "title", days[i][k], "tips", "如有变动，陪同人员会提前联系您"));
                }
                journey.add(o("day", "第" + (i + 1) + "天", "title", days[i][0], "items", items));
            }
            return o("journey", journey);
        });
        b.on("GET v2/order/on-journey", r -> {
            int want = r.s("type").equals("2") ? 3 : 2;
            List<JsonObject> l = new ArrayList<>();
            for (Order o : s.ordersOf(r.user(), "pe")) {
                if (o.status == want) {
                    l.add(o("id", String.valueOf(o.id), "goods_name", str(o.d, "goods_name"), "hospital_name", str(o.d, "hospital_name"),
                            "order_number", o.number, "order_type", "3", "reservation_at", str(o.d, "reservation_date")));
                }
            }
            return l;
        });
        b.on("GET v2/order/patient-chart", r -> list(s.order(r.user(), r.s("order_id"), "pe"), "charts"));
        b.on("POST v2/order/patient-chart", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "pe");
            JsonElement images = parse(r.need("images", "病历图片"));
            if (!images.isJsonObject()) {
                throw fail("病历图片格式不正确");
            }
            for (Map.Entry<String, JsonElement> e : images.getAsJsonObject().entrySet()) {
                list(o, "charts").add(o("id", String.valueOf(s.next()), "title", e.getKey(), "photo", e.getValue().getAsString()));
            }
            r.msg = "上传成功";
            return null;
        });
        b.on("GET v2/order/passport", r -> list(s.order(r.user(), r.s("order_id"), "pe"), "passports"));
        b.on("POST v2/order/passport", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "pe");
            JsonElement photos = parse(r.need("photos", "护照照片"));
            if (!photos.isJsonArray()) {
                throw fail("护照照片格式不正确");
            }
            for (JsonElement p : photos.getAsJsonArray()) {
                list(o, "passports").add(o("id", String.valueOf(s.next()), "img", p.getAsString()));
            }
            r.msg = "上传成功";
            return null;
        });
        b.on("POST v2/order/passport-del", r -> {
            JsonArray l = list(s.order(r.user(), r.s("order_id"), "pe"), "passports");
            if (!l.remove(Catalogue.found(Store.byId(objects(l), r.s("id")), "护照照片"))) {
                throw fail("护照照片不存在");
            }
            r.msg = "删除成功";
            return null;
        });
        b.on("GET v2/order/diagnostic-report", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "pe");
            JsonArray data = new JsonArray();
            if (o.status == 3) {
                JsonObject person = o.d.has("person") ? o.d.getAsJsonObject("person") : o("name", r.user().nickname);
                data.add(o("id", String.valueOf(o.id), "username", str(person, "name"), "order_id", String.valueOf(o.id),
                        "photo", List.of(o("id", String.valueOf(o.id), "photo", str(o.d, "goods_cover"), "report_id", String.valueOf(o.id),
                                "create_at", str(o.d, "reservation_date")))));
            }
            return o("have_paper", o.status == 3 && !o.d.has("paper") ? "1" : "0", "data", data);
        });
        b.on("POST v2/order/paper-report", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "pe");
            if (o.status != 3) {
                throw fail("报告尚未出具");
            }
            o.d.add("paper", o("username", r.need("username", "收件人"), "phone", Account.phone(r, "phone"), "address", r.need("address", "收件地址")));
            r.msg = "申请已提交";
            return null;
        });
        b.on("GET v2/order/invoice", r -> {
            JsonObject last = null;
            for (Order o : s.ordersOf(r.user(), "pe")) {
                last = last == null && o.d.has("invoice") ? o.d.getAsJsonObject("invoice") : last;
            }
            s.order(r.user(), r.s("order_id"), "pe");
            JsonObject j = last == null ? o("have_data", "0") : last.deepCopy();
            j.addProperty("have_data", last == null ? "0" : "1");
            return pick(j, "have_data", "title", "number", "name", "phone", "address");
        });
        b.on("POST v2/order/invoice", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "pe");
            JsonObject inv = o("title", r.need("title", "发票抬头"), "number", r.s("number"), "name", r.need("name", "收件人"),
                    "phone", Account.phone(r, "phone"), "address", r.need("address", "收件地址"));
            for (String k : new String[]{"type", "province_id", "city_id", "region_id"}) {
                inv.addProperty(k, r.s(k));
            }
            o.d.add("invoice", inv);
            r.msg = "申请已提交";
            return null;
        });
        b.on("GET v2/order/interrogation", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "pe");
            JsonArray basic = new JsonArray();
            if (o.d.has("person")) {
                JsonObject p = o.d.getAsJsonObject("person");
                basic.add(o("id", str(p, "id"), "order_id", String.valueOf(o.id), "name", str(p, "name"), "sex", str(p, "sex")));
            }
            return o("id", String.valueOf(o.id), "order_number", o.number, "goods_name", str(o.d, "goods_name"), "order_count", str(o.d, "count"),
                    "is_hidden", "0", "interrogationBasic", basic);
        });
        b.on("GET v2/order/inquiry", r -> o("url", "@/site/page?k=agreement-2", "items", list(s.order(r.user(), r.s("order_id"), "pe"), "inquiries")));
        b.on("POST v2/order/create-inquiry", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "pe");
            String t = String.valueOf(now());
            list(o, "inquiries").add(o("id", String.valueOf(s.next()), "order_id", String.valueOf(o.id), "username", r.need("username", "姓名"),
                    "phone", Account.phone(r, "phone"), "status", "1", "created_at", t, "updated_at", t));
            r.msg = "添加成功";
            return null;
        });
        b.on("POST v2/order/del-inquiry", r -> {
            JsonArray l = list(s.order(r.user(), r.s("order_id"), "pe"), "inquiries");
            if (!l.remove(Catalogue.found(Store.byId(objects(l), r.s("inquiry_id")), "问诊单"))) {
                throw fail("问诊单不存在");
            }
            r.msg = "删除成功";
            return null;
        });
        b.on("GET v2/order/evaluation", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "pe");
            JsonObject e = s.evaluations.get("order:" + o.id);
            return e == null ? o("status", "0", "evaluation", o("goods_score", "0", "hospital_score", "0", "offline_score", "0", "online_score", "0",
                    "comment", ""), "photos", new JsonArray())
                    : o("status", "1", "evaluation", pick(e, "goods_score", "hospital_score", "offline_score", "online_score", "comment"), "photos", e.get("photos"));
        });
        b.on("POST v2/order/evaluation", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "pe");
            if (o.status != 3) {
                throw fail("订单完成后才能评价");
            }
            if (s.evaluations.containsKey("order:" + o.id)) {
                throw fail("您已评价过该订单");
            }
            JsonObject e = o("order_id", o.id, "goods_id", str(o.d, "goods_id"), "comment", r.need("comment", "评价内容"), "created_at", String.valueOf(now()));
            for (String k : new String[]{"goods_score", "hospital_score", "offline_score", "online_score"}) {
                e.addProperty(k, String.valueOf(score(r, k)));
            }
            JsonArray photos = new JsonArray();
            if (r.has("photos")) {
                JsonElement p = parse(r.s("photos"));
                if (p.isJsonObject()) {
                    p.getAsJsonObject().entrySet().forEach(en -> photos.add(en.getValue()));
                } else if (p.isJsonArray()) {
                    photos.addAll(p.getAsJsonArray());
                }
            }
            e.add("photos", photos);
            s.evaluations.put("order:" + o.id, e);
            r.msg = "评价成功";
            return null;
        });
        b.on("GET v2/good/evaluation", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (Order o : s.orders.values()) {
                JsonObject e = s.evaluations.get("order:" + o.id);
                if (e != null && str(e, "goods_id").equals(r.s("id"))) {
                    l.add(0, o("id", String.valueOf(o.id), "order_number", o.number, "score", str(e, "goods_score"), "content", str(e, "comment"),
                            "created_at", str(e, "created_at"), "user", o("id", String.valueOf(o.user.id), "nickname", o.user.nickname, "avatar", o.user.avatar)));
                }
            }
            return page(r, l);
        });

        // ---- consultations ----
        b.on("POST v2/patient/symptoms", r -> {
            User u = r.user();
            JsonArray images = new JsonArray();
            if (r.has("images")) {
                JsonElement p = parse(r.s("images"));
                images = p.isJsonArray() ? p.getAsJsonArray() : images;
            }
            if (r.i("age") <= 0 || r.i("age") > 150) {
                throw fail("请填写正确的年龄");
            }
            JsonObject sy = o("id", String.valueOf(s.next()), "name", r.need("name", "患者姓名"), "sex", r.s("sex"), "age", String.valueOf(r.i("age")),
                    "symptoms", r.need("symptoms", "病情描述"), "images", images);
            u.symptoms.add(0, sy);
            s.pages.put("symptoms-" + str(sy, "id"), new String[]{"病情描述", "<p>" + str(sy, "name") + "，" + str(sy, "age") + "岁</p><p>"
                    + str(sy, "symptoms").replace("<", "&lt;") + "</p>"});
            r.msg = "提交成功";
            return o("id", str(sy, "id"), "url", "@/site/page?k=symptoms-" + str(sy, "id"));
        });
        b.on("GET v2/patient/symptoms", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject sy : r.user().symptoms) {
                l.add(pick(sy, "id", "name", "sex", "age", "symptoms"));
            }
            return l;
        });
        b.on("POST v2/doctor-reservation/create", r -> {
            User u = r.user();
            JsonObject d = Catalogue.found(Store.byId(s.doctors, r.s("doctor_id")), "医生");
            if (str(d, "products").equals("0")) {
                throw fail("该医生暂未开放线上问诊");
            }
            // Booked through service selection, the order has no symptoms form.
            JsonObject sy = r.s("patient_symptoms_id").isEmpty() ? o("images", new JsonArray())
                    : Catalogue.found(Store.byId(u.symptoms, r.s("patient_symptoms_id")), "病情描述");
            String day = r.need("day", "预约日期"), hour = r.need("type", "预约时段");
            LocalDate date;
            try {
                date = LocalDate.parse(day);
            } catch (Exception e) {
                throw fail("预约日期不正确");
            }
            if (!date.isAfter(LocalDate.now()) || date.isAfter(LocalDate.now().plusDays(7)) || !hour.matches("9|10|11|14|15|16|20")) {
                throw fail("请选择可预约的时段");
            }
            if (Catalogue.booked(s, str(d, "id"), day, hour)) {
                throw fail("该时段已被预约，请选择其他时段");
            }
            BigDecimal amount = dec(str(d, "cost"));
            boolean translate = !r.s("translate_id").isEmpty() && !r.s("translate_id").equals("0");
            if (translate) {
                if (!r.s("translate_id").equals(Catalogue.translateId(d)) || !str(d, "translate").equals("1")) {
                    throw fail("该医生暂不提供翻译服务");
                }
                amount = amount.add(dec(str(d, "translate_cost")));
            }
            JsonObject c = s.useCoupon(u, r.s("discount_id"), amount, "3");
            Order o = s.newOrder("consult", u);
            boolean video = str(d, "products").equals("3");
            long start = date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + Integer.parseInt(hour) * 3600L;
            set(o.d, "doctor_id", str(d, "id"), "day", day, "hour", hour, "products_type", video ? "1" : "2", "start_time", String.valueOf(start),
                    "end_time", String.valueOf(start + 1800), "handle_status", "1", "rel_doctor_avator", str(d, "avator"), "rel_doctor_name", str(d, "name"),
                    "rel_products_title", video ? "视频问诊" : "图文咨询", "user_id", String.valueOf(u.id), "is_review", "1",
                    "rongcloud_group_id", "consult-" + o.id, "translate", translate ? "1" : "0", "patient", sy.deepCopy(), "advice", "");
            discount(o, amount, c);
            r.msg = "下单成功";
            return o("order_id", String.valueOf(o.id), "order_number", o.number, "amount_rel", str(o.d, "amount_rel"));
        });
        b.on("GET v2/doctor-reservation/list", r -> {
            String type = r.s("type"), st = r.s("status");
            List<JsonObject> l = new ArrayList<>();
            for (Order o : s.ordersOf(r.user(), "consult")) {
                if ((type.isEmpty() || str(o.d, "products_type").equals(type)) && (st.isEmpty() || st.equals("0") || st.equals(String.valueOf(o.status)))) {
                    l.add(view(o, CONSULT));
                }
            }
            return page(r, l);
        });
        b.on("GET v2/doctor-reservation/detail", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "consult");
            JsonObject order = view(o, CONSULT);
            for (String k : new String[]{"discount_id", "discount_name", "discount_fee"}) {
                order.addProperty(k, str(o.d, k));
            }
            order.addProperty("created_at", String.valueOf(o.created));
            return o("order", order, "patient", pick(o.d.getAsJsonObject("patient"), "id", "name", "sex", "age", "symptoms", "images"));
        });
        b.on("POST v2/doctor-reservation/cancle", r -> cancel(s, r, s.order(r.user(), r.s("order_id"), "consult")));
        b.on("GET v2/doctor-reservation/advice", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "consult");
            if (o.status != 3) {
                throw fail("问诊完成后才能查看医生建议");
            }
            JsonObject p = o.d.getAsJsonObject("patient");
            return o("advice", str(o.d, "advice"), "symptoms", str(p, "symptoms"), "images", p.get("images"));
        });
        b.on("GET v2/doctor-reservation/video", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "consult");
            if (o.status != 2) {
                throw fail("订单未支付或问诊已结束");
            }
            return o("number", "consult" + o.id, "key", Account.sha1("agora:" + o.id + ":" + r.user().id));
        });
        b.on("GET v2/doctor-reservation/record", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : objects(list(s.order(r.user(), r.s("order_id"), "consult"), "records"))) {
                l.add(0, m);
            }
            return page(r, l);
        });
        b.on("POST v2/doctor-reservation/add-record", r -> {
            User u = r.user();
            Order o = s.order(u, r.s("order_id"), "consult");
            if (o.status != 2) {
                throw fail("问诊未开始或已结束");
            }
            String type = r.s("msgType").equals("2") ? "2" : "1";
            list(o, "records").add(o("id", String.valueOf(s.next()), "created_at", String.valueOf(now()), "msg", r.need("msgText", "消息内容"),
                    "msg_avatar", u.avatar, "msg_translate", "", "msg_type", type, "msg_sender", "1"));
            r.msg = "发送成功";
            return null;
        });
        b.on("GET v2/evaluation/unification", r -> {
            JsonObject e = s.evaluations.get(r.s("type") + ":" + r.s("id"));
            return e != null ? e : o("id", "", "type", r.s("type"), "score", "0", "content", "", "create_at", "");
        });
        b.on("POST v2/evaluation/unification", r -> {
            User u = r.user();
            String type = r.s("type"), key = type + ":" + r.s("id");
            if (type.equals("3")) {
                Order o = s.order(u, r.s("id"), "consult");
                if (o.status != 3) {
                    throw fail("问诊完成后才能评价");
                }
                o.d.addProperty("is_review", "2");
            } else if (!type.equals("1") || chat(u, r.s("id")) == null) {
                throw fail("评价对象不存在");
            }
            if (s.evaluations.containsKey(key)) {
                throw fail("您已评价过");
            }
            s.evaluations.put(key, o("id", String.valueOf(s.next()), "type", type, "score", String.valueOf(score(r, "score")),
                    "content", r.s("content"), "create_at", String.valueOf(now())));
            r.msg = "评价成功";
            return null;
        });
        b.on("GET v2/doctor-reservation/evaluation", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "consult");
            JsonObject e = s.evaluations.get("reservation:" + o.id);
            return e != null ? e : o("doctor_service_score", "0", "doctor_profession_score", "0", "doctor_comment", "", "guide_satisfaction_score", "0",
                    "guide_profession_score", "0", "guide_timeliness_score", "0", "guide_comment", "", "doctor_id", str(o.d, "doctor_id"));
        });
        b.on("POST v2/doctor-reservation/evaluation", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "consult");
            if (o.status != 3) {
                throw fail("问诊完成后才能评价");
            }
            JsonObject e = o("doctor_id", str(o.d, "doctor_id"), "doctor_comment", r.s("doctor_comment"), "guide_comment", r.s("guide_comment"));
            for (String k : new String[]{"doctor_service_score", "doctor_profession_score", "guide_satisfaction_score", "guide_profession_score",
                "guide_timeliness_score"}) {
                e.addProperty(k, String.valueOf(score(r, k)));
            }
            s.evaluations.put("reservation:" + o.id, e);
            o.d.addProperty("is_review", "2");
            r.msg = "评价成功";
            return null;
        });
        b.on("GET v2/boardroom", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (Order o : s.ordersOf(r.user(), "consult")) {
                if (str(o.d, "products_type").equals("1") && (o.status == 2 || o.status == 3)) {
                    l.add(o("numbers", "consult" + o.id, "begin_times", str(o.d, "start_time"), "status", String.valueOf(o.status), "order_id", String.valueOf(o.id),
                            "order", o("id", String.valueOf(o.id), "order_number", o.number, "goods_name", str(o.d, "rel_doctor_name") + " 视频问诊")));
                }
            }
            return l;
        });

        // ---- VIP card ----
        b.on("GET v2/card/products", r -> s.vipCards);
        b.on("POST v2/card/new-orders", r -> {
            User u = r.user();
            JsonObject c = Catalogue.found(Store.byId(s.vipCards, r.s("product_id")), "会员卡");
            Order o = s.newOrder("vip", u);
            set(o.d, "name", str(c, "name"), "count", str(c, "count"), "sale_price", str(c, "sale_price"), "market_price", str(c, "market_price"),
                    "amount", str(c, "sale_price"), "amount_rel", str(c, "sale_price"), "card_products_id", str(c, "id"));
            r.msg = "下单成功";
            JsonObject j = view(o, "id", "order_number", "amount", "sale_price", "market_price", "count", "name", "card_products_id");
            set(j, "storeuser_id", "1", "card_id", str(c, "id"), "devicetype", r.s("devicetype"), "card_products_price_id", str(c, "id"),
                    "create_at", String.valueOf(o.created), "card_products_name", str(c, "name"), "order_count", "1", "user_id", String.valueOf(u.id),
                    "user_phone", u.phone);
            return j;
        });
        b.on("GET v2/card/orders", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (Order o : s.ordersOf(r.user(), "vip")) {
                if (o.status == 2 || o.status == 3) {
                    JsonObject j = view(o, "id", "order_number", "status", "name", "amount", "sale_price", "count");
                    set(j, "created_at", String.valueOf(o.created), "user_id", String.valueOf(o.user.id));
                    l.add(j);
                }
            }
            return page(r, l);
        });
        b.on("GET v2/card/service", r -> {
            User u = r.user();
            JsonObject chat = activeChat(u);
            r.msg = "获取成功";
            return chat == null ? o("status", 1, "tips", "1", "tips_msg", "", "count", s.cardCount(u), "group_id", "", "title", "", "end_time", 0)
                    : o("status", 2, "tips", "1", "tips_msg", "", "count", s.cardCount(u), "group_id", str(chat, "group_id"), "title", str(chat, "title"),
                    "end_time", chat.get("end_time").getAsLong());
        });
        b.on("POST v2/card/fee", r -> {
            User u = r.user();
            JsonObject chat = activeChat(u);
            if (chat == null) {
                if (s.cardCount(u) <= 0) {
                    throw fail("咨询次数不足，请先开通会员卡");
                }
                if (r.has("patient_symptoms_id")) {
                    Catalogue.found(Store.byId(u.symptoms, r.s("patient_symptoms_id")), "病情描述");
                }
                List<JsonObject> duty = Catalogue.doctors(s, d -> str(d, "products").matches("[12]"));
                JsonObject d = duty.get(u.vipChats.size() % duty.size());
                int id = s.next();
                chat = o("id", String.valueOf(id), "group_id", "vip-" + id, "title", "会员图文咨询", "end_time", now() + 1800, "status", "1",
                        "order_number", "VC" + Store.day(now(), "yyyyMMdd") + id, "doctor_id", str(d, "id"), "doctor", pick(d, "id", "avator", "name"),
                        "created_at", String.valueOf(now()), "patient_symptoms_id", r.s("patient_symptoms_id"));
                u.vipChats.add(0, chat);
                u.cardUsed++;
                r.msg = "咨询已开始";
            }
            return o("group_id", str(chat, "group_id"), "title", str(chat, "title"), "end_time", chat.get("end_time").getAsLong());
        });
        b.on("POST v2/card/finish-chat", r -> {
            Catalogue.found(chat(r.user(), r.s("group_id")), "咨询").addProperty("status", "2");
            r.msg = "咨询已结束";
            return null;
        });
        b.on("GET v2/card/expense", r -> {
            User u = r.user();
            activeChat(u);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : u.vipChats) {
                JsonObject j = pick(c, "id", "created_at", "doctor", "status", "order_number", "doctor_id");
                j.add("group", o("groupId", str(c, "group_id"), "id", str(c, "id"), "name", str(c, "title"), "order_number", str(c, "order_number")));
                l.add(j);
            }
            return page(r, l);
        });
        b.on("POST v2/card/exchange", r -> {
            User u = r.user();
            String card = s.vipCodes.remove(r.need("cdkey", "兑换码").toUpperCase());
            if (card == null) {
                throw fail("兑换码无效或已被使用");
            }
            String[] c = card.split("\\|");
            u.cardBonus += Integer.parseInt(c[1]);
            u.cardName = s.cardName(u).isEmpty() ? c[0] : u.cardName;
            r.msg = "兑换成功，已增加" + c[1] + "次咨询";
            return null;
        });

        // ---- DNA tests ----
        b.on("POST v2/gene-order/create", r -> {
            User u = r.user();
            JsonObject a = Catalogue.found(Store.byId(u.addresses, r.s("user_address_id")), "收货地址");
            JsonObject g = Catalogue.found(Store.byId(s.dna, r.s("gene_products_id")), "检测项目");
            int count = r.i("count");
            if (count < 1 || count > 10) {
                throw fail("购买数量为1-10份");
            }
            BigDecimal amount = dec(str(g, "cost")).multiply(BigDecimal.valueOf(count));
            JsonObject c = s.useCoupon(u, r.s("discount_id"), amount, "2");
            Order o = s.newOrder("dna", u);
            set(o.d, "gene_products_id", str(g, "id"), "gene_name", str(g, "name"), "gene_photo", str(g, "photo"), "gene_products_cost", str(g, "cost"),
                    "gene_company", str(g, "gene_company"), "count", String.valueOf(count), "refund_number", "", "is_review", "1",
                    "user_address_name", str(a, "name"), "user_address_phone", str(a, "phone"),
                    "user_address_address", str(a, "province") + str(a, "city") + str(a, "region") + str(a, "address"),
                    "store_address_name", str(g, "gene_company"), "store_address_phone", str(g, "lab_phone"), "store_address_address", str(g, "lab_address"));
            discount(o, amount, c);
            r.msg = "下单成功";
            return o("order_id", String.valueOf(o.id), "order_number", o.number, "amount_rel", str(o.d, "amount_rel"));
        });
        b.on("GET v2/gene-order/detail", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "dna");
            JsonObject j = view(o, DNA);
            for (String k : new String[]{"refund_number", "discount_id", "discount_fee", "discount_name", "user_address_phone", "user_address_name",
                "user_address_address", "store_address_address", "store_address_phone", "store_address_name", "is_review"}) {
                j.addProperty(k, str(o.d, k));
            }
            return j;
        });
        b.on("GET v2/gene-order/list", r -> listOf(s, r, "dna", o -> view(o, DNA)));
        b.on("POST v2/gene-order/cancle", r -> cancel(s, r, s.order(r.user(), r.s("order_id"), "dna")));
        b.on("GET v2/gene-order/list-barcode", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "dna");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : objects(list(o, "barcodes"))) {
                JsonObject j = c.deepCopy();
                j.add("report", Backend.json(o.status == 3 ? List.of("@/files/report-" + o.id + ".pdf") : List.of()));
                l.add(j);
            }
            return l;
        });
        b.on("POST v2/gene-order/enter-barcode", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "dna");
            if (o.status != 2) {
                throw fail("订单支付后才能录入样本编码");
            }
            String code = r.need("code", "样本编码").toUpperCase();
            if (!code.matches("[A-Z0-9]{6,20}")) {
                throw fail("样本编码为6-20位字母或数字");
            }
            JsonArray l = list(o, "barcodes");
            JsonObject c = r.has("code_id") ? Catalogue.found(Store.byId(objects(l), r.s("code_id")), "样本编码") : null;
            for (Order x : s.orders.values()) {
                for (JsonObject y : x.kind.equals("dna") ? objects(list(x, "barcodes")) : List.<JsonObject>of()) {
                    if (y != c && str(y, "code").equals(code)) {
                        throw fail("该样本编码已被使用");
                    }
                }
            }
            if (c == null) {
                if (l.size() >= num(o.d, "count")) {
                    throw fail("样本数量已达上限");
                }
                c = o("id", String.valueOf(s.next()), "gene_order_id", String.valueOf(o.id));
                l.add(c);
            }
            set(c, "code", code, "name", r.need("name", "受检人姓名"), "phone", Account.phone(r, "phone"));
            r.msg = "提交成功";
            return null;
        });

        // ---- insurance ----
        b.on("POST v2/insurance-order/create", r -> {
            User u = r.user();
            JsonObject i = Catalogue.found(Store.byId(s.insurance, r.s("insurance_id")), "保险产品");
            JsonObject cost = Catalogue.found(Store.byId(objects(i.getAsJsonArray("cost_list")), r.s("cost_id")), "保障方案");
            String name = r.need("insured_name", "被保险人姓名"), card = r.need("insured_id_card", "身份证号").toUpperCase();
            if (!card.matches("\\d{17}[\\dX]")) {
                throw fail("身份证号格式不正确");
            }
            try {
                LocalDate.parse(r.s("insured_birth"));
            } catch (Exception e) {
                throw fail("请填写正确的出生日期");
            }
            BigDecimal amount = dec(str(cost, "cost"));
            JsonObject c = s.useCoupon(u, r.s("discount_id"), amount, "2");
            Order o = s.newOrder("insurance", u);
            set(o.d, "insurance_products_name", str(i, "name"), "insurance_products_photo", str(i, "photo"), "insurance_company", str(i, "company"),
                    "insurance_products_tag", str(i, "tag"), "insurance_products_price_cost", str(cost, "cost"), "coverage_cost", str(cost, "coverage"),
                    "insured_name", name, "insured_id_card", card, "insured_birth", r.s("insured_birth"), "is_review", "1",
                    "policy_number", "P" + o.number, "clause_id", str(i, "clause_id"), "claim_id", str(i, "claim_id"), "notice_id", str(i, "notice_id"),
                    "insurance_products_phone", str(i, "phone"));
            discount(o, amount, c);
            r.msg = "下单成功";
            return o("order_id", String.valueOf(o.id), "order_number", o.number, "amount_rel", str(o.d, "amount_rel"));
        });
        b.on("GET v2/insurance-order/detail", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "insurance");
            JsonObject j = insurance(o);
            for (String k : new String[]{"discount_fee", "insured_name", "coverage_cost", "discount_id", "discount_name"}) {
                j.addProperty(k, str(o.d, k));
            }
            return j;
        });
        b.on("GET v2/insurance-order/list", r -> listOf(s, r, "insurance", Orders::insurance));
        b.on("POST v2/insurance-order/cancle", r -> cancel(s, r, s.order(r.user(), r.s("order_id"), "insurance")));
        b.on("GET v2/insurance-order/policy", r -> {
            Order o = s.order(r.user(), r.s("order_id"), "insurance");
            if (o.status != 3) {
                throw fail("保单生成中，请稍后查看");
            }
            JsonObject j = pick(o.d, "clause_id", "notice_id", "claim_id", "insurance_products_price_cost", "insurance_products_name", "insurance_company",
                    "insurance_products_phone", "insured_name", "coverage_cost");
            long start = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            set(j, "id", String.valueOf(o.id), "report_number", str(o.d, "policy_number"), "report", "@/files/policy-" + o.id + ".pdf",
                    "report_start_time", String.valueOf(start), "report_end_time", String.valueOf(start + 365L * 86400 - 1));
            return j;
        });

        // ---- payment: only the data the client SDKs need ----
        b.on("POST v2/order/wechatpay", r -> {
            Order o = payable(s, r);
            // The prepayid here is built locally from the clock and Backend.digits. WeChat Pay
            // issues real prepay ids only through its unified-order API, so the WeChat client can
            // accept the request's shape but cannot complete a payment with this id.
            Map<String, String> m = new TreeMap<>(Map.of("appid", "wx5f3c2a1b9d8e7f60", "partnerid", "1900000109",
                    "prepayid", "wx" + Store.day(now(), "ddHHmmss") + Backend.digits(10), "noncestr", Account.sha1(o.number + now()).substring(0, 32),
                    "timestamp", String.valueOf(now()), "package", "Sign=WXPay"));
            StringBuilder q = new StringBuilder();
            m.forEach((k, v) -> q.append(k).append('=').append(v).append('&'));
            m.put("sign", Backend.digest("MD5", q + "key=backend-wechat-key").toUpperCase());
            r.msg = "获取成功";
            return Backend.GSON.toJsonTree(m);
        });
        b.on("POST v2/order/aplipay", r -> {
            Order o = payable(s, r);
            JsonObject biz = o("out_trade_no", o.number, "total_amount", amount(o), "subject", subject(o), "product_code", "QUICK_MSECURITY_PAY");
            Map<String, String> m = new TreeMap<>(Map.of("app_id", "2021000000000000", "method", "alipay.trade.app.pay", "charset", "utf-8",
                    "sign_type", "RSA2", "timestamp", Store.day(now(), "yyyy-MM-dd HH:mm:ss"), "version", "1.0", "biz_content", biz.toString()));
            StringBuilder plain = new StringBuilder(), enc = new StringBuilder();
            m.forEach((k, v) -> {
                plain.append(plain.length() > 0 ? "&" : "").append(k).append('=').append(v);
                enc.append(enc.length() > 0 ? "&" : "").append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8));
            });
            // The RSA key pair is generated once per process and kept in a static field, so the
            // signature verifies only against this process's own public key. The Alipay client
            // checks the order string against the merchant public key registered with Alipay, so
            // it can parse this string but cannot pay with it.
            synchronized (Orders.class) {
                if (alipayKey == null) {
                    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                    g.initialize(2048);
                    alipayKey = g.generateKeyPair();
                }
            }
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(alipayKey.getPrivate());
            sig.update(plain.toString().getBytes(StandardCharsets.UTF_8));
            r.msg = "获取成功";
            return enc + "&sign=" + URLEncoder.encode(Base64.getEncoder().encodeToString(sig.sign()), StandardCharsets.UTF_8);
        });
        b.on("GET v2/user/order-pay-number", r -> {
            int pe = 0, video = 0;
            for (Order o : s.orders.values()) {
                pe += o.user == r.user() && o.kind.equals("pe") && o.status == 1 ? 1 : 0;
                video += o.user == r.user() && o.kind.equals("consult") && o.status == 1 ? 1 : 0;
            }
            return o("physical_num", String.valueOf(pe), "video_num", String.valueOf(video));
        });
    }

    /** Creates a PE order (status 1) for a bookable day, at most that many days ahead. */
    static Order pe(Store s, User u, JsonObject g, long day, int count, int days) {
        LocalDate d = java.time.Instant.ofEpochSecond(day).atZone(ZoneId.systemDefault()).toLocalDate();
        long t = d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        if (!d.isAfter(LocalDate.now()) || d.isAfter(LocalDate.now().plusDays(days)) || d.getDayOfWeek() == java.time.DayOfWeek.SUNDAY) {
            throw fail("该日期不可预约，请重新选择");
        }
        if (Catalogue.bookings(s, g, t) >= num(g, "quota")) {
            throw fail("该日期已约满，请选择其他日期");
        }
        Order o = s.newOrder("pe", u);
        int advance = num(g, "advance_payment");
        set(o.d, "goods_id", String.valueOf(num(g, "id")), "goods_name", str(g, "name"), "goods_cover", str(g, "cover"), "goods_url", str(g, "goods_url"),
                "goods_code", str(g, "goods_code"), "sale_price", str(g, "sale_price"), "reservation_date", String.valueOf(t),
                "advance_payment", money(advance), "final_payment", money(num(g, "final_payment")), "count", String.valueOf(count),
                "money_pay", money(advance > 0 ? BigDecimal.valueOf(advance) : dec(str(g, "sale_price"))),
                "hospital_name", str(g.getAsJsonObject("hospital"), "name"), "euid", str(g.getAsJsonObject("supplier"), "euid"));
        return o;
    }

    /** A day given as yyyy-MM-dd, or as epoch seconds or milliseconds; returns epoch seconds. */
    static long day(String v) {
        try {
            if (v.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
                String[] p = v.substring(0, 10).split("\\D");
                return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            }
            long n = (long) Double.parseDouble(v);
            return n > 100000000000L ? n / 1000 : n;
        } catch (RuntimeException e) {
            throw fail("日期格式不正确");
        }
    }

    static JsonObject peItem(Order o) {
        JsonObject j = o("order_id", String.valueOf(o.id), "order_number", o.number, "status", o.status, "status_text", PE_TEXT[o.status],
                "reservation_date", str(o.d, "reservation_date"), "agent", o("euid", str(o.d, "euid")));
        for (String k : new String[]{"goods_id", "goods_cover", "goods_name", "goods_url", "sale_price", "money_pay"}) {
            j.addProperty(k, str(o.d, k));
        }
        if (o.d.has("person")) {
            j.add("person", o.d.get("person"));
        }
        if (o.status == 5) {
            j.add("refund", o("status_text", "退款审核中", "reason", str(o.d, "refund_reason")));
        }
        return j;
    }

    /** The order's fields under the given names (id, order_number, status from the record; the rest from d). */
    static JsonObject view(Order o, String... keys) {
        JsonObject j = new JsonObject();
        for (String k : keys) {
            j.addProperty(k, k.equals("id") ? String.valueOf(o.id) : k.equals("order_number") ? o.number : k.equals("status") ? String.valueOf(o.status)
                    : k.equals("created_at") ? String.valueOf(o.created) : str(o.d, k));
        }
        return j;
    }

    static JsonObject insurance(Order o) {
        JsonObject j = view(o, INSURANCE);
        j.addProperty("report", o.status == 3 ? "@/files/policy-" + o.id + ".pdf" : "");
        return j;
    }

    static Object listOf(Store s, Req r, String kind, Function<Order, JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (Order o : s.ordersOf(r.user(), kind)) {
            if (r.s("status").isEmpty() || r.s("status").equals("0") || r.s("status").equals(String.valueOf(o.status))) {
                l.add(f.apply(o));
            }
        }
        return page(r, l);
    }

    static Object cancel(Store s, Req r, Order o) {
        if (o.status != 1) {
            throw fail("当前订单状态不可取消");
        }
        o.status = 4;
        s.releaseCoupon(o.user, o);
        r.msg = "订单已取消";
        return null;
    }

    /** Sets amount, discount and amount_rel (never below 0.01). */
    static void discount(Order o, BigDecimal amount, JsonObject coupon) {
        BigDecimal fee = coupon == null ? BigDecimal.ZERO : dec(str(coupon, "discount_fee"));
        set(o.d, "amount", money(amount), "discount_id", coupon == null ? "" : str(coupon, "id"), "discount_name", coupon == null ? "" : str(coupon, "title"),
                "discount_fee", money(fee), "amount_rel", money(amount.subtract(fee).max(new BigDecimal("0.01"))));
    }

    static Order payable(Store s, Req r) {
        // An empty type (DNA and insurance orders are given none) finds the order among all kinds.
        String kind = PAY_KIND.get(r.s("order_type"));
        if (kind == null && !r.s("order_type").isEmpty()) {
            throw fail("订单类型不正确");
        }
        Order o = s.order(r.user(), r.s("order_id"), kind);
        if (o.status != 1) {
            throw fail("订单已支付或已取消");
        }
        return o;
    }

    static String amount(Order o) {
        return o.kind.equals("pe") ? str(o.d, "money_pay") : str(o.d, "amount_rel");
    }

    static String subject(Order o) {
        switch (o.kind) {
            case "pe": return str(o.d, "goods_name");
            case "vip": return str(o.d, "name");
            case "dna": return str(o.d, "gene_name");
            case "insurance": return str(o.d, "insurance_products_name");
            default: return str(o.d, "rel_doctor_name") + " " + str(o.d, "rel_products_title");
        }
    }

    static JsonObject activeChat(User u) {
        JsonObject active = null;
        for (JsonObject c : u.vipChats) {
            if (str(c, "status").equals("1") && c.get("end_time").getAsLong() <= now()) {
                c.addProperty("status", "2");
            }
            active = active == null && str(c, "status").equals("1") ? c : active;
        }
        return active;
    }

    /** The user's VIP chat with this group id, or null. */
    static JsonObject chat(User u, String groupId) {
        for (JsonObject c : u.vipChats) {
            if (str(c, "group_id").equals(groupId)) {
                return c;
            }
        }
        return null;
    }

    static int score(Req r, String k) {
        int v = r.i(k);
        if (v < 1 || v > 5) {
            throw fail("请选择1-5星评分");
        }
        return v;
    }

    static JsonArray list(Order o, String key) {
        if (!o.d.has(key)) {
            o.d.add(key, new JsonArray());
        }
        return o.d.getAsJsonArray(key);
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    static JsonElement parse(String v) {
        try {
            return new JsonParser().parse(v);
        } catch (RuntimeException e) {
            throw fail("数据格式不正确");
        }
    }

    static void set(JsonObject j, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            j.add((String) kv[i], Backend.json(kv[i + 1]));
        }
    }

}
