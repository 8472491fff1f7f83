// Stand-in for the werewolf game's server: its match socket (groups, private-room lookup, matching) and room socket (seats, relay).
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One websocket server for both sockets, routed by the handshake path (a leading /dev or /test is dropped):
 * /match (utils.MatchWebSocket, RoomEntryActivity) and /room/&lt;id&gt; or /personal/&lt;id&gt; (utils.RoomWebSocket). The query string
 * carries user_id and token (room_id too for rooms). A bad token closes with 4403, an unknown path with 4404.
 * Messages are JSON text with the type under "t"; heartbeats (t 3 or 1003) are echoed. All state is guarded
 * by the GameServer instance.
 */
class Sockets extends WebSocketServer {
    private final GameServer gs;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    /** What a connection is: kind "match" (room 0) or "room". */
    static class Conn {
        String kind;
        int room;
        long uid;
    }

    static class Group {
        int id, size, room;
        String area;
        long master;
        final List<Long> members = new ArrayList<>();
        final Set<Long> prepared = new HashSet<>();
    }

    static class Room {
        int id, size;
        String area, version = "a";
        boolean personal, started, over;
        long master;
        /** user id per seat (index 0 = seat 1); 0 = empty seat */
        final List<Long> seats = new ArrayList<>();
        final Set<Long> watchers = new LinkedHashSet<>();
        final Set<Long> prepared = new HashSet<>();
        final Map<Long, WebSocket> conns = new LinkedHashMap<>();
    }

    private final Map<Integer, Group> groups = new HashMap<>();
    private final Map<Integer, Room> rooms = new HashMap<>();
    private final Map<Long, WebSocket> match = new HashMap<>();
    /** what each user sent: key room id (0 = match socket) -> user id -> messages */
    private final Map<Integer, Map<Long, List<String>>> sent = new HashMap<>();
    private int nextId = 300001;

    Sockets(GameServer gs, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.gs = gs;
        setReuseAddr(true);
        setDaemon(true);
        setConnectionLostTimeout(0);
        reset();
    }

    Exception startAndWait() throws InterruptedException {
        start();
        if (!started.await(5, TimeUnit.SECONDS) && startError == null)
            startError = new IllegalStateException("websocket server did not start");
        return startError;
    }

    void close() {
        try {
            stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Closes every connection and forgets groups and rooms; seeds the private rooms again. */
    void reset() {
        synchronized (gs) {
            for (WebSocket c : new ArrayList<>(getConnections()))
                c.close(1000, "server reset");
            groups.clear();
            rooms.clear();
            match.clear();
            sent.clear();
            nextId = 300001;
            for (JsonElement e : gs.seed.getAsJsonArray("private_rooms")) {
                JsonObject o = e.getAsJsonObject();
                Room r = newRoom(o.get("id").getAsInt(), "C", true, o.get("size").getAsInt());
                r.master = o.get("master").getAsLong();
                r.version = o.get("version").getAsString();
            }
        }
    }

    // ---------------------------------------------------------------- websocket events

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String res = handshake.getResourceDescriptor();
        int q = res.indexOf('?');
        String path = GameServer.stripMode(q < 0 ? res : res.substring(0, q));
        Map<String, String> params = GameServer.parseQuery(q < 0 ? null : res.substring(q + 1));
        long uid = GameServer.toLong(params.get("user_id"));
        synchronized (gs) {
            JsonObject u = gs.users.get(uid);
            if (u == null || !GameServer.str(u, "token").equals(params.get("token"))) {
                conn.close(4403, "token expired");
                return;
            }
            Conn c = new Conn();
            c.uid = uid;
            String[] parts = path.split("/");
            if (path.equals("/match")) {
                c.kind = "match";
                WebSocket old = match.put(uid, conn);
                if (old != null && old != conn)
                    old.close(1000, "replaced");
            } else if (parts.length == 3 && (parts[1].equals("room") || parts[1].equals("personal")) && parts[2].matches("\\d+")) {
                c.kind = "room";
                c.room = Integer.parseInt(parts[2]);
            } else {
                conn.close(4404, "no such path: " + path);
                return;
            }
            conn.setAttachment(c);
            if (c.kind.equals("room"))
                enterRoom(conn, uid, c.room, parts[1].equals("personal"));
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        onMessage(conn, StandardCharsets.UTF_8.decode(bytes).toString());
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Conn c = conn.getAttachment();
        if (c == null)
            return;
        JsonObject o;
        try {
            o = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            return;
        }
        int t = o.has("t") ? o.get("t").getAsInt() : -1;
        if (t == 3 || t == 1003) {
            send(conn, "{\"t\":" + t + "}");
            return;
        }
        synchronized (gs) {
            sent.computeIfAbsent(c.room, k -> new HashMap<>()).computeIfAbsent(c.uid, k -> new ArrayList<>()).add(text);
            if (c.kind.equals("match"))
                onMatch(conn, c.uid, t, o);
            else
                onRoom(c.uid, rooms.get(c.room), t, o);
            gs.notifyAll();
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Conn c = conn.getAttachment();
        if (c == null)
            return;
        synchronized (gs) {
            if (c.kind.equals("match")) {
                match.remove(c.uid, conn);
                return;
            }
            Room r = rooms.get(c.room);
            if (r == null || !r.conns.remove(c.uid, conn))
                return;
            r.watchers.remove(c.uid);
            // leaving a private room's lobby is leaving the room; in a game the seat stays (offline)
            if (r.personal && !r.started)
                leaveRoom(r, c.uid, 97);
        }
    }

    // ---------------------------------------------------------------- match socket

    private void onMatch(WebSocket conn, long uid, int t, JsonObject o) {
        Group g = groupOf(uid);
        switch (t) {
        case 1012: { // create a group (a private room when the area is C)
            String area = str(o, "g");
            if ("C".equals(area)) {
                int id = createPrivate(uid, null, 12);
                send(conn, privateInfo(id, uid, 1024).toString());
                return;
            }
            if (g != null)
                leaveGroup(g, uid);
            g = new Group();
            g.id = nextId();
            g.area = area;
            g.size = areaInt(area, "group_size", 3);
            g.master = uid;
            g.members.add(uid);
            g.prepared.add(uid);
            groups.put(g.id, g);
            sendGroup(g, 1015, 0);
            return;
        }
        case 1014: { // join a group by id, or look up a private room by its code
            int id = o.has("d") ? o.get("d").getAsInt() : 0;
            Group to = groups.get(id);
            if (to != null) {
                if (!to.members.contains(uid)) {
                    if (to.room > 0) {
                        error(conn, "队伍已开始匹配", 0);
                        return;
                    }
                    if (to.members.size() >= to.size) {
                        error(conn, "队伍已满", 0);
                        return;
                    }
                    if (g != null)
                        leaveGroup(g, uid);
                    to.members.add(uid);
                }
                sendGroup(to, 1015, uid);
                send(conn, groupInfo(to, uid, 1024).toString());
                return;
            }
            Room r = rooms.get(id);
            if (r != null && r.personal && !r.started) {
                if (seated(r) >= r.size && !r.seats.contains(uid))
                    error(conn, "房间已满", 0);
                else
                    send(conn, privateInfo(id, uid, 1024).toString());
                return;
            }
            error(conn, "房间不存在或游戏已开始", 1);
            return;
        }
        case 1013: // leave the group
            if (g != null)
                leaveGroup(g, uid);
            return;
        case 1018:
        case 1019: // prepare / cancel
            if (g == null)
                return;
            if (t == 1018)
                g.prepared.add(uid);
            else
                g.prepared.remove(uid);
            sendGroup(g, 1020, 0, "i", uid, "p", t == 1018 ? 1 : 0);
            return;
        case 102:
        case 1016: { // kick (master only): {"t":102,"i":uid}
            long who = o.has("i") ? o.get("i").getAsLong() : 0;
            if (g == null || g.master != uid || who == uid || !g.members.contains(who))
                return;
            WebSocket kc = match.get(who);
            leaveGroup(g, who);
            if (kc != null) {
                send(kc, msg(1016, "i", who).toString());
                error(kc, "你已被队长移出队伍", 0);
            }
            return;
        }
        case 1021: { // the master starts matching the group
            if (g == null)
                return;
            if (g.master != uid) {
                error(conn, "只有队长可以开始匹配", 0);
                return;
            }
            if (!g.prepared.containsAll(g.members)) {
                error(conn, "还有队员没有准备", 0);
                return;
            }
            g.room = g.id;
            if (!rooms.containsKey(g.room))
                newRoom(g.room, g.area, false, areaInt(g.area, "room_size", 12));
            sendGroup(g, 1022, 0, "h", g.id, "r", g.room, "g", g.area);
            return;
        }
        case 1001:
        case 1026: { // start matching: alone (1001, area under g) or as a group (1026, group id under h)
            Group mine = t == 1026 ? groups.get(o.has("h") ? o.get("h").getAsInt() : 0) : g != null && g.room > 0 ? g : null;
            String area = mine != null ? mine.area : str(o, "g").isEmpty() ? "N" : str(o, "g");
            int room;
            if (mine != null) {
                room = mine.id;
                mine.room = room;
                if (!rooms.containsKey(room))
                    newRoom(room, area, false, areaInt(area, "room_size", 12));
            } else {
                room = newRoom(nextId(), area, false, areaInt(area, "room_size", 12)).id;
            }
            send(conn, msg(1005, "i", uid, "r", room, "g", area, "s", rooms.get(room).size).toString());
            return;
        }
        default: // 1002 (cancel) and anything else: only logged
        }
    }

    private void leaveGroup(Group g, long uid) {
        g.members.remove(uid);
        g.prepared.remove(uid);
        if (g.members.isEmpty()) {
            groups.remove(g.id);
            return;
        }
        sendGroup(g, 1016, 0, "i", uid);
        if (g.master == uid) {
            g.master = g.members.get(0);
            g.prepared.add(g.master);
            sendGroup(g, 1015, 0);
        }
    }

    private Group groupOf(long uid) {
        for (Group g : groups.values())
            if (g.members.contains(uid))
                return g;
        return null;
    }

    /** Sends type t to every member except skip: group info for 1015/1024, else the given keys. */
    private void sendGroup(Group g, int t, long skip, Object... kv) {
        for (long m : g.members) {
            WebSocket c = match.get(m);
            if (c != null && m != skip)
                send(c, (t == 1015 || t == 1024 ? groupInfo(g, m, t) : msg(t, kv)).toString());
        }
    }

    /** PrivateRoomInfoMessage of a group, as member `to` sees it. */
    private JsonObject groupInfo(Group g, long to, int t) {
        JsonObject o = msg(t, "r", g.id, "h", g.id, "s", g.size, "g", g.area, "e", 0);
        JsonArray users = new JsonArray();
        for (long m : g.members)
            users.add(roomUser(m, to, g.prepared.contains(m), m == g.master));
        o.add("u", users);
        o.add("c", roomUser(g.master, to, true, true));
        return o;
    }

    private void error(WebSocket c, String message, int window) {
        send(c, msg(1017, "m", message, "w", window, "c", -1, "e", window == 1 ? 5 : 0).toString());
    }

    // ---------------------------------------------------------------- room socket

    private void enterRoom(WebSocket conn, long uid, int id, boolean personal) {
        Room r = rooms.get(id);
        if (r == null) {
            String area = personal ? "C" : "N";
            for (JsonElement e : gs.seed.getAsJsonArray("playing"))
                if (e.getAsJsonObject().get("roomId").getAsInt() == id)
                    area = e.getAsJsonObject().get("area").getAsString();
            r = newRoom(id, area, personal, areaInt(area, "room_size", 12));
            r.master = uid;
        }
        WebSocket old = r.conns.put(uid, conn);
        if (old != null && old != conn)
            old.close(1000, "replaced");
        int seat = r.seats.indexOf(uid) + 1;
        boolean fresh = seat == 0;
        if (fresh) {
            int free = r.seats.indexOf(0L);
            if (free >= 0) {
                r.seats.set(free, uid);
                seat = free + 1;
            } else if (r.seats.size() < r.size) {
                r.seats.add(uid);
                seat = r.seats.size();
            } else {
                r.watchers.add(uid);
            }
        }
        if (r.personal) {
            send(conn, info(r, uid).toString());
            if (fresh && seat > 0)
                for (Map.Entry<Long, WebSocket> e : r.conns.entrySet())
                    if (e.getKey() != uid)
                        send(e.getValue(), msg(96, "u", roomUser(uid, e.getKey(), r.prepared.contains(uid) || uid == r.master, uid == r.master)).toString());
        } else {
            for (int i = 0; i < r.seats.size(); i++)
                if (r.seats.get(i) != 0)
                    send(conn, enter(i + 1, r.seats.get(i), uid, r).toString());
            if (seat > 0)
                for (Map.Entry<Long, WebSocket> e : r.conns.entrySet())
                    if (e.getKey() != uid)
                        send(e.getValue(), enter(seat, uid, e.getKey(), r).toString());
        }
        if (!r.watchers.isEmpty())
            broadcast(r, msg(51, "n", r.watchers.size()).toString());
    }

    private void onRoom(long uid, Room r, int t, JsonObject o) {
        if (r == null)
            return;
        boolean master = uid == r.master;
        switch (t) {
        case 41: // leave the game
            leaveRoom(r, uid, 2);
            return;
        case 98: // leave a private room
            leaveRoom(r, uid, 97);
            return;
        case 99: { // prepare in a private room
            boolean p = o.has("p") && o.get("p").getAsInt() == 1;
            if (p)
                r.prepared.add(uid);
            else
                r.prepared.remove(uid);
            broadcast(r, msg(99, "i", uid, "p", p ? 1 : 0).toString());
            return;
        }
        case 102: { // the master removes a player: {"t":102,"i":uid}
            long who = o.has("i") ? o.get("i").getAsLong() : 0;
            if (master && who != uid && r.seats.contains(who)) {
                WebSocket kc = r.conns.get(who);
                leaveRoom(r, who, 97);
                if (kc != null) {
                    send(kc, msg(97, "i", who).toString());
                    kc.close(1000, "removed by the room master");
                }
            }
            return;
        }
        case 103: // the master changes the private room's version
            if (master) {
                r.version = str(o, "z");
                broadcast(r, msg(104, "z", r.version).toString());
            }
            return;
        case 100: // the master starts the private game: the room closes to newcomers; the rest is up to the control side
            if (master)
                r.started = true;
            return;
        case 105: // the master deletes the private room
            if (master) {
                rooms.remove(r.id);
                for (WebSocket c : new ArrayList<>(r.conns.values()))
                    c.close(1000, "room deleted");
            }
            return;
        default: // game actions: only logged, for the control side to answer
        }
    }

    /** Frees the user's seat and tells the others: type 2 {"n":seat} or 97 {"i":uid}. */
    private void leaveRoom(Room r, long uid, int type) {
        int seat = r.seats.indexOf(uid) + 1;
        r.watchers.remove(uid);
        r.prepared.remove(uid);
        r.conns.remove(uid);
        if (seat == 0)
            return;
        r.seats.set(seat - 1, 0L);
        broadcast(r, type == 2 ? msg(2, "n", seat).toString() : msg(97, "i", uid).toString());
        if (uid == r.master && seated(r) > 0)
            for (long s : r.seats)
                if (s != 0) {
                    r.master = s;
                    break;
                }
    }

    /** EnterMessage (type 1) for seat `seat` held by uid, as `to` sees it. */
    private JsonObject enter(int seat, long uid, long to, Room r) {
        JsonObject u = gs.users.get(uid);
        JsonObject gu = new JsonObject();
        gu.addProperty("n", GameServer.str(u, "name"));
        gu.addProperty("i", uid);
        gu.addProperty("a", GameServer.str(u, "avatar"));
        gu.addProperty("d", r.conns.containsKey(uid) ? 0 : 2);
        return msg(1, "n", seat, "i", uid == to, "u", gu);
    }

    /** PrivateRoomInfoMessage (type 95) of a private room, as `to` sees it. */
    private JsonObject info(Room r, long to) {
        return privateInfo(r.id, to, 95);
    }

    /** PrivateRoomInfoMessage of a private room: r id, s size, z version, v versions, c creator, u seated users. */
    JsonObject privateInfo(int id, long to, int t) {
        synchronized (gs) {
            Room r = rooms.get(id);
            if (r == null)
                return null;
            JsonObject o = msg(t, "r", r.id, "h", 0, "s", r.size, "g", r.area, "z", r.version, "d", "私房 " + r.id, "e", 0);
            o.add("v", gs.seed.get("private_versions"));
            JsonArray users = new JsonArray();
            for (long s : r.seats)
                if (s != 0)
                    users.add(roomUser(s, to, r.prepared.contains(s) || s == r.master, s == r.master));
            o.add("u", users);
            o.add("c", roomUser(r.master, to, true, true));
            return o;
        }
    }

    /** PrivateRoomUser keys: i uid, e name, a avatar, y is_you, p prepare, c master. */
    private JsonObject roomUser(long uid, long to, boolean prepared, boolean master) {
        JsonObject u = gs.users.get(uid);
        JsonObject o = new JsonObject();
        o.addProperty("i", uid);
        o.addProperty("e", GameServer.str(u, "name"));
        o.addProperty("a", GameServer.str(u, "avatar"));
        o.addProperty("y", uid == to ? 1 : 0);
        o.addProperty("p", prepared ? 1 : 0);
        o.addProperty("c", master ? 1 : 0);
        return o;
    }

    private Room newRoom(int id, String area, boolean personal, int size) {
        Room r = new Room();
        r.id = id;
        r.area = area;
        r.personal = personal;
        r.size = size;
        rooms.put(id, r);
        return r;
    }

    int createPrivate(long master, String version, int size) {
        synchronized (gs) {
            int id;
            do
                id = 100000 + gs.rnd.nextInt(900000);
            while (rooms.containsKey(id) || groups.containsKey(id));
            Room r = newRoom(id, "C", true, size > 0 ? size : 12);
            r.master = master;
            if (version != null && !version.isEmpty())
                r.version = version;
            return id;
        }
    }

    boolean privateOpen(int id) {
        synchronized (gs) {
            Room r = rooms.get(id);
            return r != null && r.personal && !r.started && seated(r) < r.size;
        }
    }

    private int nextId() {
        while (rooms.containsKey(nextId) || groups.containsKey(nextId))
            nextId++;
        return nextId++;
    }

    private int areaInt(String area, String key, int def) {
        for (JsonElement e : gs.seed.getAsJsonArray("areas")) {
            JsonObject a = e.getAsJsonObject();
            if (GameServer.str(a, "code").equals(area) || ("H".equals(area) && "N".equals(GameServer.str(a, "code"))))
                return a.has(key) ? a.get(key).getAsInt() : def;
        }
        return def;
    }

    private static int seated(Room r) {
        int n = 0;
        for (long s : r.seats)
            if (s != 0)
                n++;
        return n;
    }

    // ---------------------------------------------------------------- queries and control (called by GameServer)

    int roomOf(long uid) {
        synchronized (gs) {
            for (Room r : rooms.values())
                if (!r.over && r.seats.contains(uid))
                    return r.id;
            return 0;
        }
    }

    String areaOf(int room) {
        synchronized (gs) {
            Room r = rooms.get(room);
            return r == null ? "" : r.area;
        }
    }

    boolean isPersonal(int room) {
        synchronized (gs) {
            Room r = rooms.get(room);
            return r != null && r.personal;
        }
    }

    boolean connected(long uid) {
        synchronized (gs) {
            if (match.containsKey(uid))
                return true;
            for (Room r : rooms.values())
                if (r.conns.containsKey(uid))
                    return true;
            return false;
        }
    }

    /** Adds the live, non-private rooms with seated players to a watch list (PlayingGame keys). */
    void addPlaying(JsonArray list) {
        synchronized (gs) {
            Set<Integer> have = new HashSet<>();
            for (JsonElement e : list)
                have.add(e.getAsJsonObject().get("roomId").getAsInt());
            for (Room r : rooms.values()) {
                if (r.personal || r.over || seated(r) == 0 || have.contains(r.id))
                    continue;
                JsonObject o = new JsonObject();
                o.addProperty("roomId", r.id);
                o.addProperty("number", r.size);
                o.addProperty("area", r.area);
                JsonArray avatars = new JsonArray();
                for (long s : r.seats)
                    if (s != 0)
                        avatars.add(GameServer.str(gs.users.get(s), "avatar"));
                o.add("avatars", avatars);
                list.add(o);
            }
        }
    }

    /** Sends text to one user of a room (uid > 0) or to everyone in it (uid 0); returns how many got it. */
    int roomSend(int room, long uid, String text) {
        synchronized (gs) {
            Room r = rooms.get(room);
            if (r == null)
                return 0;
            // a game-over message (28) to the whole room ends the game: its players are no longer "in room"
            if (uid == 0 && typeOf(text) == 28)
                r.over = true;
            int n = 0;
            for (Map.Entry<Long, WebSocket> e : r.conns.entrySet())
                if ((uid == 0 || e.getKey() == uid) && send(e.getValue(), text))
                    n++;
            return n;
        }
    }

    boolean matchSend(long uid, String text) {
        synchronized (gs) {
            WebSocket c = match.get(uid);
            return c != null && send(c, text);
        }
    }

    List<String> sent(int room, long uid) {
        synchronized (gs) {
            return new ArrayList<>(sent.getOrDefault(room, Collections.emptyMap()).getOrDefault(uid, Collections.emptyList()));
        }
    }

    List<Long> senders(int room) {
        synchronized (gs) {
            return new ArrayList<>(sent.getOrDefault(room, Collections.emptyMap()).keySet());
        }
    }

    String await(int room, long uid, int type, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (gs) {
            while (true) {
                List<String> list = sent(room, uid);
                for (int i = list.size() - 1; i >= 0; i--)
                    if (typeOf(list.get(i)) == type)
                        return list.get(i);
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return null;
                try {
                    gs.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    List<Long> seats(int room) {
        synchronized (gs) {
            Room r = rooms.get(room);
            return r == null ? new ArrayList<>() : new ArrayList<>(r.seats);
        }
    }

    JsonObject describe(int room) {
        synchronized (gs) {
            Room r = rooms.get(room);
            if (r == null)
                return null;
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("area", r.area);
            o.addProperty("personal", r.personal);
            o.addProperty("size", r.size);
            o.addProperty("master", r.master);
            o.addProperty("version", r.version);
            o.addProperty("started", r.started);
            o.addProperty("over", r.over);
            o.add("seats", gs.gson.toJsonTree(r.seats));
            o.add("watchers", gs.gson.toJsonTree(r.watchers));
            o.add("connected", gs.gson.toJsonTree(r.conns.keySet()));
            o.add("prepared", gs.gson.toJsonTree(r.prepared));
            return o;
        }
    }

    // ---------------------------------------------------------------- helpers

    private void broadcast(Room r, String text) {
        for (WebSocket c : r.conns.values())
            send(c, text);
    }

    private static boolean send(WebSocket c, String text) {
        if (c == null || !c.isOpen())
            return false;
        try {
            c.send(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A message of type t with the given key/value pairs. */
    private static JsonObject msg(int t, Object... kv) {
        GameServer.Put p = new GameServer.Put().put("t", t);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1] == null ? "null" : kv[i + 1]);
        }
        return p.o;
    }

    private static int typeOf(String json) {
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            return o.has("t") ? o.get("t").getAsInt() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String str(JsonObject o, String k) {
        return GameServer.str(o, k);
    }
}
