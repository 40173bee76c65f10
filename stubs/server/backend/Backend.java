/*
 * Stands in for the app's REST backend (the protocol in shared/reference/api.md): an HTTP server on the
 * JDK's com.sun.net.httpserver with Gson. Users, tokens, codes, orders and the rest live in memory (Store);
 * the catalogue is built from seed.json beside this file. Replies are HTTP 200 {errCode, errMsg, data}.
 *
 * In-process: Backend.start() (a free port on 127.0.0.1) or Backend.shared(); the app reaches it through the
 * system property medical.host = baseUrl. Captchas and SMS codes are printed on stdout.
 * Alone (from the project root, with the Gson jar of the build's class path):
 *   javac -d /tmp/srv -cp gson-2.8.5.jar $(find stubs/server -name '*.java')
 *   java -cp /tmp/srv:gson-2.8.5.jar:stubs/server backend.Backend 18080
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class Backend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Seeded, so that the same steps get the same captcha and SMS codes on every run. */
    static final Random RND = new Random(1);
    private static Backend shared;

    /** All state; tests may reach the orders here (store.orders) and set a status, e.g. paid. */
    public final Store store;
    /** "http://127.0.0.1:<port>/" */
    public final String baseUrl;
    /** Prints every request when run alone. */
    public boolean verbose;
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();

    interface Route {
        Object run(Req r) throws Exception;
    }

    private Backend(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        store = new Store();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Account.register(this);
        Catalogue.register(this);
        Orders.register(this);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static Backend start() {
        return start(0);
    }

    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One server for a whole test run, started on first use; sets medical.host to its base URL. */
    public static synchronized Backend shared() {
        if (shared == null) {
            shared = start();
            System.setProperty("medical.host", shared.baseUrl);
        }
        return shared;
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes a newer app version; v2/version/index answers with it from now on. */
    public void publishVersion(String version, String content, boolean forced) {
        synchronized (store) {
            store.version = new String[]{version, content, forced ? "2" : "1"};
        }
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        b.verbose = true;
        System.out.println("[backend] listening on " + b.baseUrl);
        b.printRedeemCodes();
    }

    /** Prints the coupon and VIP card codes that can be redeemed, as a person would find them on a printed card. */
    public void printRedeemCodes() {
        for (String kind : new String[]{"couponCodes", "vipCodes"}) {
            for (String prefix : store.seed.getAsJsonObject(kind).keySet()) {
                System.out.println("[backend] redeem codes (" + kind + "): " + prefix + "01 to " + prefix + "20, each once");
            }
        }
    }

    void on(String key, Route route) {
        routes.put(key, route);
    }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        try {
            String method = x.getRequestMethod();
            String path = x.getRequestURI().getPath().replaceAll("^/+", "");
            String host = x.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl : "http://" + host + "/";
            Req r = new Req(method, path, base);
            r.parseQuery(x.getRequestURI().getRawQuery());
            r.parseBody(x.getRequestHeaders().getFirst("Content-Type"), readAll(x.getRequestBody()));
            String auth = x.getRequestHeaders().getFirst("Authorization");
            if (method.equals("GET") && Pages.isStatic(path)) {
                Pages.File file;
                synchronized (store) {
                    file = Pages.serve(store, r);
                }
                if (file == null) {
                    send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    byte[] body = file.body;
                    String type = file.type;
                    if (type.startsWith("text/")) {
                        body = new String(body, StandardCharsets.UTF_8).replace("\"@/", "\"" + base).getBytes(StandardCharsets.UTF_8);
                    }
                    send(x, 200, type, body);
                }
                return;
            }
            JsonObject env = new JsonObject();
            Route route = routes.get(method + " " + path);
            try {
                if (route == null) {
                    throw new Fail("404", "接口不存在");
                }
                Object data;
                synchronized (store) {
                    r.token = auth == null ? "" : auth.replaceFirst("^\\s*Bearer\\s*", "").trim();
                    r.user = store.userByToken(r.token);
                    data = route.run(r);
                }
                env.addProperty("errCode", "0");
                env.addProperty("errMsg", r.msg);
                if (data != null) {
                    env.add("data", json(data));
                }
            } catch (Fail f) {
                env.addProperty("errCode", f.code);
                env.addProperty("errMsg", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                env.addProperty("errCode", "500");
                env.addProperty("errMsg", "服务器内部错误");
            }
            if (verbose) {
                System.out.println("[backend] " + method + " /" + path + " -> " + env.get("errCode").getAsString());
            }
            String json = GSON.toJson(env).replace("\"@/", "\"" + base);
            send(x, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", new byte[0]);
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A failed call: errCode and errMsg of the reply. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A validation failure (errCode "1") with a Chinese message. */
    static Fail fail(String msg) {
        return new Fail("1", msg);
    }

    /** One request: query, form, JSON and multipart fields merged in p; uploaded files in files. */
    static final class Req {
        final String method, path, base;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String token = "";
        Store.User user;
        /** errMsg of a successful reply; the app often toasts it. */
        String msg = "操作成功";

        Req(String method, String path, String base) {
            this.method = method;
            this.path = path;
            this.base = base;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k) {
            return toInt(s(k));
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }

        /** The signed-in user, or errCode "401". */
        Store.User user() {
            if (user == null) {
                throw new Fail("401", "请先登录");
            }
            return user;
        }

        String need(String k, String what) {
            if (!has(k)) {
                throw fail("请填写" + what);
            }
            return s(k);
        }

        void parseQuery(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                p.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        void parseBody(String type, byte[] body) {
            if (body.length == 0) {
                return;
            }
            String t = type == null ? "" : type.toLowerCase();
            if (t.startsWith("application/json")) {
                JsonElement e;
                try {
                    e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException bad) {
                    return;
                }
                if (e.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                        JsonElement v = en.getValue();
                        p.put(en.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            } else if (t.startsWith("multipart/")) {
                parseMultipart(type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), body);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(String boundary, byte[] body) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delim, 0);
            while (at >= 0) {
                int start = at + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, start);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = head.replaceFirst("(?is).*\\bname=\"([^\"]*)\".*", "$1");
                if (head.matches("(?is).*\\bfilename=\".*")) {
                    files.put(name, value);
                    fileNames.put(name, head.replaceFirst("(?is).*\\bfilename=\"([^\"]*)\".*", "$1"));
                } else {
                    p.put(name, new String(value, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    // ---- JSON and value helpers ----

    /** A JSON object from key/value pairs; null values become "". */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            j.add((String) kv[i], json(kv[i + 1]));
        }
        return j;
    }

    static JsonElement json(Object v) {
        if (v == null) {
            return new JsonPrimitive("");
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof String) {
            return new JsonPrimitive((String) v);
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object e : (Collection<?>) v) {
                a.add(json(e));
            }
            return a;
        }
        return GSON.toJsonTree(v);
    }

    /** A copy of the named fields of src; missing fields become "". */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject j = new JsonObject();
        for (String k : keys) {
            JsonElement v = src.get(k);
            j.add(k, v == null || v instanceof JsonNull ? new JsonPrimitive("") : v);
        }
        return j;
    }

    static String str(JsonObject j, String k) {
        JsonElement v = j.get(k);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    static int num(JsonObject j, String k) {
        return toInt(str(j, k));
    }

    static int toInt(String s) {
        try {
            return new BigDecimal(s.trim()).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /** Money as the app shows it: "199.00". */
    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String money(double v) {
        return money(BigDecimal.valueOf(v));
    }

    /** One page of a list: {"items": [...]}, by page and count (page_size in v3); empty past the end. */
    static JsonObject page(Req r, List<? extends JsonElement> all) {
        int page = Math.max(1, r.i("page"));
        int count = r.has("count") ? r.i("count") : r.has("page_size") ? r.i("page_size") : 10;
        count = count <= 0 ? 10 : count;
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
            items.add(all.get(i));
        }
        return o("items", items);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Hex digest (SHA-1, MD5) of UTF-8 text. */
    static String digest(String algorithm, String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(RND.nextInt(10));
        }
        return b.toString();
    }

    // ---- generated files: PNG images and a one-page PDF ----

    private static final String FONT = "NQSUYQNDLDDDDNNQABDH__BDBAQNBFJR_BB_P^AAQNFHP^QQN_ABDHHHNQQNQQNNQQOABL";

    /** A solid placeholder image of the given colour (rgb). */
    static byte[] solidPng(int rgb, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        return png(img);
    }

    /** The captcha picture: the digits drawn from a 5x7 pixel font, with noise; base64 PNG. */
    static String captchaPng(String code) {
        int scale = 4, w = 24 * code.length() + 12, h = 44;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, RND.nextInt(12) == 0 ? 0xb0b8c8 : 0xf0f3f8);
            }
        }
        for (int c = 0; c < code.length(); c++) {
            int d = code.charAt(c) - '0', ox = 8 + c * 24 + RND.nextInt(3), oy = 4 + RND.nextInt(8);
            int color = new int[]{0x1a3c8c, 0x8c1a3c, 0x1a7c3c, 0x5c3c1a}[RND.nextInt(4)];
            for (int row = 0; row < 7; row++) {
                int bits = FONT.charAt(d * 7 + row) - 64;
                for (int col = 0; col < 5; col++) {
                    if ((bits >> (4 - col) & 1) != 0) {
                        for (int py = 0; py < scale; py++) {
                            for (int px = 0; px < scale; px++) {
                                img.setRGB(ox + col * scale + px, oy + row * scale + py, color);
                            }
                        }
                    }
                }
            }
        }
        return Base64.getEncoder().encodeToString(png(img));
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-page PDF with lines of ASCII text. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 60 780 Td 20 TL");
        for (String l : lines) {
            text.append(" (").append(l.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") '");
        }
        text.append(" ET");
        String[] objs = {
            "<</Type/Catalog/Pages 2 0 R>>",
            "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
            "<</Length " + text.length() + ">>stream\n" + text + "\nendstream",
            "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(b.length());
            b.append(i + 1).append(" 0 obj").append(objs[i]).append("endobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            b.append(String.format("%010d 00000 n \n", off));
        }
        b.append("trailer<</Size ").append(objs.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
