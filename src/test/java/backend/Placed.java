package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Test-only: what a user did before a test begins (a DNA test ordered, which the app's DNA list cannot lead to;
 * coupons claimed and used; a VIP consultation held and ended), sent through the backend's own routes as that user;
 * and the user's coupons as the backend holds them.
 */
public final class Placed {

    /** The titles of the coupons the backend holds for the user of that phone, newest first. */
    public static List<String> coupons(Backend backend, String phone) {
        List<String> titles = new ArrayList<>();
        synchronized (backend.store) {
            for (JsonObject c : backend.store.userByPhone(phone).coupons) {
                titles.add(c.get("title").getAsString());
            }
        }
        return titles;
    }

    /** A coupon of that kind claimed; returns the user's coupon id. */
    public static String coupon(Backend backend, String phone, String kindId) {
        call(backend, phone, "POST v2/coupon/receive", "id", kindId);
        return call(backend, phone, "GET v2/coupon/index", "type", "1").getAsJsonObject().getAsJsonArray("items").get(0)
                .getAsJsonObject().get("id").getAsString();
    }

    /**
     * A DNA test order (unpaid) of that product and count, with that coupon of the user's ("" for none), sent to a new
     * default address; returns its id.
     */
    public static int dnaOrder(Backend backend, String phone, String productId, int count, String couponId) {
        call(backend, phone, "POST v2/address/update", "name", "王五", "phone", "13811112222", "province", "北京市",
                "city", "北京市", "region", "朝阳区", "address", "建国路1号", "is_default", "2");
        String address = call(backend, phone, "GET v2/address/index").getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        JsonElement order = call(backend, phone, "POST v2/gene-order/create", "user_address_id", address,
                "gene_products_id", productId, "count", String.valueOf(count), "discount_id", couponId);
        return order.getAsJsonObject().get("order_id").getAsInt();
    }

    /** A VIP card bought and paid, and a picture consultation on it that has ended; returns its group id. */
    public static String endedConsultation(Backend backend, String phone) {
        int card = call(backend, phone, "POST v2/card/new-orders", "product_id", "1", "devicetype", "2").getAsJsonObject().get("id").getAsInt();
        Accounts.paid(backend, card);
        String group = call(backend, phone, "POST v2/card/fee").getAsJsonObject().get("group_id").getAsString();
        call(backend, phone, "POST v2/card/finish-chat", "group_id", group);
        return group;
    }

    /** Calls a route ("POST v2/...", fields as name, value pairs) as the user of that phone; returns the data. */
    private static JsonElement call(Backend backend, String phone, String route, String... fields) {
        try {
            String token;
            synchronized (backend.store) {
                token = backend.store.login(backend.store.userByPhone(phone), null).get("access_token").getAsString();
            }
            String[] mp = route.split(" ", 2);
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(form.length() > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            boolean get = mp[0].equals("GET");
            HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl + mp[1] + (get ? "?" + form : "")).openConnection();
            c.setRequestMethod(mp[0]);
            c.setRequestProperty("Authorization", token);
            if (!get) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                JsonObject reply = new JsonParser().parse(new String(Backend.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
                if (!reply.get("errCode").getAsString().equals("0")) {
                    throw new AssertionError(route + ": " + reply);
                }
                return reply.get("data");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
