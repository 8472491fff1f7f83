// Stand-in for the werewolf game's server (not the real one): HTTP API on 127.0.0.1, in-memory state seeded from seed.json.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain stand-in for the game's server, so the app's own code can run on this machine. It serves every
 * path of qsbk.app.werewolf.utils.ApiPaths over HTTP (default port 18080) and the match and room websockets
 * (default port 18081, see {@link Sockets}), on 127.0.0.1 only. It plays no werewolf rules: tests (or the
 * /control endpoints) send the room messages a real server would send. All state lives in memory; nothing
 * leaves this machine.
 * <p>
 * Run alone: {@code java -cp ... gameserver.GameServer [httpPort [wsPort]]}. In-process: {@link #start()}.
 */
public class GameServer {
    public static final int HTTP_PORT = 18080;
    public static final int WS_PORT = 18081;
    public static final String SYSTEM_PEER = "werewolf_admin";

    private static GameServer instance;

    final Gson gson = new Gson();
    final Random rnd = new Random();
    final int httpPort;
    final int wsPort;
    /** http://127.0.0.1:port, used for file and share URLs. */
    public final String base;
    private final SignInApis signIn;
    private HttpServer http;
    Sockets sockets;

    // state (guarded by this)
    JsonObject seed;
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<Long, Set<Long>> follows = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    JsonObject version;
    final Map<String, String> phoneCodes = new HashMap<>();
    final Map<Long, String> sigs = new HashMap<>();
    final Map<String, Long> uploadTokens = new HashMap<>();
    final Map<String, List<JsonObject>> im = new HashMap<>();
    final Map<String, Integer> imRead = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final Map<String, Long> pushBinds = new LinkedHashMap<>();
    final Map<Long, List<String>> pushes = new HashMap<>();
    final List<String> log = new ArrayList<>();
    private String rawQuery;

    GameServer(int httpPort, int wsPort) {
        this.httpPort = httpPort;
        this.wsPort = wsPort;
        this.base = "http://127.0.0.1:" + httpPort;
        this.signIn = new SignInApis(base);
        reset();
    }

    // ---------------------------------------------------------------- start / stop

    public static void main(String[] args) throws Exception {
        int hp = args.length > 0 ? Integer.parseInt(args[0]) : HTTP_PORT;
        int wp = args.length > 1 ? Integer.parseInt(args[1]) : WS_PORT;
        GameServer s = start(hp, wp);
        System.out.println("Stand-in game server running (Ctrl-C to stop)");
        System.out.println("  host  127.0.0.1");
        System.out.println("  http  " + s.base + "   (also /dev and /test prefixes)");
        System.out.println("  match ws://127.0.0.1:" + wp + "/match");
        System.out.println("  room  ws://127.0.0.1:" + wp + "/room/<id>  and  /personal/<id>");
        Thread.currentThread().join();
    }

    /** Starts the server on the default ports, once; later calls return the running instance. */
    public static GameServer start() {
        return start(HTTP_PORT, WS_PORT);
    }

    public static synchronized GameServer start(int httpPort, int wsPort) {
        if (instance == null) {
            GameServer s = new GameServer(httpPort, wsPort);
            s.open();
            instance = s;
        }
        return instance;
    }

    /** The running instance, or null. */
    public static synchronized GameServer get() {
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    private void open() {
        final Throwable[] failure = new Throwable[1];
        // Started from a daemon thread so that the threads the HTTP server creates are daemons too.
        Thread t = new Thread(() -> {
            try {
                bindAll();
            } catch (BindException e) {
                // Another copy (e.g. from another class loader of the same test run) holds the ports: ask it to stop.
                askToStop();
                try {
                    bindAll();
                } catch (Throwable e2) {
                    failure[0] = e2;
                }
            } catch (Throwable e) {
                failure[0] = e;
            }
        }, "gameserver-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null)
            throw new IllegalStateException("game server could not start: " + failure[0], failure[0]);
    }

    private void bindAll() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "gameserver-http");
            th.setDaemon(true);
            return th;
        }));
        http.start();
        sockets = new Sockets(this, wsPort);
        Exception e = sockets.startAndWait();
        if (e != null) {
            http.stop(0);
            sockets = null;
            throw e;
        }
    }

    private void askToStop() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + "/control/shutdown").openConnection();
            c.setRequestMethod("POST");
            c.setConnectTimeout(1000);
            c.setReadTimeout(2000);
            c.getResponseCode();
            c.disconnect();
            Thread.sleep(300);
        } catch (Exception ignored) {
        }
    }

    /** Stops this instance (HTTP server and sockets). */
    public void shutdown() {
        if (http != null)
            http.stop(0);
        if (sockets != null)
            sockets.close();
        synchronized (GameServer.class) {
            if (instance == this)
                instance = null;
        }
    }

    /** Drops all changes: reloads seed.json, forgets rooms, groups, codes, uploads, messages and pushes. */
    public synchronized void reset() {
        seed = JsonParser.parseString(readSeed().replace("{base}", base)).getAsJsonObject();
        users.clear();
        follows.clear();
        files.clear();
        phoneCodes.clear();
        sigs.clear();
        uploadTokens.clear();
        im.clear();
        imRead.clear();
        feedback.clear();
        pushBinds.clear();
        pushes.clear();
        log.clear();
        for (JsonElement e : seed.getAsJsonArray("users"))
            users.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("follows"))
            follow(e.getAsJsonArray().get(0).getAsLong(), e.getAsJsonArray().get(1).getAsLong(), true);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet())
            files.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
        version = seed.getAsJsonObject("version").deepCopy();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("push_binds").entrySet())
            pushBinds.put(e.getKey(), e.getValue().getAsLong());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("messages").entrySet())
            for (JsonElement m : e.getValue().getAsJsonArray())
                imAdd(e.getKey(), SYSTEM_PEER, m.getAsJsonObject().get("data").toString(), m.getAsJsonObject().get("time").getAsLong());
        if (sockets != null)
            sockets.reset();
    }

    private static String readSeed() {
        try (InputStream in = GameServer.class.getResourceAsStream("seed.json")) {
            if (in == null)
                throw new IllegalStateException("gameserver/seed.json is not on the class path");
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- Java API for tests

    /** The last code sent to this phone number by the send-code endpoint, or null. */
    public synchronized String lastPhoneCode(String phone) {
        return phoneCodes.get(phone);
    }

    /** The token a user presents (user_id + token query parameters). */
    public synchronized String token(long userId) {
        JsonObject u = users.get(userId);
        return u == null ? null : str(u, "token");
    }

    /** A copy of a user's stored record (includes private keys such as token and phone). */
    public synchronized JsonObject user(long userId) {
        JsonObject u = users.get(userId);
        return u == null ? null : u.deepCopy();
    }

    /** Sets the latest app version that /v1/app/version reports (the app is version 1). */
    public synchronized void setLatestVersion(int versionCode, boolean force) {
        version.addProperty("version_code", versionCode);
        version.addProperty("version_name", "1." + (versionCode - 1));
        version.addProperty("force", force ? 1 : 0);
        version.addProperty("intro", versionCode > 1 ? "新版本：修复问题，提升体验" : "已是最新版本");
    }

    /** Posts an IM message from peer to identifier (data: JSON text, e.g. a FeedItem). Returns its seq. */
    public synchronized int imSend(String identifier, String peer, String data) {
        return imAdd(identifier, peer == null ? SYSTEM_PEER : peer, data, System.currentTimeMillis() / 1000);
    }

    /** Push notices queued for a user (JSON text as the push SDK hands it to PushReceiver: type, message, unread_count, extra). */
    public synchronized List<String> pushes(long userId) {
        return new ArrayList<>(pushes.getOrDefault(userId, new ArrayList<>()));
    }

    /** Queues a push notice for a user; message and extra are JSON text or plain text. */
    public synchronized void push(long userId, String type, String message, JsonObject extra) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("message", message);
        o.addProperty("unread_count", 1);
        if (extra != null)
            o.addProperty("extra", extra.toString());
        pushes.computeIfAbsent(userId, k -> new ArrayList<>()).add(o.toString());
    }

    /** Feedback received so far (user_id, content, contact, time). */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Adds a game record to a user's history. */
    public synchronized void addHistory(long userId, JsonObject record) {
        JsonObject h = seed.getAsJsonObject("history");
        if (!h.has(String.valueOf(userId)))
            h.add(String.valueOf(userId), new JsonArray());
        h.getAsJsonArray(String.valueOf(userId)).add(record);
    }

    /** Sends a message (JSON text, as RoomWebSocket reads it) to every player and watcher of a room; returns how many got it. */
    public int roomSend(int roomId, String json) {
        return sockets.roomSend(roomId, 0, json);
    }

    /** Sends a message to one player of a room; false if that player is not connected. */
    public boolean roomSendTo(int roomId, long userId, String json) {
        return sockets.roomSend(roomId, userId, json) > 0;
    }

    /** What a player sent on the room socket so far (heartbeats left out), oldest first. */
    public List<String> roomSent(int roomId, long userId) {
        return sockets.sent(roomId, userId);
    }

    /** Waits until the player has sent a message of this type on the room socket; returns the latest such message or null. */
    public String awaitRoomSent(int roomId, long userId, int type, long timeoutMs) {
        return sockets.await(roomId, userId, type, timeoutMs);
    }

    /** User ids by seat (index 0 = seat 1, 0 = empty seat) of a room, or an empty list. */
    public List<Long> roomSeats(int roomId) {
        return sockets.seats(roomId);
    }

    /** The room a user is seated in (0 if none). */
    public int roomOf(long userId) {
        return sockets.roomOf(userId);
    }

    /** Sends a message to a user's match socket (e.g. {"t":1010,"e":3}); false if not connected. */
    public boolean matchSend(long userId, String json) {
        return sockets.matchSend(userId, json);
    }

    /** What a user sent on the match socket so far (heartbeats left out). */
    public List<String> matchSent(long userId) {
        return sockets.sent(0, userId);
    }

    /** Waits until the user has sent a message of this type on the match socket; returns it or null. */
    public String awaitMatchSent(long userId, int type, long timeoutMs) {
        return sockets.await(0, userId, type, timeoutMs);
    }

    // ---------------------------------------------------------------- HTTP

    private static final Pattern USER_PATH = Pattern.compile("/v1/user/(\\d+)/(\\w+)");
    private static final Pattern REVIEW_PATH = Pattern.compile("/v1/game/(\\d+)/review");
    private static final Pattern CONTROL_ROOM = Pattern.compile("/control/room/(\\d+)(/send|/sent)?");
    private static final Pattern CONTROL_PUSH = Pattern.compile("/control/push/(\\d+)");

    /** Paths that ignore the caller's user_id/token. */
    private static boolean open(String path) {
        return path.startsWith("/v1/user/phone/") || path.startsWith("/v1/user/third/") || path.equals("/v1/user/country/code")
                || path.startsWith("/v1/im/") || path.equals("/v1/upload") || path.equals("/ping") || path.startsWith("/control/");
    }

    private static final Set<String> NEED_LOGIN = new HashSet<>(java.util.Arrays.asList("/v1/user/sig", "/v1/user/inroom",
            "/v1/feedback", "/v1/user/modify", "/v1/user/avatar/token", "/v1/user/bind", "/v1/user/search", "/v1/group/invite",
            "/v1/room/private/invite", "/v1/room/private/create", "/v1/push/bind", "/v1/push/unbind"));

    static String stripMode(String path) {
        if (path.startsWith("/dev/") || path.equals("/dev"))
            return path.substring(4);
        if (path.startsWith("/test/") || path.equals("/test"))
            return path.substring(5);
        return path;
    }

    private void handle(HttpExchange ex) {
        try {
            String path = stripMode(ex.getRequestURI().getPath());
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring(7));
                }
                String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
                reply(ex, data == null ? 404 : 200, type, data == null ? new byte[0] : data);
                return;
            }
            if (path.startsWith("/wechat/") || path.startsWith("/weibo/")) {
                JsonObject r = signIn.answer(path, q);
                // Weibo refuses with HTTP 400, WeChat with errcode in a 200 answer
                reply(ex, r == null ? 404 : r.has("error_code") ? 400 : 200, "application/json; charset=utf-8",
                        (r == null ? err(-404, "no such path: " + path) : r).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>(q);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && !path.equals("/v1/upload") && !path.startsWith("/control/")
                    && (ct == null || ct.contains("form-urlencoded")))
                p.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            else if (body.length > 0 && ct.contains("json") && !path.startsWith("/control/"))
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            JsonObject r;
            synchronized (this) {
                log.add(ex.getRequestMethod() + " " + path);
                rawQuery = ex.getRequestURI().getRawQuery();
                r = route(ex.getRequestMethod(), path, q, p, body);
            }
            reply(ex, r == null ? 404 : 200, "application/json; charset=utf-8",
                    (r == null ? err(-404, "no such path: " + path) : r).toString().getBytes(StandardCharsets.UTF_8));
            if ("/control/shutdown".equals(path))
                new Thread(this::shutdown).start();
        } catch (Throwable t) {
            try {
                reply(ex, 500, "application/json; charset=utf-8", err(-500, String.valueOf(t)).toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
        ex.close();
    }

    private JsonObject route(String method, String path, Map<String, String> q, Map<String, String> p, byte[] body) {
        // identity: user_id and token from the query string (form as a fallback)
        String su = q.get("user_id"), st = q.get("token");
        if (su == null && st == null) {
            su = p.get("user_id");
            st = p.get("token");
        }
        long me = 0;
        boolean bad = false;
        if (su != null && !su.isEmpty()) {
            JsonObject u = users.get(toLong(su));
            // the bind call's own "token" parameter (the platform's) keeps NetRequest from adding the user's token
            if (u != null && (st == null ? path.equals("/v1/user/bind") : st.equals(str(u, "token"))))
                me = toLong(su);
            else
                bad = true;
        }
        if (!open(path) && (bad || (me == 0 && NEED_LOGIN.contains(path))))
            return err(-103, "登录已过期，请重新登录");

        Matcher m = USER_PATH.matcher(path);
        if (m.matches())
            return userPath(toLong(m.group(1)), m.group(2), me, p);
        m = REVIEW_PATH.matcher(path);
        if (m.matches()) {
            JsonElement rv = seed.getAsJsonObject("reviews").get(m.group(1));
            if (rv == null)
                return err(-1, "没有这局游戏的回顾");
            JsonObject o = review(rv.getAsJsonObject());
            o.add("review", o.deepCopy());
            return o;
        }
        if (path.startsWith("/control/"))
            return control(path, q, body);

        switch (path) {
        case "/ping":
            return ok().put("ts", System.currentTimeMillis()).o;
        case "/v1/app/version": {
            JsonObject o = version.deepCopy();
            o.addProperty("err", 0);
            return o;
        }
        case "/v1/game/config": {
            JsonObject o = ok().o;
            o.add("feed_list", seed.get("areas"));
            for (String k : new String[]{"share", "personal_room", "rank_share", "explode"})
                o.add(k, seed.get(k));
            return o;
        }
        case "/v1/user/prestream":
            return ok().put("stream", base + "/ping").o;
        case "/v1/user/inroom": {
            int room = inroom(me);
            return ok().put("inroom", room).put("game_type", room > 0 ? sockets.areaOf(room) : "")
                    .put("personal", room > 0 && sockets.isPersonal(room) ? 1 : 0).o;
        }
        case "/v1/user/sig":
            return ok().put("usersig", sig(me)).put("identifier", String.valueOf(me)).o;
        case "/v1/feedback": {
            String content = p.getOrDefault("content", "").trim();
            if (content.isEmpty())
                return err(-1, "反馈内容不能为空");
            JsonObject f = new JsonObject();
            f.addProperty("user_id", me);
            f.addProperty("content", content);
            f.addProperty("contact", p.getOrDefault("contact", ""));
            f.addProperty("time", System.currentTimeMillis() / 1000);
            feedback.add(f);
            return ok().put("msg", "感谢您的反馈，我们会尽快处理").o;
        }
        case "/v1/user/modify": {
            JsonObject u = users.get(me);
            String name = p.get("name");
            if (name != null) {
                name = name.trim();
                if (name.length() < 2)
                    return err(-1, "用户名太短了，最少2位");
                u.addProperty("name", name);
            }
            for (String k : new String[]{"avatar", "gender", "intro"})
                if (p.containsKey(k))
                    u.addProperty(k, p.get(k));
            return ok().put("user", pub(u, me)).o;
        }
        case "/v1/user/avatar/token": {
            String token = "up-" + me + "-" + Integer.toHexString(rnd.nextInt());
            uploadTokens.put(token, me);
            return ok().put("token", token).put("key", "avatar/" + me + "-" + System.currentTimeMillis() + ".jpg").o;
        }
        case "/v1/upload":
            return upload(q, body);
        case "/v1/user/bind":
            return bind(me, p);
        case "/v1/user/search": {
            String name = p.getOrDefault("name", "").trim();
            JsonObject found = null;
            for (JsonObject u : users.values())
                if (!name.isEmpty() && name.equals(str(u, "name")))
                    found = u;
            for (JsonObject u : users.values())
                if (found == null && !name.isEmpty() && str(u, "name").toLowerCase().contains(name.toLowerCase()))
                    found = u;
            Put r = ok();
            if (found != null)
                r.put("user", pub(found, me));
            return r.o;
        }
        case "/v1/group/invite":
        case "/v1/room/private/invite":
            return invite(me, p);
        case "/v1/room/private/check": {
            int id = (int) toLong(p.get("room_id"));
            if (!sockets.privateOpen(id))
                return err(-417, "游戏已开始或房间不存在");
            return ok().put("room_id", id).put("room", sockets.privateInfo(id, me, 1024)).o;
        }
        case "/v1/room/private/create": {
            int id = sockets.createPrivate(me, p.get("version"), (int) toLong(p.getOrDefault("size", "12")));
            return ok().put("room_id", id).put("room", sockets.privateInfo(id, me, 1024)).o;
        }
        case "/v1/push/bind":
        case "/v1/push/bind/unknown": {
            String token = p.get("push_token");
            if (token == null || token.isEmpty())
                return err(-1, "push_token is empty");
            pushBinds.put(token, path.endsWith("unknown") ? 0L : me);
            return ok().o;
        }
        case "/v1/push/unbind": {
            long who = me;
            pushBinds.values().removeIf(v -> v == who);
            return ok().o;
        }
        case "/v1/user/phone/code": {
            String phone = p.getOrDefault("phone", "").replace(" ", "");
            if (!phone.matches("\\d{5,15}"))
                return err(-1, "手机号格式不正确");
            String code = String.valueOf(1000 + rnd.nextInt(9000));
            phoneCodes.put(phone, code);
            System.out.println("[gameserver] code for " + phone + ": " + code);
            return ok().put("msg", "验证码已发送").o;
        }
        case "/v1/user/phone/login": {
            String phone = p.getOrDefault("phone", "").replace(" ", "");
            String code = p.get("code");
            if (code == null || !code.equals(phoneCodes.get(phone)))
                return err(-1, "验证码错误");
            phoneCodes.remove(phone);
            return login("phone", phone);
        }
        case "/v1/user/third/login":
            return thirdLogin(p);
        case "/v1/user/country/code": {
            JsonArray c = seed.getAsJsonArray("countries");
            return ok().put("country_code", c.get(0).getAsJsonObject().get("code").getAsString()).put("countries", c).o;
        }
        case "/v1/rank/list":
            return rank(me);
        case "/v1/game/playing": {
            JsonArray list = seed.getAsJsonArray("playing").deepCopy();
            sockets.addPlaying(list);
            return ok().put("datas", list).put("playingGames", list).o;
        }
        case "/v1/im/login": {
            String id = p.get("identifier");
            String sig = id == null ? null : sigs.get(toLong(id));
            if (sig == null || !sig.equals(p.get("sig")))
                return err(-1, "sig invalid");
            return ok().o;
        }
        case "/v1/im/messages": {
            String k = p.get("identifier") + "|" + p.getOrDefault("peer", SYSTEM_PEER);
            List<JsonObject> list = im.getOrDefault(k, new ArrayList<>());
            JsonArray a = new JsonArray();
            list.forEach(a::add);
            int read = imRead.getOrDefault(k, 0);
            return ok().put("messages", a).put("read_seq", read).put("unread", Math.max(0, list.size() - read)).o;
        }
        case "/v1/im/read": {
            String k = p.get("identifier") + "|" + p.getOrDefault("peer", SYSTEM_PEER);
            imRead.put(k, Math.max(imRead.getOrDefault(k, 0), (int) toLong(p.get("seq"))));
            return ok().put("read_seq", imRead.get(k)).o;
        }
        case "/v1/im/send": {
            String id = p.get("identifier"), data = p.get("data");
            if (id == null || data == null)
                return err(-1, "identifier and data are required");
            return ok().put("seq", imAdd(id, p.getOrDefault("peer", SYSTEM_PEER), data, System.currentTimeMillis() / 1000)).o;
        }
        default:
            return null;
        }
    }

    private JsonObject userPath(long id, String what, long me, Map<String, String> p) {
        JsonObject u = users.get(id);
        if (u == null)
            return err(-1, "用户不存在");
        switch (what) {
        case "info":
            return ok().put("user", pub(u, me)).o;
        case "history": {
            JsonElement h = seed.getAsJsonObject("history").get(String.valueOf(id));
            return ok().put("history", h == null ? new JsonArray() : h).o;
        }
        case "follow":
        case "unfollow": {
            if (me == 0)
                return err(-103, "请先登录");
            if (me == id)
                return err(-1, "不能关注自己");
            boolean on = what.equals("follow");
            follow(me, id, on);
            if (on) {
                JsonObject who = users.get(me);
                JsonObject extra = new JsonObject();
                extra.addProperty("title", "新的关注");
                extra.addProperty("redirect_type", "friend");
                extra.addProperty("redirect_id", String.valueOf(me));
                push(id, "user_follow", str(who, "name") + " 关注了你", extra);
            }
            return ok().put("msg", on ? "关注成功" : "已取消关注").put("user", pub(u, me)).o;
        }
        case "friends":
        case "follows":
        case "followers": {
            if (me == 0)
                return err(-103, "请先登录");
            List<Long> ids = new ArrayList<>();
            for (long o : users.keySet()) {
                boolean a = follows(id, o), b = follows(o, id);
                if (what.equals("friends") ? a && b : what.equals("follows") ? a : b)
                    ids.add(o);
            }
            // online and in-room users first
            ids.sort((x, y) -> Integer.compare(rankOnline(y), rankOnline(x)));
            int page = Math.max(1, (int) toLong(p.getOrDefault("page", "1")));
            int count = Math.max(1, (int) toLong(p.getOrDefault("count", "20")));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * count; i < Math.min(ids.size(), page * count); i++) {
                JsonObject f = users.get(ids.get(i));
                long fid = ids.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("id", fid);
                o.addProperty("name", str(f, "name"));
                o.addProperty("avatar", str(f, "avatar"));
                o.addProperty("gender", str(f, "gender"));
                o.addProperty("is_follow", follows(id, fid));
                o.addProperty("is_followed", follows(fid, id));
                o.addProperty("online", online(fid) ? 1 : 0);
                o.addProperty("inroom", inroom(fid));
                data.add(o);
            }
            JsonObject feed = new JsonObject();
            feed.addProperty("friend_count", countRel(id, 0));
            feed.addProperty("follow_count", countRel(id, 1));
            feed.addProperty("followed_count", countRel(id, 2));
            feed.add("data", data);
            return ok().put("feed", feed).o;
        }
        default:
            return null;
        }
    }

    private JsonObject control(String path, Map<String, String> q, byte[] body) {
        Matcher m = CONTROL_ROOM.matcher(path);
        long uid = toLong(q.get("user_id"));
        if (m.matches()) {
            int room = (int) toLong(m.group(1));
            if ("/send".equals(m.group(2))) {
                int n = 0;
                for (String msg : messages(body))
                    n = sockets.roomSend(room, uid, msg);
                return ok().put("delivered", n).o;
            }
            if ("/sent".equals(m.group(2))) {
                JsonObject sent = new JsonObject();
                for (long u : uid > 0 ? java.util.Collections.singletonList(uid) : sockets.senders(room)) {
                    JsonArray a = new JsonArray();
                    for (String s : sockets.sent(room, u))
                        a.add(JsonParser.parseString(s));
                    sent.add(String.valueOf(u), a);
                }
                return ok().put("sent", sent).o;
            }
            return ok().put("room", sockets.describe(room)).o;
        }
        m = CONTROL_PUSH.matcher(path);
        if (m.matches()) {
            JsonArray a = new JsonArray();
            pushes.getOrDefault(toLong(m.group(1)), new ArrayList<>()).forEach(a::add);
            return ok().put("pushes", a).o;
        }
        switch (path) {
        case "/control/shutdown":
            return ok().put("server", "gameserver").o;
        case "/control/reset":
            reset();
            return ok().o;
        case "/control/code":
            return ok().put("code", phoneCodes.get(q.getOrDefault("phone", ""))).o;
        case "/control/version":
            setLatestVersion((int) toLong(q.getOrDefault("version_code", "1")), "1".equals(q.get("force")));
            return ok().put("version", version).o;
        case "/control/match/send": {
            boolean sent = false;
            for (String msg : messages(body))
                sent = sockets.matchSend(uid, msg);
            return ok().put("delivered", sent ? 1 : 0).o;
        }
        case "/control/im/send":
            return ok().put("seq", imAdd(q.get("identifier"), q.getOrDefault("peer", SYSTEM_PEER),
                    new String(body, StandardCharsets.UTF_8), System.currentTimeMillis() / 1000)).o;
        case "/control/feedback": {
            JsonArray a = new JsonArray();
            feedback.forEach(a::add);
            return ok().put("feedback", a).o;
        }
        case "/control/log": {
            JsonArray a = new JsonArray();
            log.forEach(a::add);
            return ok().put("log", a).o;
        }
        default:
            return null;
        }
    }

    /** A control body: one JSON object, or an array of them sent in order. */
    private static List<String> messages(byte[] body) {
        List<String> out = new ArrayList<>();
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (e.isJsonArray())
            e.getAsJsonArray().forEach(x -> out.add(x.toString()));
        else if (e.isJsonObject())
            out.add(e.toString());
        return out;
    }

    // ---------------------------------------------------------------- login, bind, upload, invite, rank

    private JsonObject login(String kind, String key) {
        JsonObject u = null;
        for (JsonObject x : users.values())
            if (key.equals(str(x, kind)))
                u = x;
        boolean created = u == null;
        if (created) {
            long id = 10001;
            for (long x : users.keySet())
                id = Math.max(id, x + 1);
            u = new JsonObject();
            u.addProperty("id", id);
            u.addProperty("name", "");
            u.addProperty("avatar", "");
            u.addProperty("gender", "");
            u.addProperty("level", 1);
            u.addProperty("exp", 0);
            u.addProperty("cup", 1000);
            u.addProperty("last_cup", 1000);
            u.addProperty("high_cup", 1000);
            u.addProperty("online", true);
            u.addProperty("inroom", 0);
            u.addProperty("origin", kind);
            u.addProperty(kind, key);
            u.addProperty("token", "tk-" + id + "-" + Long.toHexString(rnd.nextLong() & 0xffffffffL));
            users.put(id, u);
        }
        long id = u.get("id").getAsLong();
        u.addProperty("online", true);
        boolean isNew = created || str(u, "name").isEmpty();
        return ok().put("user", pub(u, id)).put("token", str(u, "token")).put("is_new", isNew ? 1 : 0)
                .put("usersig", sig(id)).put("balance", 0).put("certificate", 0).o;
    }

    private JsonObject thirdLogin(Map<String, String> p) {
        String sns = p.getOrDefault("sns", "");
        String code = p.getOrDefault("code", ""), token = p.getOrDefault("token", p.getOrDefault("access_token", ""));
        String openid = p.getOrDefault("openid", p.getOrDefault("uid", ""));
        if (sns.equals("wx") || sns.equals("wechat")) {
            String wx = SignInApis.wechatOpenId(code);
            return wx != null ? login("wx", wx) : err(-1, "微信授权失败");
        }
        if (token.isEmpty() || openid.isEmpty())
            return err(-1, "授权失败");
        if (sns.equals("qq"))
            return login("qq", openid);
        if (sns.equals("wb") || sns.equals("weibo") || sns.equals("sina"))
            return login("wb", openid);
        return err(-1, "不支持的登录方式: " + sns);
    }

    private JsonObject bind(long me, Map<String, String> p) {
        String sns = p.getOrDefault("sns", "");
        String openid = p.getOrDefault("openid", "");
        String token = p.getOrDefault("token", "");
        if (openid.isEmpty() && token.startsWith("wx-"))
            openid = token.substring(3);
        if (openid.isEmpty())
            openid = token;
        if (!sns.matches("wx|qq|wb") || openid.isEmpty())
            return err(-1, "绑定参数错误");
        for (JsonObject x : users.values())
            if (openid.equals(str(x, sns)) && x.get("id").getAsLong() != me)
                return err(-1, "该账号已绑定其他用户");
        users.get(me).addProperty(sns, openid);
        return ok().put("msg", "绑定成功").put("user", pub(users.get(me), me)).o;
    }

    private JsonObject upload(Map<String, String> q, byte[] body) {
        // the uploader may add the user's own user_id/token beside the upload token: any "token" value may be it
        Long uid = null;
        for (String kv : (rawQuery == null ? "" : rawQuery).split("&")) {
            Map<String, String> one = parseQuery(kv);
            if (uid == null && one.containsKey("token"))
                uid = uploadTokens.get(one.get("token"));
        }
        if (uid == null)
            return err(-1, "上传凭证无效");
        String key = q.get("key");
        if (key == null || key.isEmpty())
            key = "upload/" + uid + "-" + System.currentTimeMillis();
        files.put(key, body);
        String url = base + "/files/" + key;
        JsonObject u = users.get(uid);
        if (u != null)
            u.addProperty("avatar", url);
        return ok().put("key", key).put("url", url).put("avatar", url).o;
    }

    private JsonObject invite(long me, Map<String, String> p) {
        JsonObject from = users.get(me);
        boolean group = p.containsKey("group_id");
        JsonObject msg = new JsonObject();
        msg.addProperty(group ? "group_id" : "room_id", toLong(p.get(group ? "group_id" : "room_id")));
        msg.addProperty("id", me);
        msg.addProperty("name", str(from, "name"));
        msg.addProperty("avatar", str(from, "avatar"));
        msg.addProperty("game_type", p.getOrDefault("game_type", group ? "" : "C"));
        JsonObject extra = new JsonObject();
        extra.addProperty("title", group ? "组队邀请" : "私房邀请");
        extra.addProperty("popup", true);
        int n = 0;
        for (String s : p.getOrDefault("userids", "").split(",")) {
            long to = toLong(s.trim());
            if (users.containsKey(to)) {
                push(to, group ? "group_invite" : "invite_friend", msg.toString(), extra);
                n++;
            }
        }
        if (n == 0)
            return err(-1, "没有可邀请的玩家");
        return ok().put("msg", "已发送邀请").put("count", n).o;
    }

    private JsonObject rank(long me) {
        JsonObject r = ok().put("avatar_template", "").put("rank", rankList("cup")).put("last_rank", rankList("last_cup")).o;
        JsonObject info = seed.getAsJsonObject("rank_info").deepCopy();
        info.addProperty("ts", System.currentTimeMillis() / 1000);
        r.add("info", info);
        for (JsonElement e : r.getAsJsonArray("rank"))
            if (e.getAsJsonObject().get("user_id").getAsLong() == me)
                r.add("me", e);
        return r;
    }

    private JsonArray rankList(String cupKey) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : users.values())
            if (!str(u, "name").isEmpty())
                list.add(u);
        list.sort((a, b) -> Integer.compare(b.get(cupKey).getAsInt(), a.get(cupKey).getAsInt()));
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            JsonObject u = list.get(i), o = new JsonObject();
            long id = u.get("id").getAsLong();
            o.addProperty("user_id", id);
            o.addProperty("name", str(u, "name"));
            o.addProperty("avatar", str(u, "avatar"));
            o.addProperty("win", u.has("total_win") ? u.get("total_win").getAsInt() : 0);
            o.addProperty("cup", u.get(cupKey).getAsInt());
            o.addProperty("up", u.has("up") ? u.get("up").getAsInt() : 0);
            o.addProperty("online", online(id) ? 1 : 0);
            o.addProperty("inroom", inroom(id));
            o.addProperty("rank", i + 1);
            out.add(o);
        }
        return out;
    }

    /** A game review with the GameReview field names; users and detail also carry the short socket keys. */
    private JsonObject review(JsonObject rv) {
        JsonObject o = rv.deepCopy();
        for (JsonElement e : o.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String[][] keys = {{"uid", "i"}, {"name", "e"}, {"avatar", "a"}, {"role", "r"}, {"number", "n"}, {"dead", "d"}, {"is_you", "y"}};
            for (String[] k : keys)
                if (u.has(k[0]))
                    u.add(k[1], u.get(k[0]));
        }
        for (JsonElement e : o.getAsJsonArray("detail")) {
            JsonObject d = e.getAsJsonObject();
            String[][] keys = {{"type", "t"}, {"msg", "m"}, {"title", "k"}, {"color", "c"}};
            for (String[] k : keys)
                if (d.has(k[0]))
                    d.add(k[1], d.get(k[0]));
        }
        o.addProperty("err", 0);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    /** A user as the app's WUser reads it, seen by viewer (is_follow: viewer follows them). */
    JsonObject pub(JsonObject u, long viewer) {
        JsonObject o = u.deepCopy();
        for (String k : new String[]{"token", "phone", "wx", "qq", "wb"})
            o.remove(k);
        long id = u.get("id").getAsLong();
        o.addProperty("origin_id", id);
        o.addProperty("platform_id", id);
        if (!o.has("origin"))
            o.addProperty("origin", "phone");
        o.addProperty("is_follow", follows(viewer, id));
        o.addProperty("is_followed", follows(id, viewer));
        o.addProperty("online", online(id));
        o.addProperty("inroom", inroom(id));
        return o;
    }

    int inroom(long id) {
        int live = sockets == null ? 0 : sockets.roomOf(id);
        JsonObject u = users.get(id);
        return live > 0 ? live : u != null && u.has("inroom") ? u.get("inroom").getAsInt() : 0;
    }

    boolean online(long id) {
        JsonObject u = users.get(id);
        return (sockets != null && sockets.connected(id)) || (u != null && u.has("online") && u.get("online").getAsBoolean());
    }

    private int rankOnline(long id) {
        return inroom(id) > 0 ? 2 : online(id) ? 1 : 0;
    }

    private boolean follows(long a, long b) {
        return follows.getOrDefault(a, new HashSet<>()).contains(b);
    }

    private void follow(long a, long b, boolean on) {
        if (on)
            follows.computeIfAbsent(a, k -> new HashSet<>()).add(b);
        else
            follows.getOrDefault(a, new HashSet<>()).remove(b);
    }

    /** rel 0 friends, 1 follows, 2 followers. */
    private int countRel(long id, int rel) {
        int n = 0;
        for (long o : users.keySet()) {
            boolean a = follows(id, o), b = follows(o, id);
            if (rel == 0 ? a && b : rel == 1 ? a : b)
                n++;
        }
        return n;
    }

    /**
     * The usersig made here is a random label, kept per user until reset and checked only by
     * /v1/im/login. A Tencent IM UserSig is instead a signed ticket with an expiry, which
     * Tencent's own servers verify.
     */
    private String sig(long id) {
        return sigs.computeIfAbsent(id, k -> "sig-" + k + "-" + Long.toHexString(rnd.nextLong() & 0xffffffffffL));
    }

    private int imAdd(String identifier, String peer, String data, long time) {
        List<JsonObject> list = im.computeIfAbsent(identifier + "|" + peer, k -> new ArrayList<>());
        JsonObject m = new JsonObject();
        m.addProperty("seq", list.size() + 1);
        m.addProperty("time", time);
        m.addProperty("peer", peer);
        m.addProperty("data", data);
        list.add(m);
        return list.size();
    }

    Put ok() {
        return new Put().put("err", 0);
    }

    static JsonObject err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("err", code);
        o.addProperty("msg", msg);
        o.addProperty("err_msg", msg);
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long toLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Small builder for JSON replies. */
    static class Put {
        final JsonObject o = new JsonObject();

        Put put(String k, Object v) {
            if (v instanceof JsonElement)
                o.add(k, (JsonElement) v);
            else if (v instanceof Number)
                o.addProperty(k, (Number) v);
            else if (v instanceof Boolean)
                o.addProperty(k, (Boolean) v);
            else
                o.addProperty(k, v == null ? null : String.valueOf(v));
            return this;
        }
    }
}
