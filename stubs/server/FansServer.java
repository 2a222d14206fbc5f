/*
 * STAND-IN: a replacement for the app's backend and for the video site, not the real services.
 * One small loopback HTTP program (JDK com.sun.net.httpserver + Gson) with in-memory state:
 * the backend on `port`, the video site on `port + 1`. Tests start it in-process with
 * FansServer.start(0); standalone: java -cp <classes>:<gson.jar> server.FansServer [port].
 * See the README's section "Replacement server (`stubs/server/`)".
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The video site and the backend run as two loopback HTTP servers over one shared object, whose
 * maps hold every site user, video, account, promotion, token and pre-order only in memory. handle
 * runs each request under this object's lock, and the test helpers are synchronized on it too, so
 * a test sees each request either wholly applied or not at all. Nothing is kept on disk: stop or a
 * restart loses everything, and each start seeds the same four site users, four videos per the
 * table below and two promotions.
 */
public class FansServer {
    static final int SUCCESS = 200, BAD_REQUEST = 400, UNAUTHORIZED = 403, NOT_ENOUGH = 1000,
            ORDER_PROCESSED = 1001, ORDER_INVALID = 1002, NO_DATA = 1101;
    /**
     * The economy is fixed here: a new account starts at 100 credits, a credited like earns 2, a
     * follow 4, and a video download costs 20. No value is read from outside.
     */
    static final int START_CREDITS = 100, EARN_LIKE = 2, EARN_FOLLOW = 4, NW_COST = 20;
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    /** Coin packs for promotions (GetLikesItem): id, count, credits, type (1 = once only). */
    static final Object[][] LIKES = {{"like_once_20", 20, 20, 1}, {"like_50", 50, 250, 0},
            {"like_100", 100, 500, 0}, {"like_500", 500, 2500, 0}};
    static final Object[][] FOLLOWS = {{"follow_once_10", 10, 40, 1}, {"follow_50", 50, 500, 0},
            {"follow_100", 100, 1000, 0}};
    /** In-app products: group, productId, price, credits, action, count, followCount, tag. */
    static final Object[][] PRODUCTS = {
            {"coin", "tm_sale_300coins_1.0.0", "0.99", 300, 0, 0, 0, 3},
            {"coin", "coins_100_1.0.0", "0.99", 100, 0, 0, 0, 0},
            {"coin", "coins_600_1.0.0", "4.99", 600, 0, 0, 0, 1},
            {"coin", "coins_1300_1.0.0", "9.99", 1300, 0, 0, 0, 2},
            {"coin", "lucky_draw_1.0.0", "1.99", 200, 0, 0, 0, 13},
            {"extra", "tm_2share_350coins_luckydraw", "1.99", 350, 0, 0, 0, 13},
            {"extra", "tm_sp_200coins_1.0.0", "0.99", 200, 0, 0, 0, 1},
            {"extra", "tm_sp_450coins_1.0.0", "1.99", 450, 0, 0, 0, 1},
            {"extra", "tm_sp_1200coins_1.0.0", "4.99", 1200, 0, 0, 0, 1},
            {"extra", "tm_sp_2600coins_1.0.0", "9.99", 2600, 0, 0, 0, 1},
            {"extra", "tm_sp_5500coins_1.0.0", "19.99", 5500, 0, 0, 0, 1},
            {"extra", "tm_card_400coins_1.0.4", "1.99", 400, 0, 0, 0, 2},
            {"extra", "tm_card_900coins_1.0.4", "3.99", 900, 0, 0, 0, 2},
            {"extra", "tm_card_1200coins_1.0.4", "4.99", 1200, 0, 0, 0, 2},
            {"like", "likes_100_1.0.0", "1.99", 0, 1, 100, 0, 10},
            {"like", "likes_500_1.0.0", "6.99", 0, 1, 500, 0, 10},
            {"follow", "followers_100_1.0.0", "2.99", 0, 2, 100, 0, 11},
            {"likeFollow", "likes_follow_100_1.0.0", "3.99", 0, 11, 100, 50, 15},
            {"followCredits", "follow_credits_week_1.0.0", "4.99", 500, 12, 0, 100, 16},
            {"sub", "vip_week_1.0.0", "5.99", 500, 12, 0, 100, 14}};

    static class SiteUser {
        String uid, secUid, name, password;
        boolean secret;
        int fans, following, heart, digg;
        final Set<String> followers = new HashSet<>();
        final List<Video> videos = new ArrayList<>();
    }

    static class Video {
        String itemId;
        SiteUser owner;
        int likes;
        final Set<String> likers = new HashSet<>();
    }

    static class Account {
        int id, credits, vip, checkedDays, luckyShares;
        String username, subProduct, subToken;
        long lastCheckinDay = -10, lockUntil;
        boolean likeOnce, followOnce, onceBought;
        final Set<Integer> done = new HashSet<>();
        final List<Long> actions = new ArrayList<>();
    }

    static class Promotion {
        int id, owner, action, count, done;
        String username, itemId;
    }

    static class PreOrder {
        int userid, delta;
        String productId;
        boolean paid;
        Map<String, String> params;
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    final Map<String, SiteUser> site = new LinkedHashMap<>();
    final Map<String, Video> videos = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final List<Promotion> promotions = new ArrayList<>();
    final Set<String> tokens = new HashSet<>();
    final Map<String, PreOrder> preOrders = new HashMap<>();
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    int nextId = 1000, nextPromotion = 1, lockAfter = 30, lockSeconds = 1200;
    long nextItem = 7100000001L, clockOffset;
    HttpServer api, web;
    String apiUrl, siteUrl, upgradeUrl;

    // ---------------------------------------------------------------- start, stop, test helpers

    public static FansServer start(int port) throws IOException {
        FansServer s = new FansServer();
        InetAddress lo = InetAddress.getLoopbackAddress();
        s.api = HttpServer.create(new InetSocketAddress(lo, port), 0);
        s.web = HttpServer.create(new InetSocketAddress(lo, port == 0 ? 0 : port + 1), 0);
        s.api.createContext("/", ex -> s.handle(ex, true));
        s.web.createContext("/", ex -> s.handle(ex, false));
        for (HttpServer h : new HttpServer[]{s.api, s.web}) {
            h.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "fans-server");
                t.setDaemon(true);
                return t;
            }));
            h.start();
        }
        s.apiUrl = "http://127.0.0.1:" + s.api.getAddress().getPort();
        s.siteUrl = "http://127.0.0.1:" + s.web.getAddress().getPort();
        s.seed();
        // The app's endpoints are pointed at this loopback server, through system properties and
        // the config class's static fields. When the app's classes are absent, the reflective step
        // is skipped and only the properties are set.
        System.setProperty("fans.api", s.apiUrl());
        System.setProperty("fans.site", s.siteUrl());
        try {
            Class<?> c = Class.forName("com.obnotro.tiktok.fans.config.FansConfig", true, FansServer.class.getClassLoader());
            c.getField("API_SERVICE").set(null, s.apiUrl());
            c.getField("SITE_SERVICE").set(null, s.siteUrl());
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // standalone without the app's classes
        }
        return s;
    }

    public static void main(String[] args) throws IOException {
        FansServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("backend " + s.apiUrl() + "  site " + s.siteUrl());
    }

    public synchronized void stop() {
        if (api != null) {
            api.stop(0);
            web.stop(0);
            api = web = null;
        }
    }

    public String apiUrl() {
        return apiUrl;
    }

    public String siteUrl() {
        return siteUrl;
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public synchronized void addSiteUser(String name, boolean secret) {
        SiteUser u = new SiteUser();
        u.name = name;
        u.uid = "u" + (site.size() + 1);
        u.secUid = "sec-" + name;
        u.secret = secret;
        site.put(name, u);
    }

    public synchronized String addVideo(String username, int likes) {
        Video v = new Video();
        v.itemId = String.valueOf(nextItem++);
        v.owner = site.get(username);
        v.likes = likes;
        v.owner.videos.add(0, v);
        videos.put(v.itemId, v);
        return v.itemId;
    }

    public synchronized boolean like(String username, String itemId) {
        Video v = videos.get(itemId);
        SiteUser u = site.get(username);
        if (v == null || u == null || !v.likers.add(username)) {
            return false;
        }
        v.likes++;
        u.digg++;
        v.owner.heart++;
        return true;
    }

    public synchronized boolean follow(String username, String target) {
        SiteUser u = site.get(username), t = site.get(target);
        if (u == null || t == null || u == t || !t.followers.add(username)) {
            return false;
        }
        t.fans++;
        u.following++;
        return true;
    }

    public synchronized void removeSiteUser(String username) {
        SiteUser u = site.remove(username);
        if (u != null) {
            u.videos.forEach(v -> videos.remove(v.itemId));
        }
    }

    /** The PayPal pre-order is paid: credit what it bought, once. */
    public synchronized boolean markPaid(String preOrderId) {
        PreOrder po = preOrders.get(preOrderId);
        Account a = po == null ? null : accounts.get(po.userid);
        if (a == null || po.paid) {
            return false;
        }
        po.delta = grant(a, po.productId, po.params, "paypal:" + preOrderId);
        po.paid = po.delta >= 0;
        return po.paid;
    }

    public synchronized int credits(String username) {
        Account a = byName(username);
        return a == null ? -1 : a.credits;
    }

    public synchronized void setCredits(String username, int credits) {
        byName(username).credits = credits;
    }

    public synchronized void setVip(String username, int vip) {
        byName(username).vip = vip;
    }

    public synchronized int account(String username) {
        Account a = byName(username);
        return a == null ? -1 : a.id;
    }

    public synchronized void advance(long millis) {
        clockOffset += millis;
    }

    /** A newer app version at url (null: none): the config then asks for the upgrade. */
    public synchronized void setUpgrade(String url) {
        upgradeUrl = url;
    }

    public synchronized void setLock(int afterActions, int seconds) {
        lockAfter = afterActions;
        lockSeconds = seconds;
    }

    void seed() {
        int[][] counts = {{120, 35, 40, 900}, {2400, 80, 150, 30500}, {560, 12, 9, 4100}, {75, 20, 3, 200}};
        String[] names = {"alice", "bob", "carol", "dave"};
        int[][] likes = {{10, 25}, {300, 120, 45}, {60}, {8}};
        for (int i = 0; i < names.length; i++) {
            addSiteUser(names[i], i == 3);
            SiteUser u = site.get(names[i]);
            u.fans = counts[i][0];
            u.following = counts[i][1];
            u.digg = counts[i][2];
            u.heart = counts[i][3];
            for (int l : likes[i]) {
                addVideo(names[i], l);
            }
        }
        Account bob = newAccount("bob"), carol = newAccount("carol");
        bob.credits = carol.credits = 1000;
        promote(bob, 1, "bob", site.get("bob").videos.get(site.get("bob").videos.size() - 1).itemId, 20);
        promote(carol, 2, "carol", null, 20);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    void handle(HttpExchange ex, boolean backend) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            requests.add((backend ? "api " : "site ") + ex.getRequestMethod() + " " + path);
            Map<String, String> p = params(ex);
            synchronized (this) {
                r = backend ? backend(path, p) : site(path, p, ex);
            }
        } catch (Exception e) {
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type + "; charset=utf-8");
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                body.write(b, 0, n);
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    static Reply json(int status, Object o) {
        return new Reply(status, "application/json", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static Reply result(int code, String message, Object data) {
        return json(200, map("code", code, "message", message, "data", data));
    }

    static Reply ok(Object data) {
        return result(SUCCESS, "ok", data);
    }

    static Reply html(int status, String body) {
        return new Reply(status, "text/html", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Time here is the wall clock plus clockOffset, which only advance moves. Check-in days and
     * the action lock both read it, so a test can pass, for example, two days with advance(2 *
     * DAY) and not wait.
     */
    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ---------------------------------------------------------------- video site

    Reply site(String path, Map<String, String> p, HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("sessionid=([\\w-]+)").matcher(cookie == null ? "" : cookie);
        String me = m.find() ? sessions.get(m.group(1)) : null;
        String who = p.containsKey("username") ? p.get("username") : me;
        if (path.equals("/api/user/detail") || path.equals("/app/user")) {
            SiteUser u = site.get(p.getOrDefault("uniqueId", p.get("username")));
            return u == null ? json(404, map("message", "user not found")) : json(200, userJson(u, path.startsWith("/app")));
        } else if (path.equals("/api/video")) {
            Video v = findVideo(p.get("link"));
            return v == null ? json(404, map("message", "video not found")) : json(200, videoJson(v, null));
        } else if (path.startsWith("/file/")) {
            Video v = videos.get(path.substring(6).replace(".mp4", ""));
            return v == null ? html(404, "no video") : new Reply(200, "video/mp4",
                    ("\0\0\0\u0018ftypmp42 video " + v.itemId + " by @" + v.owner.name).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/")) {
            return new Reply(200, "image/png", PNG);
        } else if (path.equals("/login")) {
            if (!"POST".equals(ex.getRequestMethod())) {
                return html(200, "<form method='post'><input name='username'><input name='password' type='password'><button>Log in</button></form>");
            }
            SiteUser u = site.get(p.get("username"));
            // Seeded site users have no password, so any password signs them in. A password is
            // checked only when one has been set on the user.
            if (u == null || (u.password != null && !u.password.equals(p.get("password")))) {
                return json(401, map("message", "wrong username or password"));
            }
            String sid = UUID.randomUUID().toString();
            sessions.put(sid, u.name);
            ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + sid + "; Path=/");
            return json(200, userJson(u, true));
        } else if (path.equals("/api/me")) {
            return me == null || !site.containsKey(me) ? json(401, map("message", "not signed in")) : json(200, userJson(site.get(me), true));
        } else if (path.equals("/like")) {
            Video v = findVideo(p.getOrDefault("itemId", p.get("link")));
            if (v == null || !site.containsKey(who)) {
                return json(404, map("message", "no such video or user"));
            }
            like(who, v.itemId);
            return json(200, videoJson(v, null));
        } else if (path.equals("/follow")) {
            if (!site.containsKey(who) || !site.containsKey(p.get("target"))) {
                return json(404, map("message", "no such user"));
            }
            follow(who, p.get("target"));
            return json(200, userJson(site.get(p.get("target")), false));
        } else if (path.startsWith("/@")) {
            String[] parts = path.substring(2).split("/");
            SiteUser u = site.get(parts[0]);
            Video v = parts.length > 2 ? videos.get(parts[2]) : null;
            if (u == null) {
                return html(404, "Couldn't find this account");
            }
            return v != null ? html(200, "<h1>@" + u.name + "</h1><video src='/file/" + v.itemId + ".mp4'></video><p>" + v.likes + " likes</p>")
                    : html(200, "<h1>@" + u.name + "</h1><p>" + u.fans + " followers, " + u.following + " following, " + u.heart + " likes</p>");
        }
        return html(404, "not found");
    }

    Video findVideo(String linkOrId) {
        if (linkOrId == null) {
            return null;
        }
        Matcher m = Pattern.compile("(?:/video/)?(\\d+)\\D*$").matcher(linkOrId);
        return m.find() ? videos.get(m.group(1)) : null;
    }

    Map<String, Object> userJson(SiteUser u, boolean withPrivateVideos) {
        List<Object> list = new ArrayList<>();
        if (!u.secret || withPrivateVideos) {
            u.videos.forEach(v -> list.add(videoJson(v, null)));
        }
        return map("uid", u.uid, "secUid", u.secUid, "username", u.name, "avatar", siteUrl() + "/img/avatar/" + u.name + ".png",
                "fans", u.fans, "following", u.following, "heart", u.heart, "diggCount", u.digg,
                "video", u.videos.size(), "secret", u.secret, "videos", list);
    }

    Map<String, Object> videoJson(Video v, String viewer) {
        return map("id", v.itemId, "action", 1, "itemId", v.itemId, "tid", siteUrl() + "/@" + v.owner.name + "/video/" + v.itemId,
                "username", v.owner.name, "uid", v.owner.uid, "avatar", siteUrl() + "/img/avatar/" + v.owner.name + ".png",
                "cover", siteUrl() + "/img/cover/" + v.itemId + ".png", "likesCount", v.likes,
                "fansCount", String.valueOf(v.owner.fans), "promoted", viewer != null && v.likers.contains(viewer));
    }

    // ---------------------------------------------------------------- backend

    Reply backend(String path, Map<String, String> p) {
        if (path.equals("/iap/paypal")) {
            Object[] prod = product(p.get("productId"));
            if (prod == null || !accounts.containsKey(num(p.get("userid"))) || p.get("preOrderId") == null) {
                return html(404, "Unknown product or user");
            }
            // No payment is taken here. The page only records the pre-order under the caller's
            // preOrderId, and its credit arrives only when markPaid is called. Until then
            // queryPreOrder reports delta 0 and processed 0.
            PreOrder po = preOrders.computeIfAbsent(p.get("preOrderId"), k -> new PreOrder());
            po.userid = num(p.get("userid"));
            po.productId = (String) prod[1];
            po.params = p;
            return html(200, "<h1>PayPal</h1><p>Pay $" + prod[2] + " for " + prod[1] + "</p><p>Order " + p.get("preOrderId") + ": waiting for payment</p>");
        } else if (!path.startsWith("/api/")) {
            return html(404, "not found");
        }
        String name = path.substring(5);
        Account me = accounts.get(num(p.get("userid")));
        if (me == null && p.get("userUniqueId") != null) {
            me = byName(p.get("userUniqueId"));
        }
        switch (name) {
            case "registerUser":
            case "updateProfile":
                if (!site.containsKey(p.get("username"))) {
                    return result(NO_DATA, "The username no longer exists", null);
                }
                Account a = byName(p.get("username"));
                return ok(userResponse(a != null ? a : newAccount(p.get("username"))));
            case "getConfig":
                return ok(config());
            case "getTikUser":
                SiteUser u = site.get(p.get("username"));
                return u == null ? result(NO_DATA, "The username no longer exists", null) : ok(userJson(u, true));
            case "getTikVideo":
                Video v = findVideo(p.get("tid"));
                return v == null ? result(NO_DATA, "video not found", null) : ok(videoJson(v, me == null ? null : me.username));
            default:
        }
        if (me == null) {
            return result(UNAUTHORIZED, "unknown user", null);
        }
        switch (name) {
            case "getMedia":
                return ok(media(me, p.get("ids")));
            case "feedback":
                return feedback(me, p);
            case "publish":
                return publish(me, p);
            case "queryCheckin":
            case "checkin":
                long today = now() / DAY;
                // A check-in counts as continuing the streak only when the last one was today or
                // yesterday. For example, with a last check-in two days back, the streak is 0, so
                // the next check-in gives day 1 and 10 credits. After day 7, streak % 7 wraps it
                // back to day 1.
                int streak = me.lastCheckinDay >= today - 1 ? me.checkedDays : 0;
                if (name.equals("queryCheckin")) {
                    return ok(map("checkIn", me.lastCheckinDay != today, "checkedDays", streak));
                } else if (me.lastCheckinDay == today) {
                    return result(BAD_REQUEST, "Already checked in today", map("checkIn", false, "checkedDays", streak));
                }
                me.checkedDays = streak % 7 + 1;
                me.lastCheckinDay = today;
                me.credits += 10 * me.checkedDays;
                return ok(map("checkIn", false, "checkedDays", me.checkedDays, "credits", me.credits));
            case "buy":
            case "uploadReceipt":
                return purchase(me, p);
            case "query":
                return ok(userResponse(me));
            case "queryPreOrder":
                PreOrder po = preOrders.get(p.get("orderId"));
                if (po == null || po.userid != me.id) {
                    return result(ORDER_INVALID, "Unknown order", null);
                }
                return ok(orderResponse(me, po.paid ? po.delta : 0, po.paid ? 1 : 0));
            case "getSubscribe":
                return ok(map("productId", me.subProduct, "transactionId", me.subToken));
            case "nwVideo":
                Video nv = findVideo(p.getOrDefault("tid", p.get("itemId")));
                if (nv == null) {
                    return result(NO_DATA, "video not found", null);
                } else if (me.credits < NW_COST) {
                    return result(NOT_ENOUGH, "Not enough credits", map("credits", me.credits));
                }
                me.credits -= NW_COST;
                return ok(map("credits", me.credits, "videoURL", siteUrl() + "/file/" + nv.itemId + ".mp4"));
            default:
                return result(404, "unknown call " + name, null);
        }
    }

    Account byName(String username) {
        for (Account a : accounts.values()) {
            if (a.username.equals(username)) {
                return a;
            }
        }
        return null;
    }

    Account newAccount(String username) {
        Account a = new Account();
        a.id = nextId++;
        a.username = username;
        a.credits = START_CREDITS;
        accounts.put(a.id, a);
        return a;
    }

    static Map<String, Object> userResponse(Account a) {
        return map("id", a.id, "credits", a.credits, "vip", a.vip, "likeOnce", a.likeOnce, "followOnce", a.followOnce,
                "oneOnlyProduct", a.onceBought ? 1 : 0);
    }

    static Map<String, Object> orderResponse(Account a, int delta, int processed) {
        return map("credits", a.credits, "delta", delta, "processed", processed, "luckyShares", a.luckyShares);
    }

    Map<String, Object> config() {
        List<Object> likes = new ArrayList<>(), follows = new ArrayList<>();
        for (Object[] i : LIKES) {
            likes.add(map("id", i[0], "count", i[1], "credits", i[2], "type", i[3], "action", 1, "iap", false));
        }
        for (Object[] i : FOLLOWS) {
            follows.add(map("id", i[0], "count", i[1], "credits", i[2], "type", i[3], "action", 2, "iap", false));
        }
        Map<String, List<Object>> groups = new HashMap<>();
        for (Object[] i : PRODUCTS) {
            groups.computeIfAbsent((String) i[0], k -> new ArrayList<>()).add(i[0].equals("sub")
                    ? map("productId", i[1], "price", i[2], "credits", String.valueOf(i[3]), "action", i[4], "count", i[6], "tag", i[7], "days", 7)
                    : map("id", i[1], "productId", i[1], "price", i[2], "credits", String.valueOf(i[3]), "action", i[4],
                    "count", i[5], "followCount", i[6], "tag", i[7], "discount", "false", "discountPercent", ""));
        }
        List<String> ways = Arrays.asList("1", "2", "3");
        return map("time", now() / 1000, "mustUpgrade", upgradeUrl != null, "upgradeUrl", upgradeUrl,
                "upgradeTitle", "New version", "upgradeContent", "Please update the app to go on.",
                "login", ways, "videoCheck", Arrays.asList("3", "2", "1", "4"), "userCheck", ways,
                "likes", likes, "follows", follows, "products", groups.get("coin"), "likeProducts", groups.get("like"),
                "followProducts", groups.get("follow"), "likeFollowProducts", groups.get("likeFollow"),
                "followCreditsSubProducts", groups.get("followCredits"), "subscribeProducts", groups.get("sub"),
                "homeOnSale", true, "countDownWeight", Arrays.asList(25, 50, 70, 80, 100), "pay", Arrays.asList("GPay", "PayPal"),
                "homeRewardsPostion", Arrays.asList("2", "8", "15"), "homeInterPostion", Arrays.asList("5"), "showRateUs", false,
                "config", map("enableGDPR", false, "enableWebLogin", false, "showH5Game", false, "showGameZop", false,
                        "promoteInterval", 600, "cardWindow", 10, "loginAfterDay", 3, "safeClickCount", -1));
    }

    Map<String, Object> media(Account me, String ids) {
        long t = now();
        me.actions.removeIf(at -> at < t - HOUR);
        List<Object> list = new ArrayList<>();
        boolean locked = me.lockUntil > t;
        Set<String> skip = new HashSet<>(Arrays.asList((ids == null ? "" : ids).split(",")));
        for (Promotion pr : promotions) {
            SiteUser target = site.get(pr.username);
            Video v = pr.itemId == null ? null : videos.get(pr.itemId);
            // Up to 10 promotions are offered per call, and none while the account is locked. Each
            // is skipped if it is the caller's own, already full, already answered, listed in ids,
            // or aimed at a user or video that is gone. It is also skipped if the site already
            // shows the caller's like or follow.
            if (locked || list.size() >= 10 || pr.owner == me.id || pr.done >= pr.count || me.done.contains(pr.id)
                    || skip.contains(String.valueOf(pr.id)) || target == null || (pr.action == 1 && v == null)
                    || (pr.action == 1 ? v.likers : target.followers).contains(me.username)) {
                continue;
            }
            Map<String, Object> m = pr.action == 1 ? videoJson(v, me.username) : map("username", target.name, "uid", target.uid,
                    "avatar", siteUrl() + "/img/avatar/" + target.name + ".png", "tid", siteUrl() + "/@" + target.name,
                    "fansCount", String.valueOf(target.fans));
            m.put("id", String.valueOf(pr.id));
            m.put("action", pr.action);
            m.put("credits", pr.action == 1 ? EARN_LIKE : EARN_FOLLOW);
            list.add(m);
        }
        return map("medias", list, "lockScreen", locked, "lockSeconds", lockSeconds,
                "lockLeftSeconds", locked ? (int) ((me.lockUntil - t) / 1000) : 0);
    }

    Reply feedback(Account me, Map<String, String> p) {
        Promotion pr = null;
        for (Promotion x : promotions) {
            if (String.valueOf(x.id).equals(p.get("id"))) {
                pr = x;
            }
        }
        if (pr == null) {
            return result(NO_DATA, "unknown media", userResponse(me));
        }
        long t = now();
        me.actions.removeIf(at -> at < t - HOUR);
        me.actions.add(t);
        // The lock counts feedback calls in the last hour. With the defaults, the 30th call within
        // an hour locks the account for 1200 seconds and empties the count. setLock changes both
        // numbers.
        if (me.actions.size() >= lockAfter) {
            me.lockUntil = t + lockSeconds * 1000L;
            me.actions.clear();
        }
        boolean first = me.done.add(pr.id);
        SiteUser target = site.get(pr.username);
        Video v = pr.itemId == null ? null : videos.get(pr.itemId);
        boolean real = pr.action == 1 ? v != null && v.likers.contains(me.username)
                : target != null && target.followers.contains(me.username);
        // Credit is given only when the site's own state shows the like or follow, the caller
        // reports result 1, this is the caller's first answer to that promotion, and the promotion
        // is not yet full. In every other case the call still succeeds, but no credit is given.
        if (num(p.get("result")) == 1 && first && real && pr.done < pr.count) {
            pr.done++;
            me.credits += pr.action == 1 ? EARN_LIKE : EARN_FOLLOW;
            return result(SUCCESS, "credited", userResponse(me));
        }
        return result(SUCCESS, real ? "not credited" : "the site does not show it", userResponse(me));
    }

    Reply publish(Account me, Map<String, String> p) {
        int action = num(p.get("action"));
        Object[] item = null;
        for (Object[] i : action == 1 ? LIKES : FOLLOWS) {
            if (i[0].equals(p.get("promoteItem"))) {
                item = i;
            }
        }
        int count = item != null ? (Integer) item[1] : num(p.get("count"));
        int cost = item != null ? (Integer) item[2] : num(p.get("credits"));
        boolean once = item != null && (Integer) item[3] == 1;
        SiteUser target = site.get(p.get("username"));
        Video v = action == 1 ? findVideo(p.getOrDefault("itemId", p.get("tid"))) : null;
        if ((action != 1 && action != 2) || count <= 0 || cost <= 0) {
            return result(BAD_REQUEST, "Bad promotion", userResponse(me));
        } else if (target == null || (action == 1 && v == null)) {
            return result(NO_DATA, "The username no longer exists", userResponse(me));
        } else if (target.secret) {
            return result(BAD_REQUEST, "The account is private", userResponse(me));
        } else if (once && (action == 1 ? me.likeOnce : me.followOnce)) {
            return result(BAD_REQUEST, "This offer can be used only once", userResponse(me));
        } else if (me.credits < cost) {
            return result(NOT_ENOUGH, "Not enough credits", userResponse(me));
        }
        me.credits -= cost;
        me.likeOnce |= once && action == 1;
        me.followOnce |= once && action == 2;
        promote(me, action, target.name, v == null ? null : v.itemId, count);
        return result(SUCCESS, "Your promotion of " + count + (action == 1 ? " likes" : " followers") + " has started.", userResponse(me));
    }

    void promote(Account owner, int action, String username, String itemId, int count) {
        Promotion pr = new Promotion();
        pr.id = nextPromotion++;
        pr.owner = owner.id;
        pr.action = action;
        pr.username = username;
        pr.itemId = itemId;
        pr.count = count;
        promotions.add(pr);
    }

    Reply purchase(Account me, Map<String, String> p) {
        String token = p.get("transactionId"), json = p.get("originalJson");
        // Receipts are not checked with any store. An order is accepted when it has a non-empty
        // transactionId, orderStatus "1" and a product from the table. If originalJson carries a
        // productId, it must match. Each token credits once; a repeated token gets ORDER_PROCESSED
        // with delta 0.
        if (token == null || token.isEmpty() || !"1".equals(p.get("orderStatus")) || product(p.get("productId")) == null) {
            return result(ORDER_INVALID, "Invalid order", null);
        }
        if (json != null && !json.isEmpty()) {
            Map<?, ?> receipt = GSON.fromJson(json, Map.class);
            Object id = receipt == null ? null : receipt.get("productId");
            if (id != null && !id.equals(p.get("productId"))) {
                return result(ORDER_INVALID, "Receipt does not match the order", null);
            }
        }
        if (!tokens.add(token)) {
            return result(ORDER_PROCESSED, "Order already processed", orderResponse(me, 0, 0));
        }
        return ok(orderResponse(me, grant(me, p.get("productId"), p, token), 1));
    }

    static Object[] product(String productId) {
        for (Object[] i : PRODUCTS) {
            if (i[1].equals(productId)) {
                return i;
            }
        }
        return null;
    }

    /** Credits a bought product to the account and queues the promotions it buys; -1 if unknown. */
    int grant(Account a, String productId, Map<String, String> p, String token) {
        Object[] i = product(productId);
        if (i == null) {
            return -1;
        }
        int credits = (Integer) i[3], action = (Integer) i[4], tag = (Integer) i[7];
        a.credits += credits;
        a.onceBought |= tag == 3;
        a.luckyShares += tag == 13 ? 1 : 0;
        a.vip = tag == 14 ? 1 : a.vip;
        if (action == 12) {
            a.subProduct = productId;
            a.subToken = token;
        }
        // The promoted user and video can also come from profileId split on "_". The third part is
        // read as the username and the fifth as the video. An explicit username or itemId
        // parameter wins over them.
        String[] profile = p.getOrDefault("profileId", "").split("_");
        String user = p.getOrDefault("username", profile.length > 2 ? profile[2] : a.username);
        Video v = findVideo(p.getOrDefault("itemId", profile.length > 4 ? profile[4] : null));
        if ((action == 1 || action == 11) && v != null) {
            promote(a, 1, v.owner.name, v.itemId, (Integer) i[5]);
        }
        if ((action == 2 || action == 11 || action == 12) && site.containsKey(user)) {
            promote(a, 2, user, null, action == 2 ? (Integer) i[5] : (Integer) i[6]);
        }
        return credits;
    }
}
