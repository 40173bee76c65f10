/*
 * Part of the backend stand-in (see Backend.java): sign-up and sign-in (image captcha, SMS code, password,
 * WeChat), tokens, profile, upload, version, messages, addresses, examinees (v3 persons) and coupons.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.now;
import static backend.Backend.o;
import static backend.Backend.page;
import static backend.Backend.pick;
import static backend.Backend.str;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.User;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class Account {
    static final String[] ADDRESS = {"id", "name", "phone", "province", "city", "region", "address", "province_id", "city_id", "region_id", "is_default"};
    static final String[] PERSON = {"name", "phone", "birthday", "identity_card", "passport", "email", "address", "symptom"};
    static final String[] COUPON = {"id", "title", "end_use_date", "discount_fee", "minimum_amount", "use_confine_title", "status",
        "use_confine", "desc", "coupon_management_id"};

    static void register(Backend b) {
        Store s = b.store;

        b.on("GET v2/verification/image-code", r -> {
            s.captchas.values().removeIf(c -> Long.parseLong(c[1]) < now());
            String id = UUID.randomUUID().toString().substring(0, 8), code = Backend.digits(4);
            s.captchas.put(id, new String[]{code, String.valueOf(now() + 1800)});
            System.out.println("[backend] image code " + id + ": " + code);
            r.msg = "获取成功";
            return o("id", id, "code", Backend.captchaPng(code));
        });
        b.on("POST v2/sms/phone-code", r -> {
            String phone = phone(r, "phone");
            captcha(s, r);
            String type = r.s("type");
            if (type.equals("2") && s.userByPhone(phone) != null) {
                throw fail("该手机号已注册，请直接登录");
            }
            if (type.equals("3") && s.userByPhone(phone) == null) {
                throw fail("该手机号尚未注册");
            }
            String code = Backend.digits(6);
            s.smsCodes.put(phone, new String[]{code, String.valueOf(now() + 600)});
            // The code only goes to the server console, and no text message is sent, unlike a real
            // SMS endpoint, which delivers it to the phone.
            System.out.println("[backend] sms code for " + phone + " (type " + type + "): " + code);
            r.msg = "验证码已发送";
            return null;
        });
        b.on("POST v2/user/phone-check", r -> {
            String phone = phone(r, "username");
            if (s.userByPhone(phone) != null) {
                throw fail("该手机号已注册，请直接登录");
            }
            sms(s, phone, r.s("phone_code"));
            r.msg = "验证成功";
            return null;
        });
        b.on("POST v2/user/signup", r -> {
            String phone = phone(r, "username");
            captcha(s, r);
            sms(s, phone, r.s("phone_code"));
            if (s.userByPhone(phone) != null) {
                throw fail("该手机号已注册，请直接登录");
            }
            String pw = password(r);
            User u = s.newUser(phone);
            u.password = hash(u, pw);
            r.msg = "注册成功";
            return s.login(u, null);
        });
        b.on("POST v2/user/login", r -> {
            User u = s.userByPhone(r.s("username"));
            if (u == null || u.password.isEmpty() || !u.password.equals(hash(u, r.s("password")))) {
                throw fail("用户名或密码错误");
            }
            r.msg = "登录成功";
            return s.login(u, null);
        });
        b.on("POST v2/user/login-code", r -> {
            String phone = phone(r, "phone");
            captcha(s, r);
            sms(s, phone, r.s("phone_code"));
            User u = s.userByPhone(phone);
            r.msg = "登录成功";
            return s.login(u == null ? s.newUser(phone) : u, null);
        });
        b.on("POST v2/sms/verify", r -> {
            String phone = phone(r, "phone");
            captcha(s, r);
            sms(s, phone, r.s("code"));
            r.msg = "验证成功";
            return null;
        });
        b.on("POST v2/user/retrieve-password", r -> {
            String phone = phone(r, "phone");
            captcha(s, r);
            sms(s, phone, r.s("phone_code"));
            User u = s.userByPhone(phone);
            if (u == null) {
                throw fail("该手机号尚未注册");
            }
            u.password = hash(u, password(r));
            r.msg = "密码已重置，请重新登录";
            return null;
        });
        b.on("POST v2/user/fresh-token", r -> {
            User u = s.freshTokens.get(r.s("fresh_token"));
            if (u == null) {
                throw new Fail("401", "登录已过期，请重新登录");
            }
            r.msg = "刷新成功";
            return s.login(u, r.s("fresh_token"));
        });
        b.on("POST v2/user/authclient", r -> {
            if (!r.has("openid") && !r.has("unionid")) {
                throw fail("微信授权信息不完整");
            }
            User u = wechatUser(s, r);
            if (u == null) {
                throw new Fail("1008", "请先绑定手机号");
            }
            r.msg = "登录成功";
            return s.login(u, null);
        });
        b.on("POST v2/user/wx", r -> {
            String phone = phone(r, "phone");
            captcha(s, r);
            sms(s, phone, r.s("phone_code"));
            User u = s.userByPhone(phone);
            User bound = wechatUser(s, r);
            if (bound != null && bound != u) {
                throw fail("该微信已绑定其他手机号");
            }
            if (u == null) {
                u = s.newUser(phone);
            }
            bindWechat(u, r);
            if (u.avatar.isEmpty()) {
                u.avatar = r.s("profile_image_url");
            }
            if (r.has("name") && u.nickname.startsWith("用户")) {
                u.nickname = r.s("name");
            }
            if (u.sex.equals("2") && r.has("gender")) {
                u.sex = r.s("gender").matches("男|1|m") ? "1" : "0";
            }
            r.msg = "绑定成功";
            return s.login(u, null);
        });
        b.on("POST v2/user/wxbind", r -> {
            User u = r.user(), bound = wechatUser(s, r);
            if (bound != null && bound != u) {
                throw fail("该微信已绑定其他账号");
            }
            bindWechat(u, r);
            r.msg = "绑定成功";
            return null;
        });
        b.on("POST v2/user/center", r -> {
            User u = r.user();
            if (r.p.containsKey("avatar")) {
                u.avatar = r.need("avatar", "头像");
            }
            if (r.p.containsKey("nickname")) {
                String n = r.need("nickname", "昵称");
                if (n.length() > 20) {
                    throw fail("昵称不能超过20个字");
                }
                u.nickname = n;
            }
            if (r.p.containsKey("sex")) {
                if (!r.s("sex").matches("[012]")) {
                    throw fail("性别不正确");
                }
                u.sex = r.s("sex");
            }
            if (r.p.containsKey("birth")) {
                try {
                    if (LocalDate.parse(r.s("birth")).isAfter(LocalDate.now())) {
                        throw fail("生日不能晚于今天");
                    }
                } catch (java.time.format.DateTimeParseException e) {
                    throw fail("日期格式不正确");
                }
                u.birth = r.s("birth");
            }
            r.msg = "修改成功";
            return null;
        });
        b.on("GET v2/version/index", r -> {
            r.msg = "获取成功";
            return o("version", s.version[0], "content", s.version[1], "is_update", s.version[2], "is_default", "1",
                    "url", "@/files/medical-" + s.version[0] + ".apk");
        });
        b.on("POST v2/upload/image", r -> {
            r.user();
            byte[] data = r.files.get("photo");
            if (data == null || data.length == 0) {
                throw fail("请选择图片");
            }
            if (s.uploadDir == null) {
                s.uploadDir = Files.createTempDirectory("backend-uploads");
            }
            String ext = r.fileNames.get("photo").replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
            String name = s.next() + (ext.isEmpty() ? ".jpg" : ext.toLowerCase());
            Files.write(s.uploadDir.resolve(name), data);
            r.msg = "上传成功";
            return o("url", "@/uploads/" + name);
        });
        b.on("GET v2/user/card-info", r -> {
            User u = r.user();
            r.msg = "获取成功";
            return o("count", String.valueOf(s.cardCount(u)), "name", s.cardName(u));
        });
        b.on("POST v2/udesk/init", r -> {
            User u = r.user();
            String ts = String.valueOf(now()), uuid = "user-" + u.id;
            r.msg = "获取成功";
            return o("uuid", uuid, "timestamp", ts, "sign", sha1(uuid + ts + "udesk-secret"));
        });

        // messages
        b.on("GET v2/home/tips", r -> {
            User u = r.user();
            s.syncMessages(u);
            r.msg = "获取成功";
            return new ArrayList<>(u.messages);
        });
        b.on("GET v2/home/tips-read", r -> {
            JsonObject m = Store.byId(r.user().messages, r.s("id"));
            if (m == null) {
                throw fail("消息不存在");
            }
            m.addProperty("is_read", "2");
            return null;
        });
        b.on("GET v3/message/state", r -> {
            User u = r.user();
            s.syncMessages(u);
            int unread = 0;
            for (JsonObject m : u.messages) {
                unread += str(m, "is_read").equals("1") ? 1 : 0;
            }
            r.msg = "获取成功";
            return o("unread_count", unread);
        });

        // addresses
        b.on("GET v2/address/index", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : r.user().addresses) {
                l.add(pick(a, ADDRESS));
            }
            r.msg = "获取成功";
            return l;
        });
        b.on("POST v2/address/update", r -> {
            User u = r.user();
            JsonObject a = r.has("id") ? Store.byId(u.addresses, r.s("id")) : o("id", String.valueOf(s.next()));
            if (a == null) {
                throw fail("地址不存在");
            }
            r.need("name", "收货人");
            phone(r, "phone");
            r.need("province", "所在地区");
            r.need("address", "详细地址");
            for (String k : ADDRESS) {
                if (!k.equals("id")) {
                    a.addProperty(k, r.s(k));
                }
            }
            if (!u.addresses.contains(a)) {
                u.addresses.add(a);
            }
            if (str(a, "is_default").equals("2") || u.addresses.stream().noneMatch(x -> str(x, "is_default").equals("2"))) {
                setDefault(u, str(a, "is_default").equals("2") ? a : u.addresses.get(0));
            }
            r.msg = "保存成功";
            return null;
        });
        b.on("POST v2/address/delete", r -> {
            User u = r.user();
            JsonObject a = Store.byId(u.addresses, r.s("id"));
            if (a == null) {
                throw fail("地址不存在");
            }
            u.addresses.remove(a);
            if (str(a, "is_default").equals("2") && !u.addresses.isEmpty()) {
                setDefault(u, u.addresses.get(0));
            }
            r.msg = "删除成功";
            return null;
        });
        b.on("POST v2/address/set-default", r -> {
            User u = r.user();
            JsonObject a = Store.byId(u.addresses, r.s("id"));
            if (a == null) {
                throw fail("地址不存在");
            }
            setDefault(u, a);
            r.msg = "设置成功";
            return null;
        });

        // examinees (v3 persons)
        b.on("GET v3/person/list", r -> {
            if (!r.has("page_size")) {
                r.p.put("count", "20");
            }
            r.msg = "获取成功";
            return page(r, r.user().persons);
        });
        b.on("POST v3/person/save", r -> {
            User u = r.user();
            JsonObject p = r.i("id") > 0 ? Store.byId(u.persons, r.s("id")) : o("id", s.next());
            if (p == null) {
                throw fail("体检人不存在");
            }
            r.need("name", "姓名");
            phone(r, "phone");
            for (String k : PERSON) {
                p.addProperty(k, r.s(k));
            }
            p.addProperty("sex", String.valueOf(r.i("sex")));
            if (!u.persons.contains(p)) {
                u.persons.add(0, p);
            }
            r.msg = "保存成功";
            return null;
        });
        b.on("POST v3/person/delete", r -> {
            User u = r.user();
            if (!u.persons.remove(Store.byId(u.persons, r.s("id")))) {
                throw fail("体检人不存在");
            }
            r.msg = "删除成功";
            return null;
        });

        // coupons
        b.on("GET v2/coupon/index", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : r.user().coupons) {
                if (Store.couponState(c).equals(r.s("type").isEmpty() ? "1" : r.s("type"))) {
                    l.add(coupon(c));
                }
            }
            r.msg = "获取成功";
            return page(r, l);
        });
        b.on("GET v2/coupon/receive", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : claimable(s, r.user())) {
                l.add(coupon(t));
            }
            r.msg = "获取成功";
            return l;
        });
        b.on("POST v2/coupon/receive", r -> {
            User u = r.user();
            JsonObject t = Store.byId(claimable(s, u), r.s("id"));
            if (t == null) {
                throw fail("该优惠券已领取或已失效");
            }
            u.coupons.add(0, instance(s, t));
            r.msg = "领取成功";
            return null;
        });
        b.on("POST v2/coupon/cdkey", r -> {
            User u = r.user();
            String code = r.need("cdkey", "兑换码").toUpperCase();
            String t = s.couponCodes.remove(code);
            if (t == null) {
                throw fail("兑换码无效或已被使用");
            }
            u.coupons.add(0, instance(s, Store.byId(s.couponTemplates, t)));
            r.msg = "兑换成功";
            return null;
        });
        b.on("GET v2/coupon/goods", r -> {
            BigDecimal amount = Backend.dec(r.s("amount"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : r.user().coupons) {
                if (Store.couponState(c).equals("1") && amount.compareTo(Backend.dec(str(c, "minimum_amount"))) >= 0
                        && (str(c, "use_confine").equals("1") || str(c, "use_confine").equals(r.s("use_confine")))) {
                    l.add(coupon(c));
                }
            }
            r.msg = "获取成功";
            return l;
        });
    }

    static JsonObject coupon(JsonObject c) {
        JsonObject j = pick(c, COUPON);
        j.addProperty("status", Store.couponState(c));
        return j;
    }

    static List<JsonObject> claimable(Store s, User u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : s.couponTemplates) {
            boolean taken = false;
            for (JsonObject c : u.coupons) {
                taken |= str(c, "coupon_management_id").equals(str(t, "id"));
            }
            if (!taken && t.get("receive").getAsBoolean() && Store.couponState(t).equals("1")) {
                l.add(t);
            }
        }
        return l;
    }

    static JsonObject instance(Store s, JsonObject template) {
        JsonObject c = pick(template, COUPON);
        c.addProperty("id", String.valueOf(s.next()));
        c.addProperty("status", "1");
        return c;
    }

    static void setDefault(User u, JsonObject a) {
        for (JsonObject x : u.addresses) {
            x.addProperty("is_default", x == a ? "2" : "1");
        }
    }

    static String phone(Req r, String key) {
        String p = r.s(key);
        if (!p.matches("1\\d{10}")) {
            throw fail("请输入正确的手机号");
        }
        return p;
    }

    static void captcha(Store s, Req r) {
        String[] c = s.captchas.get(r.s("image_code_id"));
        if (c == null || Long.parseLong(c[1]) < now()) {
            throw fail("图形验证码已过期，请刷新");
        }
        if (!c[0].equals(r.s("image_code"))) {
            throw fail("图形验证码错误");
        }
    }

    static void sms(Store s, String phone, String code) {
        String[] c = s.smsCodes.get(phone);
        if (c == null || Long.parseLong(c[1]) < now()) {
            throw fail("请先获取短信验证码");
        }
        if (!c[0].equals(code)) {
            throw fail("短信验证码错误");
        }
    }

    static String password(Req r) {
        String pw = r.s("password");
        if (pw.length() < 6 || pw.length() > 20) {
            throw fail("密码长度为6-20位");
        }
        if (!pw.equals(r.s("con_password"))) {
            throw fail("两次输入的密码不一致");
        }
        return pw;
    }

    static User wechatUser(Store s, Req r) {
        for (User u : s.users.values()) {
            if (r.has("unionid") ? u.unionid.equals(r.s("unionid")) : r.has("openid") && u.openid.equals(r.s("openid"))) {
                return u;
            }
        }
        return null;
    }

    static void bindWechat(User u, Req r) {
        if (!r.has("openid") && !r.has("unionid")) {
            throw fail("微信授权信息不完整");
        }
        u.openid = r.s("openid");
        u.unionid = r.s("unionid");
    }

    static String hash(User u, String pw) {
        return sha1(u.id + ":" + pw);
    }

    static String sha1(String s) {
        return Backend.digest("SHA-1", s);
    }
}
