// Stand-in for the app's mobile backend (shows, episodes, alerts, catalog, accounts) and for the sunrise/sunset and bit.ly services it asks: a loopback HTTP server answering from a JSON data file.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Every request re-reads the data file, so a test can change it and sync again. "{base}" in the
 * file becomes this server's address. Episodes are paged page_size at a time, newest first; one
 * with "deleted": "<time>" is only listed as deleted. A show with "feed" is listed by feed_url and
 * served as RSS. Accounts registered, sign-in tokens, paid accounts and short links live in
 * memory; events records what the app reported (register, registration, show_notification).
 * Usage: java backend.BackendStub [port [data.json]]
 */
public class BackendStub {
    private static final Object HANDLED = new Object();
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final HttpServer mServer;
    private final File mData;
    private final Map<String, String> mAccounts = new HashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private final Set<String> mPaid = new HashSet<>();
    private final Map<String, String> mShortLinks = new HashMap<>();
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private BackendStub(int port, File data) throws IOException {
        mData = data;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Port 0 takes a free port; read it with getPort(). */
    public static BackendStub start(int port, File data) throws IOException {
        return new BackendStub(port, data);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A test's own purchase: show authorizations for this account answer paid from now on. */
    public synchronized void setPaid(String email, boolean paid) {
        if (paid) mPaid.add(email); else mPaid.remove(email);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/backend/sample-data.json");
        System.out.println("Backend stand-in on http://127.0.0.1:" + start(port, data).getPort() + "/ serving " + data);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            q.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getPath();
            Map data = GSON.fromJson(new String(Files.readAllBytes(mData.toPath()), StandardCharsets.UTF_8).replace("{base}", base), Map.class);
            Object reply = route(path, q, data, base, ex);
            if (reply instanceof String) {
                send(ex, 200, "text/plain", (String) reply);
            } else if (reply == null) {
                send(ex, 404, "text/plain", "not found");
            } else if (reply != HANDLED) {
                send(ex, 200, "application/json", GSON.toJson(reply));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private synchronized Object route(String path, Map<String, String> q, Map data, String base, HttpExchange ex) throws Exception {
        switch (path) {
            case "/show": {
                Map show = findShow(data, q.get("dest_id"));
                if (show == null) return null;
                Map reply = listing(show, data, base);
                String email = mTokens.get(q.get("auth_token"));
                reply.put("is_authorized", email != null && mPaid.contains(email) ? 1 : 0);
                return reply;
            }
            case "/items": {
                Map show = findShow(data, q.get("dest_id"));
                if (show == null) return null;
                boolean deleted = "1".equals(q.get("deleted"));
                List<Map> items = items(show, deleted, base);
                if (deleted) {
                    List<Map> gone = new ArrayList<>();
                    for (Map item : items) {
                        gone.add(map("item_id", item.get("item_id"), "last_updated", item.get("deleted")));
                    }
                    return gone;
                }
                int size = ((Number) data.getOrDefault("page_size", 10L)).intValue();
                int from = Math.max(0, (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * size);
                return new ArrayList<>(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())));
            }
            case "/alerts": {
                Map show = findShow(data, q.get("dest_id"));
                return show == null ? null : show.getOrDefault("alerts", new ArrayList<>());
            }
            case "/application": {
                Map app = (Map) data.get("application");
                return app != null && String.valueOf(app.get("catalog_id")).equals(q.get("catalog_id")) ? app : null;
            }
            case "/shows": {
                if (data.get("application") == null) return null;
                List<Map> shows = new ArrayList<>();
                for (Map show : (List<Map>) data.get("shows")) {
                    List cats = (List) show.getOrDefault("cat_ids", new ArrayList<>());
                    if (q.get("cat_id") == null || cats.contains(Long.valueOf(q.get("cat_id")))) {
                        shows.add(listing(show, data, base));
                    }
                }
                return shows;
            }
            case "/categories": {
                List<Map> categories = new ArrayList<>();
                for (Map category : (List<Map>) data.getOrDefault("categories", new ArrayList<>())) {
                    Map reply = new LinkedHashMap(category);
                    int count = 0;
                    for (Map show : (List<Map>) data.get("shows")) {
                        if (((List) show.getOrDefault("cat_ids", new ArrayList<>())).contains(category.get("cat_id"))) count++;
                    }
                    reply.put("count", count);
                    categories.add(reply);
                }
                return categories;
            }
            case "/register": {
                String email = q.getOrDefault("email", "");
                if (password(data, email) != null) {
                    return map("success", "0", "error", "An account already exists for " + email);
                }
                mAccounts.put(email, q.getOrDefault("password", ""));
                events.add("register " + email);
                return map("success", "1", "error", "");
            }
            case "/login": {
                String email = q.getOrDefault("email", "");
                String password = password(data, email);
                if (password == null || !password.equals(q.get("password"))) {
                    return map("success", "0", "error", "Invalid email or password");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                mTokens.put(token, email);
                return map("success", "1", "token", token, "authorized", mPaid.contains(email) ? "1" : "0", "error", "");
            }
            case "/registration":
                events.add("registration " + q.get("login") + " " + q.get("dest_id"));
                return map("success", "1");
            case "/show_notification":
                events.add("show_notification " + q.get("show_id") + " " + q.get("added"));
                return map("success", "1");
            case "/sun":
                return sun(q);
            case "/v3/shorten": {
                String longUrl = q.getOrDefault("longUrl", "");
                // Any access token or login in the request is ignored and no request is refused,
                // whereas bit.ly's v3 shorten answers only callers with valid credentials. The
                // hash is the long URL's Java hash code in hex, so the same long URL always gets
                // the same short link.
                String hash = Integer.toHexString(longUrl.hashCode());
                mShortLinks.put(hash, longUrl);
                String shortUrl = base + "/s/" + hash;
                return "txt".equals(q.get("format")) ? shortUrl
                        : map("status_code", 200, "status_txt", "OK", "data", map("url", shortUrl, "long_url", longUrl, "hash", hash));
            }
        }
        if (path.startsWith("/s/") && mShortLinks.containsKey(path.substring(3))) {
            ex.getResponseHeaders().add("Location", mShortLinks.get(path.substring(3)));
            // Short links redirect with 302 here, where bit.ly's own short links answer 301.
            send(ex, 302, "text/plain", "");
            return HANDLED;
        } else if (path.startsWith("/feeds/") && path.endsWith(".xml")) {
            String feed = path.substring(7, path.length() - 4);
            for (Map show : (List<Map>) data.get("shows")) {
                if (feed.equals(show.get("feed"))) {
                    send(ex, 200, "application/rss+xml", rss(show, base));
                    return HANDLED;
                }
            }
        } else if (path.startsWith("/images/") && path.endsWith(".png")) {
            // Stand-in artwork: a 64x64 PNG in one colour taken from the name.
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64 * 64; i++) image.setRGB(i % 64, i / 64, path.hashCode() | 0x808080);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream out = ex.getResponseBody()) { png.writeTo(out); }
            return HANDLED;
        } else if (path.startsWith("/media/")) {
            // Stand-in media: made-up bytes, their number taken from the name.
            byte[] body = new byte[2048 + Math.abs(path.hashCode() % 2048)];
            for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31 + path.length());
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
            return HANDLED;
        }
        return null;
    }

    private Map findShow(Map data, String destId) {
        for (Map show : (List<Map>) data.get("shows")) {
            if (show.get("dest_id") != null && String.valueOf(show.get("dest_id")).equals(destId)) return show;
        }
        return null;
    }

    /** The show map without its episodes and alerts; a feed show is listed by its feed_url. */
    private Map listing(Map show, Map data, String base) {
        Map reply = new LinkedHashMap(show);
        reply.remove("items");
        reply.remove("alerts");
        reply.put("item_count", items(show, false, base).size());
        if (show.get("feed") != null) {
            reply.put("feed_url", base + "/feeds/" + show.get("feed") + ".xml");
        }
        return reply;
    }

    /** Episodes newest first, as the app reads them: roles and defaults filled in. */
    private List<Map> items(Map show, boolean deleted, String base) {
        List<Map> items = new ArrayList<>();
        for (Map item : (List<Map>) show.getOrDefault("items", new ArrayList<>())) {
            if ((item.get("deleted") != null) != deleted) continue;
            Map reply = new LinkedHashMap(item);
            Object id = item.get("item_id");
            String fileClass = (String) item.getOrDefault("file_class", "text");
            reply.remove("file_class");
            reply.remove("duration");
            reply.putIfAbsent("item_body_full", item.get("item_body"));
            reply.putIfAbsent("item_guid", "guid-" + id);
            reply.putIfAbsent("permalink_url", base + "/episodes/" + id);
            if (!reply.containsKey("roles")) {
                String ext = fileClass.equals("audio") ? "mp3" : fileClass.equals("video") ? "mp4" : "pdf";
                String url = fileClass.equals("text") ? "" : base + "/media/" + id + "." + ext;
                List<Map> roles = new ArrayList<>();
                roles.add(map("content_url", url, "clean_url", url, "file_class", fileClass, "file_size", 4096,
                        "role_tag", "high_quality", "duration", item.getOrDefault("duration", 0L)));
                if (!url.isEmpty()) {
                    String low = url.replace("." + ext, "-low." + ext);
                    roles.add(map("content_url", low, "clean_url", low, "file_class", fileClass, "file_size", 2048,
                            "role_tag", "low_quality", "duration", item.getOrDefault("duration", 0L)));
                }
                reply.put("roles", roles);
            }
            items.add(reply);
        }
        items.sort((a, b) -> String.valueOf(b.get("release_date")).compareTo(String.valueOf(a.get("release_date"))));
        return items;
    }

    /** An RSS 2.0 feed of a show that the catalog lists by feed. */
    private String rss(Map show, String base) throws Exception {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat out = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>");
        sb.append(tag("title", show.get("title"))).append(tag("link", show.get("contact_website")))
                .append(tag("description", show.get("show_description")))
                .append("<itunes:owner>").append(tag("itunes:email", show.get("contact_email"))).append("</itunes:owner>")
                .append("<itunes:image href=\"").append(esc(show.get("image_url"))).append("\"/>");
        for (Map item : items(show, false, base)) {
            Map role = (Map) ((List) item.get("roles")).get(0);
            String fileClass = (String) role.get("file_class");
            String type = fileClass.equals("audio") ? "audio/mpeg" : fileClass.equals("video") ? "video/mp4" : "application/pdf";
            sb.append("<item>").append(tag("title", item.get("item_title"))).append(tag("description", item.get("item_body")))
                    .append(tag("link", item.get("permalink_url"))).append(tag("guid", item.get("item_guid")))
                    .append(tag("pubDate", out.format(in.parse((String) item.get("release_date")))))
                    .append(tag("itunes:duration", role.get("duration")));
            if (!fileClass.equals("text")) {
                sb.append("<enclosure url=\"").append(esc(role.get("content_url"))).append("\" type=\"").append(type).append("\" length=\"4096\"/>");
            }
            sb.append("</item>");
        }
        return sb.append("</channel></rss>").toString();
    }

    /**
     * Sunrise and sunset (Unix seconds) for the date (yyyy-MM-dd, default today in UTC) at lat/lon,
     * from the sun's declination and the hour angle at which it crosses the horizon.
     */
    private Map sun(Map<String, String> q) {
        double lat = Double.parseDouble(q.getOrDefault("lat", "0"));
        double lon = Double.parseDouble(q.getOrDefault("lon", "0"));
        LocalDate date = q.containsKey("date") ? LocalDate.parse(q.get("date")) : LocalDate.now(ZoneOffset.UTC);
        double decl = -23.44 * Math.cos(2 * Math.PI / 365 * (date.getDayOfYear() + 10));
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(decl));
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH))));
        long midnight = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        double noon = 720 - 4 * lon;
        return map("sys", map("sunrise", midnight + Math.round((noon - 4 * hourAngle) * 60),
                "sunset", midnight + Math.round((noon + 4 * hourAngle) * 60)));
    }

    private String password(Map data, String email) {
        if (mAccounts.containsKey(email)) return mAccounts.get(email);
        for (Map account : (List<Map>) data.getOrDefault("accounts", new ArrayList<>())) {
            if (email.equals(account.get("email"))) return String.valueOf(account.get("password"));
        }
        return null;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> m = new HashMap<>();
        if (form == null || form.isEmpty()) return m;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            m.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String tag(String name, Object value) {
        return value == null ? "" : "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    private static String esc(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
