/*
 * Part of the backend stand-in (see Backend.java): plain GET resources beside the API. Web pages
 * (site/agreement?type=N, site/page?k=...), placeholder images (img/<rrggbb>.png), uploaded files
 * (uploads/...), report and policy PDFs and the app download (files/...).
 */
package backend;

import static backend.Backend.str;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

final class Pages {
    static final class File {
        final String type;
        final byte[] body;

        File(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static boolean isStatic(String path) {
        return path.matches("(site|img|uploads|files)/.*|tuwenicon\\.png");
    }

    static File serve(Store s, Backend.Req r) throws Exception {
        String path = r.path;
        if (path.equals("site/agreement") || path.equals("site/page")) {
            String[] page = s.pages.get(path.equals("site/page") ? r.s("k") : "agreement-" + r.s("type"));
            return page == null ? null : html(page[0], page[1]);
        }
        if (path.matches("img/[0-9a-f]{6}\\.png|tuwenicon\\.png")) {
            return new File("image/png", Backend.solidPng(path.startsWith("img") ? Integer.parseInt(path.substring(4, 10), 16) : 0x3d8fd1, 96, 96));
        }
        if (path.startsWith("uploads/") && s.uploadDir != null) {
            Path f = s.uploadDir.resolve(path.substring(8)).normalize();
            if (!f.startsWith(s.uploadDir) || !Files.isRegularFile(f)) {
                return null;
            }
            String type = Files.probeContentType(f);
            return new File(type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
        }
        if (path.matches("files/(report|policy)-\\d+\\.pdf")) {
            Store.Order o = s.orders.get(Integer.parseInt(path.replaceAll("\\D", "")));
            if (o == null || o.status != 3) {
                return null;
            }
            return new File("application/pdf", path.contains("report")
                    ? Backend.pdf("Medical examination report", "Order " + o.number, "Package code " + str(o.d, "goods_code"),
                    "Examination date " + Store.day(Backend.toInt(str(o.d, "reservation_date")), "yyyy-MM-dd"))
                    : Backend.pdf("Insurance policy", "Order " + o.number, "Policy number " + str(o.d, "policy_number")));
        }
        if (path.equals("files/medical-" + s.version[0] + ".apk")) {
            return new File("application/vnd.android.package-archive",
                    ("medical app package, version " + s.version[0] + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    private static File html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
        return new File("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
