/*
 * Stands for the game's own server (accounts, payments, logs, configuration, notices and web
 * pages) that the SDK talks to. A plain stand-in on the JDK's HTTP server for tests and the
 * example: it keeps everything in memory, answers every endpoint the SDK's two code lines call at
 * the paths their code builds (V3: http/volley/VolleyPath, V2: user/UrlProviderV1/V2), in the
 * envelope both parse: {"errCode":0,"message":"Success","data":...}; a refusal has a non-zero
 * errCode and its message, and no data.
 * GET requests carry their fields in the query, POST requests as a JSON body; the user comes from
 * the "authorization" header ("gt <token>"), the game from the "gameId" header.
 *
 * Use: GameServer server = GameServer.start(0); server.url(); ... server.stop().
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Each exchange is read into one Req whose fields are the decoded query pairs overlaid by the JSON
 * body's members, so a body field wins over a query field of the same name. The request is logged,
 * and GET pages (avatars, /web/ pages, the recharge page) are served at once. Every other request
 * runs under the server's lock through Accounts, then Orders, then the paths here. No answer gives
 * 404, a Fail gives the error envelope, and any other runtime exception gives 500 with its text.
 * The test getters take the same lock, and every list they return is a new copy.
 */
public final class GameServer {

    /** A refusal: answered as errCode and message, with no data. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its query fields and JSON body fields together in body. */
    static final class Req {
        final String method, path;
        final JsonObject body;
        private final Headers headers;
        /** Set when the body was sent but is no JSON object. */
        boolean badBody;

        Req(String method, String path, JsonObject body, Headers headers) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers = headers;
        }

        String s(String key) {
            return str(body, key);
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v.trim();
        }

        /** The login token, without the "gt " prefix the SDK puts before it. */
        String token() {
            String t = header("authorization");
            if (t.isEmpty()) t = header("token");
            for (String prefix : new String[]{"gt ", "Bearer "}) {
                if (t.startsWith(prefix)) t = t.substring(prefix.length()).trim();
            }
            return t;
        }

        String gameId() {
            String g = header("gameId");
            return g.isEmpty() ? s("gameId") : g;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String url;
    private final Accounts accounts;
    private final Orders orders;

    private final List<String> requests = new ArrayList<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final List<JsonObject> roles = new ArrayList<>();
    private final List<JsonObject> pushTokens = new ArrayList<>();
    private final Map<String, String> adjustIds = new LinkedHashMap<>();
    private final List<JsonObject> openedNotifications = new ArrayList<>();
    private final Map<String, String> sdkSwitches = new HashMap<>();
    private final List<JsonObject> announcements = new ArrayList<>();
    private int unread;

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        accounts = new Accounts(url);
        orders = new Orders(accounts);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gameserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        server.http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT": the value for the manifest meta-data GOAT_SERVER_URL. */
    public String url() {
        return url;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in at " + server.url());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            synchronized (this) {
                requests.add(r.method + " " + r.path);
                received.computeIfAbsent(r.path, k -> new ArrayList<>()).add(r.body.deepCopy());
            }
            if ("GET".equals(r.method) && page(ex, r)) return;
            JsonObject envelope = new JsonObject();
            synchronized (this) {
                try {
                    if (r.badBody) throw new Fail(1001, "Body is not a JSON object");
                    JsonElement data = api(r);
                    if (data == null) {
                        send(ex, 404, "text/plain", "Not found: " + r.path);
                        return;
                    }
                    envelope.addProperty("errCode", 0);
                    envelope.addProperty("message", "Success");
                    envelope.add("data", data);
                } catch (Fail f) {
                    envelope.addProperty("errCode", f.code);
                    envelope.addProperty("message", f.getMessage());
                }
            }
            send(ex, 200, "application/json; charset=utf-8", envelope.toString());
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        JsonObject body = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    body.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JsonObject sent = obj(text);
        sent.entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
        Req r = new Req(ex.getRequestMethod(), path, body, ex.getRequestHeaders());
        r.badBody = !text.isEmpty() && sent.size() == 0 && !text.replaceAll("\\s", "").equals("{}");
        return r;
    }

    private JsonElement api(Req r) {
        JsonElement data = accounts.handle(r);
        if (data == null) data = orders.handle(r);
        if (data != null) return data;
        switch (r.path) {
            case "/sdklog/v1": {
                JsonElement sent;
                try {
                    sent = JsonParser.parseString(r.s("logs"));
                } catch (RuntimeException e) {
                    sent = JsonNull.INSTANCE;
                }
                if (!sent.isJsonArray()) throw new Fail(1001, "logs must be a JSON array");
                for (JsonElement log : sent.getAsJsonArray()) {
                    if (log.isJsonObject()) logs.add(log.getAsJsonObject());
                }
                return JsonNull.INSTANCE;
            }
            case "/api/v1/userRole": {
                Accounts.User u = accounts.user(r);
                if (u == null) throw new Fail(101, "Invalid token, please login again");
                JsonObject role = new JsonObject();
                role.addProperty("userId", u.userId);
                role.addProperty("gameId", r.gameId());
                role.addProperty("serverId", r.s("sId"));
                role.addProperty("serverName", r.s("sName"));
                role.addProperty("roleId", r.s("rId"));
                role.addProperty("roleName", r.s("rName"));
                roles.add(role);
                if (!r.gameId().isEmpty()) u.games.add(r.gameId());
                return new JsonObject();
            }
            case "/api/v1/firebase/upload":
            case "/api/v1/userToken": {
                if (r.s("token").isEmpty()) throw new Fail(1001, "token is required");
                Accounts.User u = accounts.byToken(r.token());
                JsonObject push = new JsonObject();
                push.addProperty("userId", r.s("userId").isEmpty() && u != null ? u.userId : r.s("userId"));
                push.addProperty("token", r.s("token"));
                push.addProperty("roleId", r.s("role_id"));
                push.addProperty("serverId", r.s("server_id"));
                pushTokens.add(push);
                return new JsonObject();
            }
            case "/api/v1/adjust/upload":
            case "/api/v1/adjust": {
                String adjustId = r.s("adjustId").isEmpty() ? r.header("adjustId") : r.s("adjustId");
                Accounts.User u = accounts.user(r);
                if (adjustId.isEmpty()) throw new Fail(1001, "adjustId is required");
                if (u == null) throw new Fail(101, "Invalid token, please login again");
                adjustIds.put(u.userId, adjustId);
                return new JsonObject();
            }
            case "/tpApi/openMessages":
                if (r.s("message_id").isEmpty()) throw new Fail(1001, "message_id is required");
                openedNotifications.add(r.body.deepCopy());
                return new JsonObject();
            case "/api/v1/config":
            case "/api/v1/game2":
            case "/api/v1":
                return config();
            case "/api/v1/sdkSwitch": {
                JsonObject o = new JsonObject();
                o.addProperty("type", sdkSwitches.getOrDefault(r.gameId(), "goat"));
                return o;
            }
            case "/api/loadPost/client":
                if ("GET".equals(r.method)) return slice(announcements, 1, announcements.size());
                JsonArray all = new JsonArray();
                announcements.forEach(a -> all.add(a.deepCopy()));
                return all;
            case "/fe/notification/getList":
                return slice(announcements, number(r.s("page"), 1), number(r.s("per_page"), 10));
            case "/fe/notification/getDetail":
                for (JsonObject a : announcements) {
                    int id = a.get("id").getAsInt();
                    if (id == number(r.s("id"), 0)) return a.deepCopy();
                }
                throw new Fail(1020, "Announcement does not exist");
            case "/api/customerComment/getUnread": {
                accounts.me(r);
                JsonObject o = new JsonObject();
                o.addProperty("unread", unread);
                return o;
            }
            default:
                return null;
        }
    }

    private JsonObject config() {
        JsonObject o = new JsonObject();
        o.addProperty("cs_url", url + "/web/cs");
        o.addProperty("game_url", url);
        o.addProperty("gt_url", url + "/api/v1/wpay/index");
        o.addProperty("xk_url", url + "/web/xk");
        o.addProperty("privacy_agreement_url", url + "/web/privacy");
        o.addProperty("service_agreement_url", url + "/web/terms");
        o.addProperty("timestamp", System.currentTimeMillis() / 1000);
        o.addProperty("upload_track_event", true);
        return o;
    }

    private static JsonObject slice(List<JsonObject> all, int page, int perPage) {
        JsonArray list = new JsonArray();
        int from = Math.max(0, (page - 1) * perPage);
        for (int i = from; i < all.size() && i < from + perPage; i++) list.add(all.get(i).deepCopy());
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("total", all.size());
        o.addProperty("page", page);
        o.addProperty("per_page", perPage);
        return o;
    }

    private static int number(String s, int otherwise) {
        try {
            int n = (int) Double.parseDouble(s);
            return n > 0 ? n : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Web pages: avatars, the web recharge page (V2) and the customer-service and other pages. */
    private boolean page(HttpExchange ex, Req r) throws IOException {
        if (r.path.startsWith("/avatars/")) {
            int side = Math.min(512, Math.max(1, number(r.s("width"), 64)));
            BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor(r.path.hashCode() % 360 / 360f, 0.5f, 0.9f);
            for (int x = 0; x < side; x++) {
                for (int y = 0; y < side; y++) image.setRGB(x, y, color.getRGB());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
            return true;
        }
        String html;
        if (r.path.equals("/api/v1/wpay/index")) {
            html = recharge(r);
        } else if (r.path.startsWith("/web/")) {
            String name = r.path.substring(5);
            html = html("cs".equals(name) ? "Customer service" : name, fields(r.body), "window.close()");
        } else {
            return false;
        }
        send(ex, 200, "text/html; charset=utf-8", html);
        return true;
    }

    /** The web recharge page: makes an unpaid order (pay way "web") from the query for the user it is sent for. */
    private synchronized String recharge(Req r) {
        Accounts.User u = accounts.byToken(r.token());
        if (u == null) u = accounts.byId(r.s("userId"));
        String text;
        try {
            if (u == null) throw new Fail(101, "Please login again");
            JsonObject order = orders.create(r.body, u, r.gameId(), "web");
            text = "<p>Order " + escape(str(order, "orderId")) + "</p>" + fields(order);
        } catch (Fail f) {
            text = "<p>" + escape(f.getMessage()) + "</p>";
        }
        return html("Recharge", text, "android.close()");
    }

    private static String html(String title, String content, String close) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + content + "<button onclick=\"" + close + "\">Close</button></body></html>";
    }

    private static String fields(JsonObject o) {
        StringBuilder sb = new StringBuilder("<table>");
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            sb.append("<tr><td>").append(escape(e.getKey())).append("</td><td>").append(escape(str(o, e.getKey()))).append("</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The field as text ("" when absent or null). */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The text as a JSON object (empty when it is none). */
    static JsonObject obj(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static List<JsonObject> copy(Iterable<JsonObject> items) {
        List<JsonObject> list = new ArrayList<>();
        items.forEach(o -> list.add(o.deepCopy()));
        return list;
    }

    // ---- read by tests ----

    /** The code last emailed to this address (no mail goes out), or null. */
    public synchronized String getCode(String email) {
        return accounts.code(email);
    }

    /** Creates an email account, as a registration would. Returns its user id. */
    public synchronized String addUser(String email, String password) {
        return accounts.addEmailUser(email, password).userId;
    }

    /** A user by user id or username: userId, username, password, email, nick, avatar, userType, deviceKey, info, bindings. */
    public synchronized JsonObject getUser(String userIdOrUsername) {
        Accounts.User u = accounts.byId(userIdOrUsername);
        if (u == null) u = accounts.byUsername(userIdOrUsername);
        return u == null ? null : accounts.view(u);
    }

    public synchronized List<JsonObject> getUsers() {
        List<JsonObject> list = new ArrayList<>();
        accounts.all().forEach(u -> list.add(accounts.view(u)));
        return list;
    }

    /** The user id a login token (with or without "gt ") belongs to, or null. */
    public synchronized String getTokenUser(String token) {
        Accounts.User u = accounts.byToken(token == null ? null : token.replaceFirst("^gt ", ""));
        return u == null ? null : u.userId;
    }

    /** The cloud data (userInfo "info") last stored for the user. */
    public synchronized String getCloudData(String userId) {
        Accounts.User u = accounts.byId(userId);
        return u == null ? null : u.info;
    }

    /** Orders: orderId, userId, gameId, skuId, amount, currency, ..., payWay, status ("unpaid"/"paid"), signature, receiptData. */
    public synchronized List<JsonObject> getOrders() {
        return copy(orders.all());
    }

    public synchronized JsonObject getOrder(String orderId) {
        return orders.get(orderId);
    }

    /** The SDK log entries received at /sdklog/v1 ({key, create_time, value}). */
    public synchronized List<JsonObject> getLogs() {
        return copy(logs);
    }

    /** Roles reported: userId, gameId, serverId, serverName, roleId, roleName. */
    public synchronized List<JsonObject> getRoles() {
        return copy(roles);
    }

    /** Push tokens received: userId, token, roleId, serverId. */
    public synchronized List<JsonObject> getPushTokens() {
        return copy(pushTokens);
    }

    /** userId -> adjust id. */
    public synchronized Map<String, String> getAdjustIds() {
        return new LinkedHashMap<>(adjustIds);
    }

    /** Push notifications reported as opened: token, message_id, date, os_name. */
    public synchronized List<JsonObject> getOpenedNotifications() {
        return copy(openedNotifications);
    }

    /** Every request received, as "METHOD /path", in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The fields (query and body) of every request received at a path. */
    public synchronized List<JsonObject> getReceived(String path) {
        return copy(received.getOrDefault(path, new ArrayList<>()));
    }

    /** The sdkSwitch answer ("goat" by default, "efun" ...) for a game id. */
    public synchronized void setSdkSwitch(String gameId, String type) {
        sdkSwitches.put(gameId, type);
    }

    public synchronized void addAnnouncement(String title, String content) {
        JsonObject a = new JsonObject();
        a.addProperty("id", announcements.size() + 1);
        a.addProperty("title", title);
        a.addProperty("content", content);
        a.addProperty("created_at", System.currentTimeMillis() / 1000);
        announcements.add(a);
    }

    /** The customer-service unread count. */
    public synchronized void setUnread(int unread) {
        this.unread = unread;
    }
}
