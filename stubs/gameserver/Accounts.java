/*
 * Stands for the game server's account service (a stand-in, see GameServer): users, passwords,
 * login tokens, emailed codes and third-party bindings, kept in memory. Every answer is worked
 * out from what the SDK sends; GameServer calls it under its own lock.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import static gameserver.GameServer.obj;
import static gameserver.GameServer.str;

/**
 * Routes each account path to a handler and answers null for any other path, so the server can try
 * orders next; a refusal is thrown as GameServer.Fail with its code. Sign-ins end in login, which
 * maps a new random 128-bit hex token to the user id, then in json, which clears the user's fresh
 * flag so only the first answer reports create as true. User ids are aliases counted up from
 * 10001, and usernames match without regard to case. A code is six digits stored under the
 * lower-cased email and removed once used, except by checkBind.
 */
final class Accounts {

    static final class User {
        final String userId;
        final int aliasId;
        final long regTime = System.currentTimeMillis() / 1000;
        final String userType;
        String username = "", password = "", email = "", nick = "", avatar = "", deviceKey = "", info = "";
        /** Bound login types ("goat" for the email, "facebook", "google" ...) and their open ids. */
        final Map<String, String> bindings = new TreeMap<>();
        /** Game ids the user has been seen in. */
        final Set<String> games = new TreeSet<>();
        /** True until the first answer that carries this user, which reports it as created. */
        boolean fresh = true;

        User(int aliasId, String userType) {
            this.aliasId = aliasId;
            this.userId = String.valueOf(aliasId);
            this.userType = userType;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String base;
    private int nextAlias = 10001;

    Accounts(String base) {
        this.base = base;
    }

    JsonElement handle(GameServer.Req r) {
        switch (r.path) {
            case "/api/v1/visitorLogin":
                return login(visitor(r), r);
            case "/api/v1/quickStart":
                return login(quickStart(r), r);
            case "/api/v1/tokenRefresh":
                return json(me(r), r.token());
            case "/api/v1/login":
            case "/api/v1/emailIn":
            case "/api/v1/wamLogin":
                return login(byPassword(r.s("username"), r.s("password")), r);
            case "/api/v1/register":
                return login(register(r), r);
            case "/api/v1/socialiteLogin":
            case "/api/v1/thirdIn":
                return login(profile(third(r.s("type"), r.s("openId")), obj(r.s("openUserInfo"))), r);
            case "/api/v1/third/login":
                return thirdLogin(r);
            case "/api/v1/checkBind":
                return checkBind(r);
            case "/api/v1/binding":
                return bind(r);
            case "/api/v1/sendEmail":
                sendCode(r.s("username"));
                return new JsonObject();
            case "/api/v1/resetPassword":
                resetPassword(r);
                return new JsonObject();
            case "/api/v1/changePassword":
                changePassword(r);
                return new JsonObject();
            case "/api/v1/logOut":
            case "/api/v1/logout":
                me(r);
                tokens.remove(r.token());
                return new JsonObject();
            case "/api/v1/userAccount":
                return userAccount(r);
            case "/api/v1/userAccount/avatars":
                return avatars(r);
            case "/api/v1/userAccount/gameList":
                return gameList(me(r));
            case "/api/v1/userInfo":
                me(r).info = r.s("info");
                return new JsonObject();
            default:
                return null;
        }
    }

    /** The user of the request's token; an unknown or missing token fails with 101, the code the SDK takes for a refused token. */
    User me(GameServer.Req r) {
        User u = byToken(r.token());
        if (u == null) throw new GameServer.Fail(101, "Invalid token, please login again");
        if (!r.gameId().isEmpty()) u.games.add(r.gameId());
        return u;
    }

    /** The user of the request's token, else the user named by the body's userId; may be null. */
    User user(GameServer.Req r) {
        User u = byToken(r.token());
        return u != null ? u : users.get(r.s("userId"));
    }

    User byToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User byId(String userId) {
        return users.get(userId);
    }

    User byUsername(String username) {
        for (User u : users.values()) {
            if (!u.username.isEmpty() && u.username.equalsIgnoreCase(username)) return u;
        }
        return null;
    }

    private User byBinding(String type, String openId) {
        for (User u : users.values()) {
            if (openId.equals(u.bindings.get(type))) return u;
        }
        return null;
    }

    private User create(String userType) {
        User u = new User(nextAlias++, userType);
        u.nick = "Player" + u.aliasId;
        users.put(u.userId, u);
        return u;
    }

    User addEmailUser(String email, String password) {
        if (byUsername(email) != null) throw new GameServer.Fail(1003, "Account already exists");
        User u = create("email");
        u.username = email;
        u.email = email;
        u.password = password == null ? "" : password;
        u.bindings.put("goat", email);
        return u;
    }

    /** A new token for the user, answered with the user's data. */
    private JsonObject login(User u, GameServer.Req r) {
        String token = new BigInteger(128, random).toString(16);
        tokens.put(token, u.userId);
        if (!r.gameId().isEmpty()) u.games.add(r.gameId());
        return json(u, token);
    }

    private User visitor(GameServer.Req r) {
        String key = str(obj(r.s("payload")), "thirdId");
        for (String h : new String[]{"deviceId", "androidId", "advertisingId"}) {
            if (key.isEmpty()) key = r.header(h);
        }
        if (key.isEmpty()) key = r.s("deviceId");
        if (!key.isEmpty()) {
            for (User u : users.values()) {
                if (key.equals(u.deviceKey)) return u;
            }
        }
        User u = create("visitor");
        u.deviceKey = key;
        return u;
    }

    /** The older quick start: the token's user, else the saved login sent in the body, else the device's visitor. */
    private User quickStart(GameServer.Req r) {
        User u = byToken(r.token());
        if (u != null) return u;
        String type = r.s("type");
        if ("email".equals(type)) return byPassword(r.s("username"), r.s("password"));
        if (!type.isEmpty()) return third(type, r.s("openId"));
        return visitor(r);
    }

    private User byPassword(String username, String password) {
        if (username.isEmpty() || password.isEmpty()) throw new GameServer.Fail(1001, "Username and password are required");
        User u = byUsername(username);
        if (u == null) throw new GameServer.Fail(1005, "Account does not exist");
        if (!password.equals(u.password)) throw new GameServer.Fail(1004, "Wrong password");
        return u;
    }

    private User third(String type, String openId) {
        if (type.isEmpty() || openId.isEmpty()) throw new GameServer.Fail(1001, "type and openId are required");
        User u = byBinding(type, openId);
        if (u == null) {
            u = create(type);
            u.bindings.put(type, openId);
        }
        return u;
    }

    /** A user new to the server takes the profile its third-party sign-in sends (nick, email, avatar), where it gives one. */
    private static User profile(User u, JsonObject info) {
        if (!u.fresh) return u;
        if (!str(info, "nick").isEmpty()) u.nick = str(info, "nick");
        if (!str(info, "email").isEmpty()) u.email = str(info, "email");
        if (!str(info, "avatar").isEmpty()) u.avatar = str(info, "avatar");
        return u;
    }

    private User register(GameServer.Req r) {
        String username = r.s("username");
        String password = r.s("password");
        if (username.isEmpty() || password.isEmpty()) throw new GameServer.Fail(1001, "Username and password are required");
        if (byUsername(username) != null) throw new GameServer.Fail(1003, "Account already exists");
        if (!r.s("captcha").isEmpty()) checkCode(username, r.s("captcha"), true);
        return addEmailUser(username, password);
    }

    /** Binds an email account (type "common") or a third-party id to the token's user. */
    private JsonObject bind(GameServer.Req r) {
        User u = me(r);
        String type = r.s("type");
        if ("common".equals(type) || !r.s("username").isEmpty()) {
            String username = r.s("username");
            if (username.isEmpty() || r.s("password").isEmpty()) throw new GameServer.Fail(1001, "Username and password are required");
            User owner = byUsername(username);
            if (owner != null && owner != u) throw new GameServer.Fail(1003, "Account already exists");
            String bound = u.bindings.getOrDefault("goat", username);
            if (!bound.equalsIgnoreCase(username)) throw new GameServer.Fail(1007, "Account already bound");
            if (!r.s("captcha").isEmpty()) checkCode(username, r.s("captcha"), true);
            u.username = username;
            u.email = username;
            u.password = r.s("password");
            u.bindings.put("goat", username);
        } else {
            String openId = r.s("openId");
            if (type.isEmpty() || openId.isEmpty()) throw new GameServer.Fail(1001, "type and openId are required");
            User owner = byBinding(type, openId);
            if (owner != null && owner != u) throw new GameServer.Fail(1003, "Already bound to another account");
            u.bindings.put(type, openId);
        }
        return json(u, r.token());
    }

    /** Signs in with a bound login; for "goat" the info carries the email, its code and the action. */
    private JsonObject thirdLogin(GameServer.Req r) {
        String type = r.s("type");
        JsonObject info = obj(r.s("open_user_info"));
        if (!"goat".equals(type)) return login(profile(third(type, openId(info)), info), r);
        String email = str(info, "email");
        checkCode(email, str(info, "captcha"), true);
        User owner = byUsername(email);
        if ("goat_register".equals(str(info, "action")) && owner != null) throw new GameServer.Fail(1003, "Account already exists");
        if (owner != null) return login(owner, r);
        User current = byToken(r.token());
        if (current != null && !current.bindings.containsKey("goat")) {
            current.username = email;
            current.email = email;
            current.bindings.put("goat", email);
            return json(current, r.token());
        }
        return login(addEmailUser(email, ""), r);
    }

    private JsonObject checkBind(GameServer.Req r) {
        JsonObject info = obj(r.s("open_user_info"));
        User owner;
        if ("goat".equals(r.s("type"))) {
            checkCode(str(info, "email"), str(info, "captcha"), false);
            owner = byUsername(str(info, "email"));
        } else {
            owner = byBinding(r.s("type"), openId(info));
        }
        JsonObject o = new JsonObject();
        o.addProperty("bind", owner != null);
        o.addProperty("is_current_user", owner != null && owner == byToken(r.token()));
        return o;
    }

    private static String openId(JsonObject info) {
        String id = str(info, "openId");
        return id.isEmpty() ? str(info, "id") : id;
    }

    String sendCode(String email) {
        if (email.isEmpty() || !email.contains("@")) throw new GameServer.Fail(1001, "Invalid email");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email.toLowerCase(), code);
        return code;
    }

    String code(String email) {
        return email == null ? null : codes.get(email.toLowerCase());
    }

    private void checkCode(String email, String code, boolean use) {
        if (code.isEmpty() || !code.equals(code(email))) throw new GameServer.Fail(1006, "Wrong verification code");
        if (use) codes.remove(email.toLowerCase());
    }

    private void resetPassword(GameServer.Req r) {
        String code = r.s("captcha").isEmpty() ? r.s("code") : r.s("captcha");
        if (r.s("password").isEmpty()) throw new GameServer.Fail(1001, "Password is required");
        User u = byUsername(r.s("username"));
        if (u == null) throw new GameServer.Fail(1005, "Account does not exist");
        checkCode(r.s("username"), code, true);
        u.password = r.s("password");
    }

    private void changePassword(GameServer.Req r) {
        User u = me(r);
        if (u.password.isEmpty() || !u.password.equals(r.s("password"))) throw new GameServer.Fail(1004, "Wrong password");
        if (r.s("newPassword").isEmpty()) throw new GameServer.Fail(1001, "New password is required");
        u.password = r.s("newPassword");
    }

    private JsonObject userAccount(GameServer.Req r) {
        User u = me(r);
        if ("POST".equals(r.method)) {
            if (!r.s("avatar").isEmpty()) u.avatar = r.s("avatar");
            if (!r.s("nickname").isEmpty()) u.nick = r.s("nickname");
        }
        JsonObject o = new JsonObject();
        o.addProperty("avatar", u.avatar);
        o.addProperty("email", u.email);
        o.addProperty("nickname", u.nick);
        return o;
    }

    private JsonObject avatars(GameServer.Req r) {
        me(r);
        JsonArray list = new JsonArray();
        for (int i = 1; i <= 4; i++) {
            list.add(base + "/avatars/" + i + ".png?width=" + r.s("width") + "&height=" + r.s("height"));
        }
        JsonObject o = new JsonObject();
        o.add("avatars", list);
        return o;
    }

    private JsonObject gameList(User u) {
        JsonArray list = new JsonArray();
        for (String gameId : u.games) {
            JsonObject g = new JsonObject();
            g.addProperty("app_id", gameId);
            g.addProperty("name", "Game " + gameId);
            g.addProperty("icon", base + "/avatars/1.png");
            g.addProperty("is_bind", u.bindings.containsKey("goat"));
            g.addProperty("store_url", base + "/web/store?game=" + gameId);
            list.add(g);
        }
        JsonObject o = new JsonObject();
        o.add("game_list", list);
        return o;
    }

    /** The user as both code lines read it (GoatUser for V3, UserSessionStore.parseUserEntity for V2). */
    JsonObject json(User u, String token) {
        JsonObject o = new JsonObject();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        o.addProperty("userId", u.userId);
        o.addProperty("aliasId", u.aliasId);
        o.addProperty("username", u.username);
        o.addProperty("nick", u.nick);
        o.addProperty("email", u.email);
        o.addProperty("avatar", u.avatar);
        o.addProperty("userType", u.userType);
        o.addProperty("openId", u.bindings.getOrDefault(u.userType, ""));
        o.addProperty("token", token);
        o.addProperty("timestamp", timestamp);
        o.addProperty("sign", md5(u.userId + token + timestamp));
        o.addProperty("create", u.fresh);
        o.addProperty("reset", false);
        o.addProperty("bound", !u.bindings.isEmpty());
        JsonArray bindList = new JsonArray();
        u.bindings.keySet().forEach(bindList::add);
        o.add("bind_list", bindList);
        o.addProperty("reg_time", String.valueOf(u.regTime));
        o.addProperty("info", u.info);
        u.fresh = false;
        return o;
    }

    JsonObject view(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("username", u.username);
        o.addProperty("password", u.password);
        o.addProperty("email", u.email);
        o.addProperty("nick", u.nick);
        o.addProperty("avatar", u.avatar);
        o.addProperty("userType", u.userType);
        o.addProperty("deviceKey", u.deviceKey);
        o.addProperty("info", u.info);
        JsonObject bindings = new JsonObject();
        u.bindings.forEach(bindings::addProperty);
        o.add("bindings", bindings);
        return o;
    }

    Iterable<User> all() {
        return users.values();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
