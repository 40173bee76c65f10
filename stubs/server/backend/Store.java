/*
 * Part of the backend stand-in (see Backend.java): the catalogue, built from seed.json, and the mutable
 * state (users, tokens, codes, orders, favourites, comments, coupons, messages), all in memory.
 */
package backend;

import static backend.Backend.money;
import static backend.Backend.now;
import static backend.Backend.num;
import static backend.Backend.o;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {
    /** A registered user and everything kept for them. */
    public static final class User {
        public final int id;
        public String phone, password = "", nickname, avatar = "", sex = "2", birth = "", email = "";
        public String openid = "", unionid = "", rongToken, alias;
        /** Consultations granted by redeemed codes, and consultations used; paid card orders add the rest. */
        public int cardBonus, cardUsed;
        public String cardName = "";
        final Set<String> goodsLikes = new LinkedHashSet<>(), doctorLikes = new LinkedHashSet<>(),
                hospitalLikes = new LinkedHashSet<>(), articleCollects = new LinkedHashSet<>(), articleLikes = new LinkedHashSet<>();
        final List<JsonObject> addresses = new ArrayList<>(), persons = new ArrayList<>(), coupons = new ArrayList<>(),
                symptoms = new ArrayList<>(), messages = new ArrayList<>(), vipChats = new ArrayList<>();

        User(int id, String phone) {
            this.id = id;
            this.phone = phone;
            this.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            this.rongToken = "rong-" + id + "-" + Backend.digits(8);
            this.alias = "user_" + id;
        }
    }

    /** An order of any kind: "pe", "consult", "dna", "insurance" or "vip". */
    public static final class Order {
        public final int id;
        public final String kind, number;
        public final User user;
        public final long created = now();
        /**
         * 1 unpaid, 2 paid (unused), 3 done, 4 cancelled, 5 refund requested (PE). The server never sets 2
         * itself: payment is confirmed outside it, so a test sets status = 2 to mark an order paid.
         */
        public volatile int status = 1;
        /** The kind's own fields (goods snapshot, amounts, examinee...). */
        public final JsonObject d = new JsonObject();
        int notified;

        Order(int id, String kind, User user) {
            this.id = id;
            this.kind = kind;
            this.user = user;
            this.number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
        }
    }

    // ---- catalogue ----
    final JsonObject seed;
    final List<JsonObject> countries = new ArrayList<>(), cities = new ArrayList<>(), departments = new ArrayList<>(),
            hospitals = new ArrayList<>(), doctors = new ArrayList<>(), goods = new ArrayList<>(), articles = new ArrayList<>(),
            dna = new ArrayList<>(), insurance = new ArrayList<>(), vipCards = new ArrayList<>(), couponTemplates = new ArrayList<>();
    final JsonArray regions = new JsonArray(), categories = new JsonArray(), districts = new JsonArray();
    /** Web pages the catalogue links to: key -> {title, html}. */
    final Map<String, String[]> pages = new HashMap<>();
    final Map<String, String> couponCodes = new LinkedHashMap<>(), vipCodes = new LinkedHashMap<>();
    /** version, content, is_update ("2" forced) */
    String[] version;

    // ---- state ----
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<String, Object[]> accessTokens = new HashMap<>();
    final Map<String, User> freshTokens = new HashMap<>();
    final Map<String, String[]> captchas = new HashMap<>(), smsCodes = new HashMap<>();
    final Map<String, List<JsonObject>> comments = new HashMap<>();
    final Map<String, JsonObject> evaluations = new HashMap<>();
    /** Uploaded files, served at /uploads/<name>. */
    Path uploadDir;
    int seq = 1000;

    Store() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend/seed.json not on the class path", e);
        }
        JsonArray v = seed.getAsJsonArray("version");
        version = new String[]{v.get(0).getAsString(), v.get(1).getAsString(), v.get(2).getAsString()};
        build();
    }

    int next() {
        return ++seq;
    }

    static String img(int rgb) {
        return String.format("@/img/%06x.png", rgb & 0xffffff);
    }

    static String day(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    private static List<String> strings(JsonElement a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a.getAsJsonArray()) {
            l.add(e.getAsString());
        }
        return l;
    }

    private static JsonArray arr(JsonElement e) {
        return e.getAsJsonArray();
    }

    private void page(String key, String title, String html) {
        pages.put(key, new String[]{title, html});
    }

    /** Builds the catalogue from the templates in seed.json. */
    private void build() {
        long base = now() - 86400L * 60;
        int all = 1;
        districts.add(o("id", all, "name", "全部", "child", new JsonArray()));
        int cid = 2;
        for (JsonElement ce : seed.getAsJsonArray("countries")) {
            JsonObject c = o("id", cid, "title", arr(ce).get(0).getAsString(), "name", arr(ce).get(0).getAsString());
            countries.add(c);
            JsonArray subs = new JsonArray();
            subs.add(o("id", cid, "name", "全部"));
            int k = 1;
            for (String city : strings(arr(ce).get(1))) {
                JsonObject ci = o("id", cid * 100 + k++, "name", city, "country_id", cid, "country", str(c, "title"));
                cities.add(ci);
                subs.add(o("id", num(ci, "id"), "name", city));
            }
            districts.add(o("id", cid, "name", str(c, "title"), "child", subs));
            cid++;
        }
        int rid = 1;
        for (Map.Entry<String, JsonElement> p : seed.getAsJsonObject("regions").entrySet()) {
            JsonArray citiesOf = new JsonArray();
            int pid = rid++;
            for (Map.Entry<String, JsonElement> c : p.getValue().getAsJsonObject().entrySet()) {
                int ctid = rid++;
                JsonArray areas = new JsonArray();
                for (String a : strings(c.getValue())) {
                    areas.add(o("id", String.valueOf(rid++), "name", a, "pid", String.valueOf(ctid)));
                }
                citiesOf.add(o("id", String.valueOf(ctid), "name", c.getKey(), "pid", String.valueOf(pid), "chinas", areas));
            }
            regions.add(o("id", String.valueOf(pid), "name", p.getKey(), "pid", "0", "chinas", citiesOf));
        }
        int did = 1;
        List<JsonObject> leafDepartments = new ArrayList<>();
        for (JsonElement de : seed.getAsJsonArray("departments")) {
            int pid = did++;
            departments.add(o("id", String.valueOf(pid), "parent_id", "0", "title", arr(de).get(0).getAsString(),
                    "hot", arr(de).get(1).getAsString(), "icon", img(0x3d8fd1 + pid * 0x101010)));
            int k = 1;
            for (JsonElement ch : arr(arr(de).get(2))) {
                JsonObject d = o("id", String.valueOf(pid * 100 + k++), "parent_id", String.valueOf(pid), "title", arr(ch).get(0).getAsString(),
                        "hot", arr(ch).get(1).getAsString(), "icon", img(0x52b7a0 + k * 0x0a0a0a));
                departments.add(d);
                leafDepartments.add(d);
            }
        }
        int hid = 1;
        for (JsonElement he : seed.getAsJsonArray("hospitals")) {
            List<String> h = strings(he);
            JsonObject city = cityByName(h.get(1));
            int id = hid++;
            JsonObject j = o("id", String.valueOf(id), "name", h.get(0), "region", h.get(1), "city_id", num(city, "id"),
                    "country", str(city, "country"), "country_id", num(city, "country_id"), "address", h.get(2), "keyword", h.get(3),
                    "tel", h.get(4), "consulting_hours", h.get(5), "brief", h.get(6), "hot", id <= 5 ? "1" : "0",
                    "content", "<p>" + h.get(6) + "</p><p>特色科室：" + h.get(3).replace(",", "、") + "</p><p>地址：" + h.get(2) + "</p>",
                    "main_picture", img(0x6f9fd8 - id * 0x030303), "little_picture", img(0x9fc3e8 - id * 0x030303),
                    "euid", "hospital-" + id, "group_id", "hg" + id, "status", "1", "admin_id", "1", "created_id", "1",
                    "updated_id", "1", "created_at", String.valueOf(base), "updated_at", String.valueOf(base));
            hospitals.add(j);
        }
        List<String> names = List.of(seed.get("doctorNames").getAsString().split(","));
        List<String> titles = strings(seed.get("jobTitles")), tags = strings(seed.get("doctorTags"));
        JsonObject expertise = seed.getAsJsonObject("expertise");
        String[] products = {"2", "1", "3", "2", "0", "1"};
        for (int i = 0; i < names.size(); i++) {
            JsonObject h = hospitals.get(i % hospitals.size()), dep = leafDepartments.get(i % leafDepartments.size());
            String prod = products[i % products.length], depName = str(dep, "title");
            int cost = prod.equals("0") ? 0 : 300 + (i % 5) * 100;
            JsonObject d = o("id", String.valueOf(i + 1), "name", names.get(i), "avator", img(0xe0a070 + i * 0x020305),
                    "hospital", str(h, "name"), "hospital_id", str(h, "id"), "country", str(h, "country"), "country_id", num(h, "country_id"),
                    "job_title", titles.get(i % titles.size()), "doctor_department_name", depName, "department_id", str(dep, "id"),
                    "department_parent", str(dep, "parent_id"), "expertise", str(expertise, depName),
                    "number", String.valueOf(i % 4 == 3 ? i % 7 : 20 + i * 13 % 180), "cost", money(cost),
                    "tag", tags.get(i % tags.size()) + "," + tags.get((i + 2) % tags.size()), "products", prod,
                    "score", 4.0 + (i * 7 % 10) / 10.0, "is_free", prod.equals("3") && i % 4 == 0 ? "0" : "1",
                    "profile", names.get(i) + "，" + str(h, "name") + depName + titles.get(i % titles.size()) + "，从事临床工作" + (12 + i % 20) + "年。",
                    "research", "长期从事" + str(expertise, depName) + "的临床研究。",
                    "tips", "预约成功后，医生将在约定时间内接诊，请提前准备好病历资料。",
                    "translate", i % 3 == 2 ? "0" : "1", "translate_cost", money(100 + (i % 3) * 50), "euid", "doctor-" + (i + 1));
            doctors.add(d);
        }
        List<JsonObject> subCats = new ArrayList<>();
        categories.add(o("id", 1, "name", "全部", "child", new JsonArray()));
        int cat = 2;
        for (JsonElement ce : seed.getAsJsonArray("categories")) {
            JsonArray subs = new JsonArray();
            subs.add(o("id", cat, "name", "全部"));
            int k = 1;
            for (String s : strings(arr(ce).get(1))) {
                JsonObject sc = o("id", cat * 10 + k++, "name", s);
                subs.add(sc);
                subCats.add(sc);
            }
            categories.add(o("id", cat, "name", arr(ce).get(0).getAsString(), "child", subs));
            cat++;
        }
        List<String> suppliers = strings(seed.get("suppliers"));
        String tips = seed.get("peTips").getAsString();
        int gid = 1;
        for (int k = 0; k < 4; k++) {
            int t = 0;
            for (JsonElement ge : seed.getAsJsonArray("goods")) {
                JsonArray g = arr(ge);
                JsonObject h = hospitals.get((t + k * 4) % hospitals.size()), sc = subCats.get(g.get(1).getAsInt());
                int id = gid++, price = (int) Math.round(g.get(2).getAsInt() * (1 + 0.1 * k) / 10) * 10, advance = price / 500 * 100;
                int sup = (t + k) % suppliers.size() + 1;
                String name = str(h, "region") + "·" + g.get(0).getAsString(), url = "@/site/page?k=goods-" + id;
                JsonObject country = o("id", String.valueOf(num(h, "country_id")), "name", str(h, "country"));
                JsonObject city = o("id", String.valueOf(num(h, "city_id")), "name", str(h, "region"));
                JsonArray tagList = new JsonArray(), photos = new JsonArray(), dist = new JsonArray();
                List<String> points = List.of(g.get(3).getAsString().split(","));
                for (int i = 0; i < 2; i++) {
                    tagList.add(o("id", String.valueOf(i + 1), "name", points.get(i)));
                }
                for (int i = 0; i < 3; i++) {
                    photos.add(img(0x4aa3df + t * 0x101008 + i * 0x202020));
                }
                dist.add(country);
                dist.add(city);
                StringBuilder items = new StringBuilder("<h3>检查项目</h3><ul>");
                for (String item : g.get(4).getAsString().split(",")) {
                    items.append("<li>").append(item).append("</li>");
                }
                items.append("</ul>");
                JsonObject j = o("id", id, "name", name, "cover", img(0x4aa3df + t * 0x101008), "photo", img(0x4aa3df + t * 0x101008),
                        "sale_price", money(price), "market_price", money(price * 1.3), "advance_payment", advance,
                        "final_payment", price - advance, "recommend", k == 0 ? 1 : 0, "tags", tagList, "selling_point", g.get(3).getAsString(),
                        "supplier", o("id", String.valueOf(sup), "name", suppliers.get(sup - 1), "euid", "agent-" + sup, "group_id", "sg" + sup),
                        "hospital", o("id", str(h, "id"), "name", str(h, "name")), "county", country, "region", city, "districts", dist,
                        "share", o("title", name, "description", g.get(3).getAsString(), "imageUrl", img(0x4aa3df + t * 0x101008), "link", url),
                        "goods_url", url, "goods_code", String.format("PE%04d", id), "photos", photos, "cat", num(sc, "id"),
                        "details", items.toString(),
                        "cost", "<h3>费用说明</h3><p>套餐价 ¥" + money(price) + "，含检查费、报告翻译及中文陪同；预约时支付订金 ¥" + money(advance) + "，余款到院支付。</p>",
                        "notice", String.format(tips, name, str(h, "address")),
                        "route", "<h3>到院路线</h3><p>" + str(h, "name") + "，" + str(h, "address") + "。可预约专车接送，陪同人员将在酒店大堂等候。</p>",
                        "policy", "<h3>退改政策</h3><p>体检日前3个工作日可免费改期或取消并退还订金；3个工作日内取消将扣除订金。</p>",
                        "quota", 3);
                goods.add(j);
                page("goods-" + id, name, str(j, "details") + str(j, "cost") + str(j, "route"));
                t++;
            }
        }
        int aid = 1;
        for (JsonElement ae : seed.getAsJsonArray("articles")) {
            List<String> a = strings(ae);
            int id = aid++;
            articles.add(o("id", String.valueOf(id), "title", a.get(0), "abstract", a.get(1), "photo", img(0x88c057 + id * 0x050305),
                    "created_at", String.valueOf(now() - 86400L * 3 * id), "likes", 5 + id * 7 % 40,
                    "details", "@/site/page?k=article-" + id, "keywords", new JsonArray()));
            page("article-" + id, a.get(0), "<p>" + a.get(1) + "</p><p>本文由平台医学编辑整理，内容仅供健康科普参考，具体诊疗请遵医嘱。</p>");
        }
        List<String> lab = strings(seed.get("geneLab"));
        int nid = 1;
        for (JsonElement ne : seed.getAsJsonArray("dna")) {
            int id = nid++;
            String name = arr(ne).get(0).getAsString();
            dna.add(o("id", String.valueOf(id), "name", name, "cost", money(arr(ne).get(1).getAsInt()), "photo", img(0x9b7fd4 + id * 0x040302),
                    "created_at", String.valueOf(base + id * 3600), "desc", "@/site/page?k=gene-" + id, "euid", "gene-service",
                    "main_products_id", "6", "gene_company", lab.get(0), "lab_phone", lab.get(1), "lab_address", lab.get(2)));
            page("gene-" + id, name, "<p>检测方式：唾液采样，居家完成，寄回实验室后约15个工作日出具报告。</p><p>检测机构：" + lab.get(0) + "</p>");
        }
        int iid = 1;
        String[] tiers = {"基础版", "升级版", "尊享版"};
        int[] cover = {50, 100, 200};
        double[] factor = {1, 1.8, 3};
        for (JsonElement ie : seed.getAsJsonArray("insurance")) {
            List<String> in = strings(ie);
            int id = iid++, cost = Integer.parseInt(in.get(3));
            JsonArray costs = new JsonArray();
            for (int k = 0; k < 3; k++) {
                costs.add(o("id", String.valueOf(id * 10 + k), "insurance_products_id", String.valueOf(id), "cost", money(Math.round(cost * factor[k])),
                        "desc", tiers[k] + " 保额" + cover[k] + "万元", "coverage", money(cover[k] * 10000)));
            }
            String p = "@/site/page?k=ins-" + id + "-";
            insurance.add(o("id", String.valueOf(id), "name", in.get(0), "company", in.get(1), "tag", in.get(2), "cost", money(cost),
                    "photo", img(0xe57373 - id * 0x030201), "created_at", String.valueOf(base + id * 3600), "desc", p + "desc",
                    "clause_id", p + "clause", "claim_id", p + "claim", "notice_id", p + "notice", "euid", "insurance-service",
                    "main_products_id", "5", "cost_list", costs, "phone", "400-800-" + String.format("%04d", 1000 + id)));
            page("ins-" + id + "-desc", in.get(0), "<p>" + in.get(0) + "由" + in.get(1) + "承保。保障特色：" + in.get(2).replace(",", "、") + "。</p>");
            page("ins-" + id + "-clause", in.get(0) + "保险条款", "<p>第一条 本合同由保险单、投保单及本条款构成。</p><p>第二条 被保险人在保险期间内因意外或疾病接受治疗，保险人按约定给付保险金。</p>");
            page("ins-" + id + "-claim", "理赔须知", "<p>出险后请于48小时内拨打客服电话报案，并准备病历、发票及身份证明。</p>");
            page("ins-" + id + "-notice", "投保须知", "<p>投保年龄为出生满28天至65周岁，投保前请如实告知健康状况。</p>");
        }
        for (JsonElement ve : seed.getAsJsonArray("vipCards")) {
            JsonArray c = arr(ve);
            String id = String.valueOf(vipCards.size() + 1);
            vipCards.add(o("id", id, "name", c.get(0).getAsString(), "count", c.get(1).getAsString(), "sale_price", money(c.get(2).getAsInt()),
                    "market_price", money(c.get(3).getAsInt()), "status", "1", "storeuser_id", "1", "card_products_id", id,
                    "created_at", String.valueOf(base)));
        }
        JsonObject confine = seed.getAsJsonObject("confine");
        for (JsonElement te : seed.getAsJsonArray("coupons")) {
            JsonArray c = arr(te);
            String id = String.valueOf(couponTemplates.size() + 1), use = c.get(3).getAsString();
            couponTemplates.add(o("id", id, "title", c.get(0).getAsString(), "discount_fee", money(c.get(1).getAsInt()),
                    "minimum_amount", money(c.get(2).getAsInt()), "use_confine", use, "use_confine_title", str(confine, use),
                    "end_use_date", day(now() + 86400L * c.get(4).getAsInt(), "yyyy-MM-dd HH:mm:ss"), "receive", c.get(5).getAsBoolean(),
                    "desc", c.get(6).getAsString(), "status", "1", "coupon_management_id", id));
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("couponCodes").entrySet()) {
            for (int i = 1; i <= 20; i++) {
                couponCodes.put(String.format("%s%02d", e.getKey(), i), e.getValue().getAsString());
            }
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("vipCodes").entrySet()) {
            for (int i = 1; i <= 20; i++) {
                vipCodes.put(String.format("%s%02d", e.getKey(), i), arr(e.getValue()).get(0).getAsString() + "|" + arr(e.getValue()).get(1).getAsString());
            }
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("agreements").entrySet()) {
            page("agreement-" + e.getKey(), arr(e.getValue()).get(0).getAsString(), "<p>" + arr(e.getValue()).get(1).getAsString() + "</p>");
        }
    }

    JsonObject cityByName(String name) {
        for (JsonObject c : cities) {
            if (str(c, "name").equals(name)) {
                return c;
            }
        }
        throw new IllegalStateException("no city " + name);
    }

    static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject j : list) {
            if (str(j, "id").equals(id.trim())) {
                return j;
            }
        }
        return null;
    }

    JsonObject goodsById(String id) {
        return byId(goods, String.valueOf(Backend.toInt(id)));
    }

    // ---- users and tokens ----

    User userByToken(String token) {
        Object[] t = accessTokens.get(token);
        return t == null || (Long) t[1] < now() ? null : (User) t[0];
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String phone) {
        User u = new User(next(), phone);
        users.put(u.id, u);
        message(u, "欢迎加入", "感谢注册！您可以在这里预约海外体检、咨询名医，有问题请随时联系客服。", "2", "0", "");
        return u;
    }

    /** Issues an access token (12 hours) and a fresh token, and returns the full user for UserRep.data. */
    JsonObject login(User u, String fresh) {
        String access = java.util.UUID.randomUUID().toString().replace("-", "");
        long exp = now() + 12 * 3600;
        accessTokens.put(access, new Object[]{u, exp});
        if (fresh == null) {
            fresh = java.util.UUID.randomUUID().toString().replace("-", "");
            freshTokens.put(fresh, u);
        }
        return o("user_id", String.valueOf(u.id), "username", u.phone, "email", u.email, "nickname", u.nickname,
                "avatar", u.avatar, "birth", u.birth, "sex", u.sex, "access_token", access, "access_token_expire", String.valueOf(exp),
                "fresh_token", fresh, "fresh_token_expire", String.valueOf(now() + 30L * 86400), "rong_token", u.rongToken,
                "alias", u.alias, "is_bind_wx", u.unionid.isEmpty() && u.openid.isEmpty() ? "0" : "1",
                "card_info", o("count", String.valueOf(cardCount(u)), "name", cardName(u)));
    }

    // ---- VIP card credits ----

    int cardCount(User u) {
        int n = u.cardBonus - u.cardUsed;
        for (Order o : orders.values()) {
            if (o.user == u && o.kind.equals("vip") && o.status >= 2 && o.status != 4) {
                n += num(o.d, "count");
            }
        }
        return n;
    }

    String cardName(User u) {
        String name = u.cardName;
        for (Order o : orders.values()) {
            if (o.user == u && o.kind.equals("vip") && o.status >= 2 && o.status != 4) {
                name = str(o.d, "name");
            }
        }
        return name;
    }

    // ---- orders and messages ----

    Order newOrder(String kind, User u) {
        Order o = new Order(next(), kind, u);
        orders.put(o.id, o);
        return o;
    }

    /** The user's order of this kind (any kind if null), or errCode "1". */
    Order order(User u, String id, String kind) {
        Order o = orders.get(Backend.toInt(id));
        if (o == null || o.user != u || kind != null && !o.kind.equals(kind)) {
            throw Backend.fail("订单不存在");
        }
        return o;
    }

    List<Order> ordersOf(User u, String kind) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.user == u && o.kind.equals(kind)) {
                l.add(0, o);
            }
        }
        return l;
    }

    void message(User u, String title, String text, String type, String category, String orderId) {
        u.messages.add(0, o("id", String.valueOf(next()), "title", title, "message", text, "type", type, "category_id", category,
                "order_id", orderId, "created_at", String.valueOf(now()), "is_read", "1"));
    }

    private static final Map<String, String> CATEGORY = Map.of("pe", "1", "consult", "4", "insurance", "5", "dna", "6");
    private static final String[] STATE_TEXT = {"", "已提交，请尽快完成支付", "已支付成功", "已完成", "已取消", "已申请退款"};

    /** Adds a message for each order whose state changed since the last one, however it changed. */
    void syncMessages(User u) {
        for (Order o : orders.values()) {
            String cat = CATEGORY.get(o.kind);
            if (o.user == u && cat != null && o.status != o.notified && o.status < STATE_TEXT.length) {
                o.notified = o.status;
                message(u, "订单状态更新", "您的订单" + o.number + STATE_TEXT[o.status], "1", cat, String.valueOf(o.id));
            }
        }
    }

    // ---- coupons ----

    /** Marks the user's coupon used for an order of this amount and confine, returning it; null for no coupon. */
    JsonObject useCoupon(User u, String id, java.math.BigDecimal amount, String confine) {
        if (id.isEmpty() || id.equals("0")) {
            return null;
        }
        JsonObject c = byId(u.coupons, id);
        if (c == null || !couponState(c).equals("1") || amount.compareTo(Backend.dec(str(c, "minimum_amount"))) < 0
                || !(str(c, "use_confine").equals("1") || str(c, "use_confine").equals(confine))) {
            throw Backend.fail("优惠券不可用");
        }
        c.addProperty("status", "2");
        return c;
    }

    void releaseCoupon(User u, Order o) {
        JsonObject c = byId(u.coupons, str(o.d, "discount_id"));
        if (c != null) {
            c.addProperty("status", "1");
        }
    }

    /** "1" unused, "2" used, "3" expired. */
    static String couponState(JsonObject c) {
        if (str(c, "status").equals("2")) {
            return "2";
        }
        return str(c, "end_use_date").compareTo(day(now(), "yyyy-MM-dd HH:mm:ss")) < 0 ? "3" : "1";
    }
}
