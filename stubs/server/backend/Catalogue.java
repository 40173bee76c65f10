/*
 * Part of the backend stand-in (see Backend.java): catalogue reads with their filters and paging (doctors,
 * departments, countries, hospitals, PE goods in the v2 and v3 shapes, book dates, articles, DNA tests,
 * insurance, search, home), and the favourites, likes and comments on them.
 */
package backend;

import static backend.Backend.fail;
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

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

final class Catalogue {
    static final String[] DOCTOR = {"id", "name", "avator", "hospital", "country", "job_title", "doctor_department_name", "expertise",
        "number", "cost", "tag", "products", "score"};
    static final String[] HOSPITAL = {"id", "name", "country", "keyword", "address", "main_picture", "tel", "consulting_hours"};
    static final String[] PE = {"id", "name", "cover", "sale_price", "recommend", "tags", "supplier", "hospital", "county", "region",
        "districts", "market_price", "selling_point", "share"};
    static final String[] ARTICLE = {"id", "title", "abstract", "photo", "created_at"};
    static final String[] COMMENT = {"comment_pid", "id", "from_uid", "from_nickname", "from_phone", "from_avatar", "to_uid", "to_nickname",
        "to_avatar", "comment", "created_at", "article_id"};
    static final int[] HOURS = {9, 10, 11, 14, 15, 16, 20};

    static void register(Backend b) {
        Store s = b.store;

        // home and search
        b.on("GET v2/home/hot-products", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject g : s.goods) {
                if (num(g, "recommend") == 1) {
                    l.add(o("photo", str(g, "cover"), "product_id", str(g, "id"), "type", "1"));
                }
            }
            return l;
        });
        b.on("GET v2/banner", r -> List.of(
                o("id", "1", "photo", Store.img(0x5c9ded), "channel", "1", "channel_id", "", "url", ""),
                o("id", "2", "photo", Store.img(0x6cc28f), "channel", "2", "channel_id", "1", "url", "@/site/page?k=article-1"),
                o("id", "3", "photo", Store.img(0xf0a35e), "channel", "2", "channel_id", "3", "url", "@/site/page?k=article-3")));
        b.on("GET v2/search/hot-keyword", r -> {
            List<JsonObject> l = new ArrayList<>();
            JsonElement words = s.seed.getAsJsonObject("hotKeywords").get(r.s("type"));
            for (JsonElement w : words == null ? new JsonArray() : words.getAsJsonArray()) {
                l.add(o("content", w.getAsString()));
            }
            return l;
        });
        b.on("GET v2/search/index", r -> {
            String k = r.need("keyword", "搜索内容");
            List<JsonObject> goods = new ArrayList<>(), doctors = new ArrayList<>(), hospitals = new ArrayList<>();
            for (JsonObject g : s.goods) {
                if (has(g, k, "name", "selling_point") || str(g.getAsJsonObject("hospital"), "name").contains(k)) {
                    goods.add(v2Goods(g));
                }
            }
            for (JsonObject d : s.doctors) {
                if (has(d, k, "name", "hospital", "doctor_department_name", "expertise", "country")) {
                    doctors.add(doctor(s, d));
                }
            }
            for (JsonObject h : s.hospitals) {
                if (has(h, k, "name", "keyword", "country", "region")) {
                    hospitals.add(pick(h, HOSPITAL));
                }
            }
            r.msg = "搜索成功";
            return o("goods", goods, "doctor", doctors, "hospital", hospitals);
        });
        b.on("GET v2/region", r -> s.regions);

        // doctors
        b.on("GET v2/doctor/index", r -> {
            String country = r.s("country"), dep = r.s("department_id"), type = r.s("type"), k = r.s("keyword"), hos = r.s("hospital_id");
            return page(r, doctors(s, d -> (country.isEmpty() || country.equals("0") || str(d, "country_id").equals(country))
                    && (dep.isEmpty() || dep.equals("0") || str(d, "department_id").equals(dep) || str(d, "department_parent").equals(dep))
                    && (!type.equals("2") || str(d, "products").matches("[23]")) && (!type.equals("3") || str(d, "products").equals("0"))
                    && (hos.isEmpty() || hos.equals("0") || str(d, "hospital_id").equals(hos))
                    && (k.isEmpty() || has(d, k, "name", "hospital", "doctor_department_name", "expertise"))));
        });
        b.on("GET v2/doctor/detail", r -> {
            JsonObject d = found(Store.byId(s.doctors, r.s("id")), "医生");
            JsonObject j = doctor(s, d);
            for (String k : new String[]{"profile", "research", "tips", "is_free", "euid"}) {
                j.add(k, d.get(k));
            }
            j.addProperty("is_collection", r.user != null && r.user.doctorLikes.contains(str(d, "id")) ? "2" : "1");
            return j;
        });
        b.on("POST v2/doctor/collection", r -> toggle(r, r.user().doctorLikes, found(Store.byId(s.doctors, r.s("doctor_id")), "医生")));
        b.on("GET v2/doctor/collection-list", r -> page(r, doctors(s, liked(r.user().doctorLikes))));
        b.on("GET v2/doctor/service-products", r -> {
            JsonObject d = found(Store.byId(s.doctors, r.s("doctor_id")), "医生");
            String p = str(d, "products"), id = str(d, "id");
            return o("text", o("id", id + "2", "main_products_id", "2", "type", "2", "doctor_id", id, "name", "图文咨询", "cost", str(d, "cost"),
                    "translate", str(d, "translate"), "status", p.matches("[12]") ? "2" : "1"),
                    "video", o("id", id + "1", "main_products_id", "1", "type", "1", "doctor_id", id, "name", "视频问诊", "cost", str(d, "cost"),
                    "translate", str(d, "translate"), "status", p.matches("[23]") ? "2" : "1"));
        });
        b.on("GET v2/doctor/translate", r -> {
            JsonObject d = found(Store.byId(s.doctors, r.s("doctor_id")), "医生");
            return o("id", translateId(d), "cost", str(d, "translate_cost"), "status", str(d, "translate").equals("1") ? "1" : "2",
                    "type", r.s("type"), "country", str(d, "country"));
        });
        b.on("GET v2/doctor/guide-time", r -> {
            JsonObject d = found(Store.byId(s.doctors, r.s("doctor_id")), "医生");
            List<JsonObject> days = new ArrayList<>();
            for (int i = 1; i <= 7; i++) {
                String day = LocalDate.now().plusDays(i).toString();
                List<String> free = new ArrayList<>();
                for (int h : HOURS) {
                    if (!booked(s, str(d, "id"), day, String.valueOf(h))) {
                        free.add(String.valueOf(h));
                    }
                }
                if (!free.isEmpty()) {
                    days.add(o("day", day, "time", free));
                }
            }
            return days;
        });
        b.on("GET v2/doctor-department/list", r -> s.departments);
        b.on("GET v2/doctor-department/hot", r -> departments(s, true, null));
        b.on("GET v2/doctor-department/index", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : departments(s, false, "0")) {
                JsonObject j = p.deepCopy();
                j.add("child", Backend.json(departments(s, false, str(p, "id"))));
                list.add(j);
            }
            return o("hot", departments(s, true, null), "list", list);
        });
        b.on("GET v2/district/index", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : s.countries) {
                l.add(o("id", str(c, "id"), "title", str(c, "title")));
            }
            return l;
        });

        // hospitals
        b.on("GET v2/hospital/index", r -> {
            String dist = r.s("district_id"), k = r.s("keyword");
            return page(r, hospitals(s, h -> (dist.isEmpty() || dist.equals("0") || str(h, "country_id").equals(dist) || str(h, "city_id").equals(dist))
                    && (k.isEmpty() || has(h, k, "name", "keyword", "address", "country", "region"))));
        });
        b.on("GET v2/hospital/detail", r -> {
            JsonObject j = found(Store.byId(s.hospitals, r.s("id")), "医院").deepCopy();
            j.addProperty("is_collection", r.user != null && r.user.hospitalLikes.contains(str(j, "id")) ? "2" : "1");
            return j;
        });
        b.on("POST v2/hospital/collection", r -> toggle(r, r.user().hospitalLikes, found(Store.byId(s.hospitals, r.s("hospital_id")), "医院")));
        b.on("GET v2/hospital/collection-list", r -> page(r, hospitals(s, liked(r.user().hospitalLikes))));
        b.on("GET v2/hospital/hot", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject h : s.hospitals) {
                if (str(h, "hot").equals("1")) {
                    l.add(pick(h, "id", "name", "country", "address", "keyword", "main_picture", "brief"));
                }
            }
            return l;
        });

        // PE goods, v3 and v2
        b.on("GET v3/check-category/list", r -> s.categories);
        b.on("GET v3/district/index", r -> s.districts);
        b.on("GET v3/check-goods/search", r -> {
            int cat = r.i("category_id"), hos = r.i("hospital_id"), dist = r.i("district_id");
            boolean rec = r.i("is_recommend") == 1;
            String k = r.s("keyword");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject g : goods(s, cat, hos, dist, k)) {
                if (!rec || num(g, "recommend") == 1) {
                    l.add(pick(g, PE));
                }
            }
            return page(r, l);
        });
        b.on("GET v3/check-goods/detail", r -> {
            JsonObject g = found(s.goodsById(r.s("id")), "体检套餐");
            JsonObject j = pick(g, "id", "name", "cover", "sale_price", "advance_payment", "final_payment", "tags", "county", "region",
                    "districts", "hospital", "details", "cost", "notice", "route", "policy", "goods_url", "share", "recommend", "goods_code", "photos");
            j.add("store", g.get("supplier"));
            j.addProperty("market_price", Backend.dec(str(g, "market_price")));
            j.addProperty("like", r.user != null && r.user.goodsLikes.contains(str(g, "id")) ? 1 : 0);
            return j;
        });
        b.on("GET v3/check-date/list", r -> {
            JsonObject g = found(s.goodsById(r.s("goods_id")), "体检套餐");
            List<JsonObject> l = new ArrayList<>();
            for (int i = 1; i <= 30; i++) {
                LocalDate d = LocalDate.now().plusDays(i);
                long t = d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                int status = d.getDayOfWeek() == DayOfWeek.SUNDAY ? 0 : bookings(s, g, t) >= num(g, "quota") ? 2 : 1;
                l.add(o("datetime", t, "status", status));
            }
            return l;
        });
        b.on("GET v3/info/confirm", r -> o("content", s.seed.get("buyNotice").getAsString()));
        b.on("GET v3/info/tips", r -> {
            JsonObject g = found(s.goodsById(r.s("id")), "体检套餐");
            return o("content", str(g, "notice").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
        });
        b.on("POST v2/good/collection", r -> {
            JsonObject g = found(s.goodsById(r.s("goods_id")), "商品");
            return toggle(r, r.user().goodsLikes, g);
        });
        b.on("GET v2/users-like/goods", r -> {
            List<String> ids = new ArrayList<>(r.user().goodsLikes);
            Collections.reverse(ids);
            List<JsonObject> l = new ArrayList<>();
            for (String id : ids) {
                JsonObject g = s.goodsById(id), j = v2Goods(g);
                j.addProperty("district_id", str(g.getAsJsonObject("region"), "id"));
                j.addProperty("category_id", str(g, "cat"));
                j.addProperty("storeuser_id", str(g.getAsJsonObject("supplier"), "id"));
                l.add(j);
            }
            return page(r, l);
        });
        b.on("GET v2/good/search", r -> {
            // v2 categories: 1 health checks (all goods), 2 medical and 3 aesthetic, served from the v3 categories 3 and 4
            int cat = r.i("category_child_id") > 0 ? r.i("category_child_id") : r.i("category") >= 2 ? r.i("category") + 1 : 0;
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject g : goods(s, cat, r.i("hospital_id"), r.i("country"), r.s("name"))) {
                l.add(v2Goods(g));
            }
            return page(r, l);
        });
        b.on("GET v2/good/index", r -> {
            JsonObject j = new JsonObject();
            String[] keys = {"tijian_goods", "yiliao_goods", "yimei_goods"};
            for (int c = 0; c < 3; c++) {
                JsonArray a = new JsonArray();
                for (JsonObject g : goods(s, c == 0 ? 0 : c + 2, 0, 0, "")) {
                    if (a.size() < 6) {
                        JsonObject v = v2Goods(g);
                        v.remove("selling_point");
                        v.remove("store_user_name");
                        a.add(v);
                    }
                }
                j.add(keys[c], a);
            }
            return j;
        });
        b.on("GET v2/good/detail", r -> {
            JsonObject g = found(s.goodsById(r.s("id")), "商品"), j = v2Goods(g);
            String url = str(g, "goods_url");
            for (String k : new String[]{"details", "cost", "notice", "route"}) {
                j.addProperty(k, url);
            }
            j.add("photos", g.get("photos"));
            j.addProperty("is_like", r.user != null && r.user.goodsLikes.contains(str(g, "id")) ? "1" : "0");
            j.addProperty("euid", str(g.getAsJsonObject("supplier"), "euid"));
            j.addProperty("category_id", str(g, "cat"));
            j.addProperty("advance_payment", Backend.money(num(g, "advance_payment")));
            j.addProperty("final_payment", Backend.money(num(g, "final_payment")));
            j.addProperty("show_sex", sexSplit(g) ? "1" : "0");
            j.addProperty("goods_code", str(g, "goods_code"));
            j.addProperty("main_products_id", "3");
            j.add("journey", new JsonArray());
            return j;
        });

        // articles
        b.on("GET v2/article/index", r -> {
            String k = r.s("title");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : s.articles) {
                if (k.isEmpty() || has(a, k, "title", "abstract")) {
                    l.add(article(s, a, r.user));
                }
            }
            return page(r, l);
        });
        b.on("GET v2/users-like/article", r -> {
            List<String> ids = new ArrayList<>(r.user().articleCollects);
            Collections.reverse(ids);
            List<JsonObject> l = new ArrayList<>();
            for (String id : ids) {
                l.add(article(s, Store.byId(s.articles, id), r.user));
            }
            return page(r, l);
        });
        b.on("GET v2/article/detail", r -> {
            JsonObject a = found(Store.byId(s.articles, r.s("article_id")), "文章"), j = article(s, a, r.user);
            j.add("details", a.get("details"));
            j.add("keywords", a.get("keywords"));
            return j;
        });
        b.on("GET v2/article/comment-list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : s.comments.getOrDefault(r.s("article_id"), List.of())) {
                l.add(0, c);
            }
            return page(r, l);
        });
        b.on("POST v2/article/comment", r -> {
            User u = r.user();
            JsonObject a = found(Store.byId(s.articles, r.s("article_id")), "文章");
            String text = r.need("comment", "评论内容");
            List<JsonObject> list = s.comments.computeIfAbsent(str(a, "id"), x -> new ArrayList<>());
            JsonObject c = o("id", String.valueOf(s.next()), "from_uid", String.valueOf(u.id), "from_nickname", u.nickname,
                    "from_phone", u.phone.replaceAll("(\\d{3})\\d{4}(\\d+)", "$1****$2"), "from_avatar", u.avatar, "comment", text,
                    "created_at", String.valueOf(now()), "article_id", str(a, "id"), "comment_pid", "0", "to_uid", "", "to_nickname", "", "to_avatar", "");
            if (r.has("comment_id")) {
                JsonObject top = null, to = null;
                for (JsonObject t : list) {
                    if (str(t, "id").equals(r.s("comment_id"))) {
                        top = to = t;
                    }
                    for (JsonElement ch : t.getAsJsonArray("child")) {
                        if (str(ch.getAsJsonObject(), "id").equals(r.s("comment_id"))) {
                            top = t;
                            to = ch.getAsJsonObject();
                        }
                    }
                }
                if (top == null) {
                    throw fail("评论不存在");
                }
                c.addProperty("comment_pid", str(top, "id"));
                c.addProperty("to_uid", str(to, "from_uid"));
                c.addProperty("to_nickname", str(to, "from_nickname"));
                c.addProperty("to_avatar", str(to, "from_avatar"));
                top.getAsJsonArray("child").add(c);
                r.msg = "回复成功";
            } else {
                c.add("child", new JsonArray());
                list.add(c);
                r.msg = "评论成功";
            }
            return null;
        });
        b.on("POST v2/article/like", r -> {
            Set<String> set = r.user().articleLikes;
            String id = str(found(Store.byId(s.articles, r.s("article_id")), "文章"), "id");
            r.msg = set.remove(id) ? "已取消点赞" : set.add(id) ? "点赞成功" : "";
            return null;
        });
        b.on("POST v2/article/collection", r -> toggle(r, r.user().articleCollects, found(Store.byId(s.articles, r.s("article_id")), "文章")));

        // DNA tests and insurance
        b.on("GET v2/gene/products", r -> page(r, filter(s.dna, r.s("keyword"), "id", "name", "cost", "photo", "created_at")));
        b.on("GET v2/gene/detail", r -> pick(found(Store.byId(s.dna, r.s("id")), "检测项目"), "id", "name", "cost", "photo", "desc", "euid", "main_products_id"));
        b.on("GET v2/insurance/products", r -> page(r, filter(s.insurance, r.s("keyword"), "id", "name", "tag", "company", "cost", "photo", "created_at")));
        b.on("GET v2/insurance/detail", r -> {
            JsonObject i = found(Store.byId(s.insurance, r.s("id")), "保险产品");
            JsonObject j = pick(i, "id", "name", "photo", "tag", "company", "cost", "desc", "euid", "clause_id", "claim_id", "notice_id", "main_products_id");
            JsonArray costs = new JsonArray();
            for (JsonElement c : i.getAsJsonArray("cost_list")) {
                costs.add(pick(c.getAsJsonObject(), "id", "insurance_products_id", "cost", "desc"));
            }
            j.add("cost_list", costs);
            return j;
        });
    }

    static JsonObject found(JsonObject j, String what) {
        if (j == null) {
            throw fail(what + "不存在");
        }
        return j;
    }

    static boolean has(JsonObject j, String keyword, String... keys) {
        for (String k : keys) {
            if (str(j, k).toLowerCase().contains(keyword.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    static Predicate<JsonObject> liked(Set<String> ids) {
        return j -> ids.contains(str(j, "id"));
    }

    /** Toggles a favourite, with the message the app toasts. */
    static Object toggle(Req r, Set<String> set, JsonObject item) {
        String id = str(item, "id");
        r.msg = set.remove(id) ? "已取消收藏" : set.add(id) ? "收藏成功" : "";
        return null;
    }

    static List<JsonObject> filter(List<JsonObject> all, String keyword, String... keys) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject j : all) {
            if (keyword.isEmpty() || has(j, keyword, "name", "tag", "company")) {
                l.add(pick(j, keys));
            }
        }
        return l;
    }

    static JsonObject doctor(Store s, JsonObject d) {
        JsonObject j = pick(d, DOCTOR);
        int n = Backend.toInt(str(d, "number"));
        for (Order o : s.orders.values()) {
            n += o.kind.equals("consult") && str(o.d, "doctor_id").equals(str(d, "id")) && (o.status == 2 || o.status == 3) ? 1 : 0;
        }
        j.addProperty("number", String.valueOf(n));
        return j;
    }

    static List<JsonObject> doctors(Store s, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : s.doctors) {
            if (p.test(d)) {
                l.add(doctor(s, d));
            }
        }
        return l;
    }

    static List<JsonObject> hospitals(Store s, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject h : s.hospitals) {
            if (p.test(h)) {
                l.add(pick(h, HOSPITAL));
            }
        }
        return l;
    }

    static List<JsonObject> departments(Store s, boolean hot, String parent) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : s.departments) {
            if ((!hot || str(d, "hot").equals("1") && !str(d, "parent_id").equals("0")) && (parent == null || str(d, "parent_id").equals(parent))) {
                l.add(d);
            }
        }
        return l;
    }

    /** Goods by category (0 or 1 = all, a main id or a sub id), hospital (0 = all), district (0 or 1 = all, country or city) and keyword. */
    static List<JsonObject> goods(Store s, int cat, int hospital, int district, String keyword) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : s.goods) {
            int c = num(g, "cat");
            if ((cat <= 1 || c == cat || c / 10 == cat) && (hospital <= 0 || num(g.getAsJsonObject("hospital"), "id") == hospital)
                    && (district <= 1 || num(g.getAsJsonObject("county"), "id") == district || num(g.getAsJsonObject("region"), "id") == district)
                    && (keyword.isEmpty() || has(g, keyword, "name", "selling_point"))) {
                l.add(g);
            }
        }
        return l;
    }

    /** The v2 shape of a goods row. */
    static JsonObject v2Goods(JsonObject g) {
        return o("id", str(g, "id"), "name", str(g, "name"), "market_price", str(g, "market_price"), "sale_price", str(g, "sale_price"),
                "photo", str(g, "cover"), "selling_point", str(g, "selling_point"), "district_name", str(g.getAsJsonObject("region"), "name"),
                "store_user_name", str(g.getAsJsonObject("supplier"), "name"));
    }

    static JsonObject article(Store s, JsonObject a, User u) {
        JsonObject j = pick(a, ARTICLE);
        String id = str(a, "id");
        int likes = num(a, "likes"), comments = 0;
        for (User x : s.users.values()) {
            likes += x.articleLikes.contains(id) ? 1 : 0;
        }
        for (JsonObject c : s.comments.getOrDefault(id, List.of())) {
            comments += 1 + c.getAsJsonArray("child").size();
        }
        j.addProperty("like_count", String.valueOf(likes));
        j.addProperty("comment_count", String.valueOf(comments));
        j.addProperty("is_like", u != null && u.articleCollects.contains(id) ? "1" : "0");
        j.addProperty("is_count", u != null && u.articleLikes.contains(id) ? "1" : "0");
        return j;
    }

    static String translateId(JsonObject doctor) {
        return String.valueOf(1000 + num(doctor, "id"));
    }

    /** Whether a consultation holds this doctor's hour on that day. */
    static boolean booked(Store s, String doctor, String day, String hour) {
        for (Order o : s.orders.values()) {
            if (o.kind.equals("consult") && o.status != 4 && o.status != 9 && str(o.d, "doctor_id").equals(doctor)
                    && str(o.d, "day").equals(day) && str(o.d, "hour").equals(hour)) {
                return true;
            }
        }
        return false;
    }

    /** The parents' package is booked by men and women (the older booking's show_sex "1", paid by the deposit). */
    static boolean sexSplit(JsonObject g) {
        return str(g, "name").contains("父母");
    }

    /** PE orders of these goods on the day starting at t. */
    static int bookings(Store s, JsonObject g, long t) {
        int n = 0;
        for (Order o : s.orders.values()) {
            n += o.kind.equals("pe") && o.status != 4 && str(o.d, "goods_id").equals(str(g, "id"))
                    && Backend.toInt(str(o.d, "reservation_date")) == t ? 1 : 0;
        }
        return n;
    }
}
