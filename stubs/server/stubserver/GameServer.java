/*
 * Stand-in for the game's server (it cannot be had here). It answers every request the game makes
 * through model.Constants on a port of this machine, from what the
 * requests send and what earlier requests stored: invite codes, player profiles, friends and their
 * requests, uploaded farms, transfer IDs and saves, AppDriver rewards and limited-event points. The
 * campaign .dat files and the event zip are built from the campaign settings below and encrypted as
 * the game's managers decrypt them. Plain JDK + dd-plist + Jackson 1.x.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.GameServer -Dexec.classpathScope=test -Dport=8480
 * Settings read at construction: -Devent.seconds=N starts the limited event now for N seconds, then
 * the next one (a week long); -Dcount.seconds=M counts an ended event's results for M seconds
 * (default a day). It also serves the title's notice and info page (Network, under peter.static).
 */
package stubserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class GameServer {
    // Keys and salts exactly as the game's code holds them.
    static final String KEY_CAMPAIGN = "PLACEHOLDER_DECRYPT_KEY";
    static final String KEY_PREMIUM = "AES_KEY_PLACEHOLDER";
    static final String KEY_EVENT_DAT = "PLACEHOLDER_DAT_KEY";
    static final String SALT_EVENT = "EVENT_HASH_SALT";
    static final String SALT_EVENT_LAYER = "<EVENT_HASH_SALT>";
    static final String SALT_SUPPORT = "peter_event2";
    static final String SALT_SAVE_RESULT = "PLACEHOLDER_EVENT_SALT";
    static final String SALT_APPDRIVER = "APPDRIVER_HASH_KEY";
    static final String KEY_DATAMOVE = "YOUR_API_KEY";
    static final long HOUR = 3600_000L;
    static final long DAY = 24 * HOUR;

    /** One player known by an invite code; the profile is what the friend-list request sends. */
    public static class Player {
        public String code, uuid, name = "", comment = "", lv = "1", iconId = "1", star = "0", vip = "", lang = "en", weather = "0";
        public long created = System.currentTimeMillis(), updated = created;
        public String gcmToken;
        public byte[] farm;
        /** Friend links by the other player's code. */
        public final Map<String, Link> links = new LinkedHashMap<>();
    }

    /** One side of a friendship: pending ("1") until the receiving side approves it. */
    public static class Link {
        public String apply = "1";
        public String actionType;
        public String addType = "code";
        public long created = System.currentTimeMillis();
    }

    /** A save uploaded for a data transfer. */
    public static class Transfer {
        public String id, uuid, code;
        public byte[] save;
    }

    /** Campaign settings behind the .dat files: open from start for the given hours. */
    public static class Campaign {
        public int id = 1;
        public long start;
        public int hours = 72;
        public final Map<String, Object> fields = new LinkedHashMap<>();

        Campaign(long start) {
            this.start = start;
        }
    }

    /** One limited event: period, settings and everybody's points. */
    public static class Event {
        public int eventId, masterId;
        public long start, end;
        public final Map<String, Object> datFields = new LinkedHashMap<>();
        public final List<Map<String, Object>> stories = new ArrayList<>();
        public final Map<String, String> property = new LinkedHashMap<>();
        public final Map<String, Integer> points = new HashMap<>();
        public final Map<String, String> salers = new HashMap<>();
        public final Map<String, String> names = new HashMap<>();
        public final List<String[]> rewards = new ArrayList<>();
        public int forceDownload = 0;
    }

    // --- settings a test (or the operator) may change ---
    public volatile int force = 0;
    public volatile String version = "4.4";
    /** How long an ended event's results are counted (status 2) before they are out (3). */
    public volatile long counting = Long.getLong("count.seconds", DAY / 1000) * 1000;
    /** The title's notice, the same text at every language's path, and the info page's body. */
    public volatile String notice = "A limited event is on: help on the farm and win a prize!";
    public final Campaign decoRoulette, premiumRoulette, inviteCampaign, sale;
    public final List<Event> events = new ArrayList<>();

    // --- stored state ---
    public final Map<String, Player> players = new LinkedHashMap<>();
    public final Map<String, String> codesByUuid = new HashMap<>();
    public final Map<String, Transfer> transfers = new LinkedHashMap<>();
    public final Map<String, List<Object[]>> appDriverRewards = new HashMap<>();

    private HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final ObjectMapper om = new ObjectMapper();

    public GameServer() {
        long now = System.currentTimeMillis();
        decoRoulette = new Campaign(now - HOUR);
        decoRoulette.fields.put("series_id", 1);
        decoRoulette.fields.put("sr_amount", 1);
        for (int i = 1; i <= 3; i++) decoRoulette.fields.put("r" + i + "_amount", i * 2);
        premiumRoulette = new Campaign(now - HOUR);
        premiumRoulette.fields.put("series_id", 1);
        premiumRoulette.fields.put("price1", 5);
        premiumRoulette.fields.put("price5", 20);
        premiumRoulette.fields.put("sr_amount", 1);
        for (int i = 1; i <= 3; i++) premiumRoulette.fields.put("r" + i + "_amount", i * 2);
        inviteCampaign = new Campaign(now - HOUR);
        inviteCampaign.fields.put("description_en", "Invite friends with your code %@ and get candy!");
        inviteCampaign.fields.put("description_ja", "招待コード %@ で友達を招待しよう!");
        inviteCampaign.fields.put("description_ko", "Invite friends with your code %@ and get candy!");
        inviteCampaign.fields.put("description_zh", "Invite friends with your code %@ and get candy!");
        for (int i = 1; i <= 4; i++) inviteCampaign.fields.put("reward" + i, i * 5);
        inviteCampaign.fields.put("sd_id", 332);
        sale = new Campaign(now - HOUR);
        sale.fields.put("sale_type", 2);
        sale.fields.put("sale_id1", 201);
        sale.fields.put("sale_id2", 401);
        sale.fields.put("sale_id3", 1);
        sale.fields.put("sale_percentage", 300);

        Event ev = new Event();
        ev.eventId = 1;
        ev.masterId = 1;
        long length = Long.getLong("event.seconds", 0) * 1000;
        ev.start = length > 0 ? now : startOfDay(now) - DAY;
        ev.end = length > 0 ? now + length : startOfDay(now) + 6 * DAY;
        ev.datFields.put("name_of_score_ja", "ポイント");
        ev.datFields.put("name_of_score_en", "Points");
        ev.datFields.put("name_of_score_ko", "Points");
        ev.datFields.put("name_of_score_cn", "Points");
        ev.datFields.put("name_of_action_button_ja", "おてつだい");
        ev.datFields.put("title_of_main_charater_ja", "ピーター");
        int[] milestones = {100, 500, 1000}, sweets = {1, 3, 5}, decos = {201, 202, 322};
        for (int i = 1; i <= 3; i++) {
            ev.datFields.put("milestone" + i + "_score", String.valueOf(milestones[i - 1]));
            ev.datFields.put("milestone" + i + "_ja", milestones[i - 1] + "ポイント");
            ev.datFields.put("reward_tier" + i + "_sweet", String.valueOf(sweets[i - 1]));
            ev.datFields.put("reward_tier" + i + "_deco_id", String.valueOf(decos[i - 1]));
        }
        String[][] stories = {{"OPENING", "1", "イベントがはじまったよ!", "1", "2"}, {"OPENING", "2", "おてつだいしてね。", "2", ""},
                {"STAGE1_START", "1", "さあ、はじめよう!", "1", ""}, {"STAGE1_START", "2", "がんばってね。", "", "2"}};
        for (int i = 0; i < stories.length; i++) {
            Map<String, Object> story = new LinkedHashMap<>();
            story.put("id", String.valueOf(i + 1));
            story.put("story_type", stories[i][0]);
            story.put("orders", stories[i][1]);
            story.put("sentence_ja", stories[i][2]);
            story.put("left_character", stories[i][3]);
            story.put("right_character", stories[i][4]);
            ev.stories.add(story);
        }
        String[][] prop = {{"time_to_action", "3"}, {"sweet_price_for_paid_action", "5"}, {"default_score", "100"},
                {"pre_deco_series_id", ""}, {"post_deco_series_id", ""}, {"paid_series_effect", "500"},
                {"support_charater_effect_by_friend", "500"}, {"support_charater_effect_by_other", "200"},
                {"assist_effect_by_friend", "10"}, {"assist_charater_effect_by_other", "40"}, {"need_crops", "10"},
                // by chara id from 1 (EventRabbitList): 1 and 2 (Peter, his mother) never help,
                // the bonuses go to the characters a player can keep
                {"character1_effect", "0"}, {"character2_effect", "0"}, {"character3_effect", "1500"},
                {"character4_effect", "1000"}, {"character5_effect", "1500"}, {"character6_effect", "1000"},
                {"character7_effect", "1500"}, {"character8_effect", "1000"}};
        for (String[] p : prop) ev.property.put(p[0], p[1]);
        ev.rewards.add(new String[] {"1", "322", "10"});
        ev.rewards.add(new String[] {"10", "201", "5"});
        ev.rewards.add(new String[] {"100", "0", "1"});
        events.add(ev);
        if (length > 0) {
            Event next = new Event();
            next.eventId = next.masterId = 2;
            next.start = ev.end;
            next.end = ev.end + 7 * DAY;
            next.datFields.putAll(ev.datFields);
            next.stories.addAll(ev.stories);
            next.property.putAll(ev.property);
            next.rewards.addAll(ev.rewards);
            events.add(next);
        }
    }

    // ------------------------------------------------------------------ life cycle

    /** Starts on the loopback address; port 0 picks a free port. Returns the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8480);
        int p = new GameServer().start(port);
        System.out.println("game server stand-in on http://localhost:" + p);
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            Object reply;
            synchronized (this) {
                reply = route(path, q, body, ex.getRequestHeaders().getFirst("Content-Type"));
            }
            if (reply == null) {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else if (reply instanceof byte[]) {
                send(ex, 200, (byte[]) reply, "application/octet-stream");
            } else if (reply instanceof NSObject) {
                send(ex, 200, ((NSObject) reply).toXMLPropertyList().getBytes(StandardCharsets.UTF_8), "text/xml");
            } else if (reply instanceof JsonNode) {
                send(ex, 200, om.writeValueAsBytes(reply), "application/json");
            } else {
                String text = reply.toString();
                send(ex, 200, text.getBytes(StandardCharsets.UTF_8), text.startsWith("<html") ? "text/html" : "text/plain");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            ex.close();
        }
    }

    protected Object route(String path, Map<String, String> q, byte[] body, String contentType) throws Exception {
        if (path.matches("/notice/peter/android/release/notice_[^/]+\\.txt")) return notice;
        if (path.matches("/notice/peter/android/(release|debug)/web_[^/]+/index\\.html")) return "<html><body><h1>Notice</h1><p>" + notice + "</p></body></html>";
        switch (path) {
            case "/peter/version": return versionCheck();
            case "/peter/time": return String.valueOf(System.currentTimeMillis());
            case "/peter/invite": return invite(q);
            case "/peter/gcm/register": return gcmRegister(q);
            case "/peter/dat/deco_roulette.dat": return dat(decoRoulette, "sale_hour", KEY_CAMPAIGN);
            case "/peter/dat/premium_roulette.dat": return dat(premiumRoulette, "sale_hour", KEY_PREMIUM);
            case "/peter/dat/invite_campaign.dat": return dat(inviteCampaign, "hour", KEY_CAMPAIGN);
            case "/peter/dat/sale.dat": return dat(sale, "sale_hour", KEY_CAMPAIGN);
            case "/peter/invite_campaign/apply": return inviteApplied(q);
            case "/peter/appdriver/achieve": return appDriverAchieve(q);
            case "/peter/appdriver/get_reward": return appDriverGetReward(q);
            case "/peter/appdriver/set_receive": return appDriverSetReceive(body);
            case "/peter/friend/list": return friendList(q);
            case "/peter/friend/add": return friendAdd(q);
            case "/peter/friend/delete": return friendDelete(q);
            case "/peter/friend/approve": return friendApprove(q);
            case "/peter/friend/reject": return friendReject(q);
            case "/peter/map/upload": return mapUpload(q, body);
            case "/peter/map/detail": return mapDetail(q);
            case "/peter/map/featured": return farmList(false);
            case "/peter/map/random": return farmList(true);
            case "/peter/datamove/save": return dataMoveSave(body, contentType);
            case "/peter/datamove/load": return dataMoveLoad(q);
            case "/peter/datamove/done": return dataMoveDone(q);
            case "/peter/event/current": return eventCurrent();
            case "/peter/event/force_download": return eventForceDownload(q);
            case "/peter/event/status": return eventStatus(q);
            case "/peter/event/property": return eventProperty(q);
            case "/peter/event/rank_my": return eventRankMy(q);
            case "/peter/event/rank_all": return eventRankAll(q);
            case "/peter/event/point": return eventPoint(q);
            case "/peter/event/support_list": return eventSupportList(q);
            case "/peter/event/save_result": return eventSaveResult(q);
            case "/peter/event/rule.html": return eventPage("Rules", currentEvent());
            case "/peter/event/reward.html": return eventPage("Rewards", currentEvent());
            case "/peter/event/LimitedEvent.zip": return eventZip(currentEvent());
            default: return null;
        }
    }

    // ------------------------------------------------------------------ start-up

    Object versionCheck() {
        ObjectNode n = om.createObjectNode();
        n.put("force", String.valueOf(force));
        n.put("version", version);
        return n;
    }

    /** Gives the uuid its invite code, a new unique one on its first request. */
    Object invite(Map<String, String> q) {
        String uuid = q.get("uuid");
        if (uuid == null || uuid.isEmpty()) return "failed";
        String code = codesByUuid.get(uuid);
        if (code == null) {
            do {
                code = randomText(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
            } while (players.containsKey(code));
            Player p = new Player();
            p.code = code;
            p.uuid = uuid;
            players.put(code, p);
            codesByUuid.put(uuid, code);
        }
        return code;
    }

    Object gcmRegister(Map<String, String> q) {
        Player p = players.get(q.get("code"));
        if (p == null || !p.uuid.equals(q.get("uuid")) || isEmpty(q.get("device_token"))) return "failed";
        p.gcmToken = "enable".equals(q.get("push_status")) ? q.get("device_token") : null;
        return "SUCCESS";
    }

    /** Root array with one dict: the campaign's id, fields, updated_at and its length in hours. */
    byte[] dat(Campaign c, String hourKey, String key) throws Exception {
        NSDictionary d = new NSDictionary();
        d.put("id", c.id);
        for (Map.Entry<String, Object> e : c.fields.entrySet()) d.put(e.getKey(), NSObject.fromJavaObject(e.getValue()));
        d.put("updated_at", new NSDate(localAsUtc(c.start)));
        d.put(hourKey, c.hours);
        NSArray root = new NSArray(d);
        return aes(root.toXMLPropertyList().getBytes(StandardCharsets.UTF_8), key);
    }

    /** Players who sent this code a friend request since the invite campaign opened. */
    Object inviteApplied(Map<String, String> q) {
        Player p = players.get(q.get("code"));
        if (p == null) return "failed";
        int count = 0;
        for (Link l : p.links.values()) {
            if ("receive".equals(l.actionType) && l.created >= inviteCampaign.start) count++;
        }
        return String.valueOf(count);
    }

    /** The offer wall's report that a player earned vc candy for achievement achieve_id. */
    Object appDriverAchieve(Map<String, String> q) {
        if (!players.containsKey(q.get("code"))) return "failed";
        appDriverRewards.computeIfAbsent(q.get("code"), k -> new ArrayList<>())
                .add(new Object[] {q.get("achieve_id"), Integer.parseInt(q.get("vc"))});
        return "SUCCESS";
    }

    Object appDriverGetReward(Map<String, String> q) throws Exception {
        String code = q.get("code"), salt = q.get("salt");
        ObjectNode n = om.createObjectNode();
        n.put("code", code);
        n.put("salt", salt);
        n.put("message", players.containsKey(code) ? "success" : "no code error");
        ArrayNode rows = n.putArray("reward");
        for (Object[] r : appDriverRewards.getOrDefault(code, Collections.emptyList())) {
            ObjectNode row = rows.addObject();
            row.put("hash", sha256(r[1] + (String) r[0] + salt + SALT_APPDRIVER));
            row.put("achieve_id", (String) r[0]);
            row.put("vc", (Integer) r[1]);
        }
        return n;
    }

    /** Consumes the rewards the game has granted. */
    Object appDriverSetReceive(byte[] body) throws Exception {
        JsonNode req = om.readTree(new String(body, StandardCharsets.UTF_8));
        String code = req.path("code").getTextValue();
        List<Object[]> list = appDriverRewards.getOrDefault(code, new ArrayList<>());
        for (JsonNode r : req.path("reward")) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i)[0].equals(r.path("achieve_id").getTextValue())) {
                    list.remove(i);
                    break;
                }
            }
        }
        ObjectNode n = om.createObjectNode();
        n.put("status", "ok");
        n.put("message", "success");
        return n;
    }

    // ------------------------------------------------------------------ friends

    /** Stores the caller's profile, then lists its friends and requests. */
    Object friendList(Map<String, String> q) {
        Player me = players.get(q.get("code"));
        if (me == null) return new NSArray(0);
        me.name = q.getOrDefault("farm_name", me.name);
        me.comment = q.getOrDefault("farm_comment", me.comment);
        me.lv = q.getOrDefault("lv", me.lv);
        me.iconId = q.getOrDefault("icon_id", me.iconId);
        me.star = q.getOrDefault("star", me.star);
        me.vip = q.getOrDefault("vip", me.vip);
        me.lang = q.getOrDefault("lang", me.lang);
        me.weather = q.getOrDefault("weather", me.weather);
        me.updated = System.currentTimeMillis();
        List<NSDictionary> rows = new ArrayList<>();
        for (Map.Entry<String, Link> e : me.links.entrySet()) {
            Player f = players.get(e.getKey());
            Link l = e.getValue();
            NSDictionary d = new NSDictionary();
            d.put("name", f.name);
            d.put("weather", f.weather);
            d.put("lv", f.lv);
            d.put("icon", "icon_" + f.iconId);
            d.put("icon_id", f.iconId);
            d.put("code", f.code);
            d.put("app_ver", "4.4");
            d.put("apply", l.apply);
            d.put("add_type", l.addType);
            d.put("farm_name", f.name);
            d.put("farm_comment", f.comment);
            d.put("action_type", l.actionType);
            d.put("gender", "0");
            d.put("create", new NSDate(new Date(l.created)));
            d.put("update", new NSDate(new Date(f.updated)));
            rows.add(d);
        }
        return new NSArray(rows.toArray(new NSObject[0]));
    }

    int friendCount(Player p) {
        int n = 0;
        for (Link l : p.links.values()) if ("0".equals(l.apply)) n++;
        return n;
    }

    int receivedCount(Player p) {
        int n = 0;
        for (Link l : p.links.values()) if ("1".equals(l.apply) && "receive".equals(l.actionType)) n++;
        return n;
    }

    Object friendAdd(Map<String, String> q) {
        Player me = players.get(q.get("code"));
        String target = q.get("friend_code");
        if (me == null) return "no code error";
        if (me.code.equals(target)) return "self code error";
        Player f = players.get(target);
        if (f == null) return "no friend code error";
        if (me.links.containsKey(f.code)) return "exist code error";
        if (friendCount(me) >= 50) return "friend_number_over_50";
        if (receivedCount(f) >= 50) return "receive_number_over_50";
        Link mine = new Link(), theirs = new Link();
        mine.actionType = "send";
        theirs.actionType = "receive";
        me.links.put(f.code, mine);
        f.links.put(me.code, theirs);
        return "SUCCESS";
    }

    Object friendDelete(Map<String, String> q) {
        Player me = players.get(q.get("code")), f = players.get(q.get("friend_code"));
        if (me == null || f == null || me.links.remove(f.code) == null) return "no friend code error";
        f.links.remove(me.code);
        return "SUCCESS";
    }

    Object friendApprove(Map<String, String> q) {
        Player me = players.get(q.get("code")), f = players.get(q.get("friend_code"));
        if (me == null || f == null) return "no friend code error";
        Link l = me.links.get(f.code);
        if (l == null || !"1".equals(l.apply) || !"receive".equals(l.actionType)) return "no request error";
        if (friendCount(me) >= 50) return "friend_number_over_50";
        l.apply = "0";
        f.links.get(me.code).apply = "0";
        return "SUCCESS";
    }

    Object friendReject(Map<String, String> q) {
        Player me = players.get(q.get("code")), f = players.get(q.get("friend_code"));
        if (me == null || f == null) return "no friend code error";
        Link l = me.links.get(f.code);
        if (l == null || !"1".equals(l.apply) || !"receive".equals(l.actionType)) return "no request error";
        me.links.remove(f.code);
        f.links.remove(me.code);
        return "SUCCESS";
    }

    // ------------------------------------------------------------------ farms

    /** Keeps the farm snapshot (a plist) the game uploads when the world map opens. */
    Object mapUpload(Map<String, String> q, byte[] body) throws Exception {
        Player p = players.get(q.get("code"));
        if (p == null || !"farmdata".equals(q.get("type"))) return "failed";
        NSDictionary d = (NSDictionary) PropertyListParser.parse(body);
        p.farm = body;
        if (d.objectForKey("name") != null) p.name = d.objectForKey("name").toJavaObject().toString();
        if (d.objectForKey("lv") != null) p.lv = d.objectForKey("lv").toJavaObject().toString();
        if (d.objectForKey("comment") != null) p.comment = d.objectForKey("comment").toJavaObject().toString();
        return "SUCCESS";
    }

    /** The farm snapshot of a code, or a short word when there is none. */
    Object mapDetail(Map<String, String> q) {
        Player p = players.get(q.get("code"));
        if (p == null || p.farm == null) return "no data";
        return p.farm;
    }

    /** Farms with an uploaded snapshot: featured = highest level first; random = shuffled. */
    Object farmList(boolean shuffled) {
        List<Player> farms = new ArrayList<>();
        for (Player p : players.values()) if (p.farm != null) farms.add(p);
        if (shuffled) {
            Collections.shuffle(farms, random);
        } else {
            farms.sort((a, b) -> parseInt(b.lv) - parseInt(a.lv));
        }
        List<NSObject> rows = new ArrayList<>();
        for (Player p : farms.subList(0, Math.min(10, farms.size()))) {
            NSDictionary d = new NSDictionary();
            d.put("code", p.code);
            d.put("farm_name", p.name);
            d.put("farm_comment", p.comment);
            d.put("lv", p.lv);
            rows.add(d);
        }
        return new NSArray(rows.toArray(new NSObject[0]));
    }

    // ------------------------------------------------------------------ data transfer

    Object dataMoveSave(byte[] body, String contentType) throws Exception {
        Map<String, byte[]> form = multipart(body, contentType);
        String uuid = str(form.get("uuid")), code = str(form.get("code")), salt = str(form.get("salt"));
        byte[] save = form.get("savedata");
        ObjectNode n = om.createObjectNode();
        if (uuid == null || salt == null || save == null || !sha256(uuid + code + salt + KEY_DATAMOVE).equals(str(form.get("hash")))) {
            n.put("message", "hash error");
        } else if (!hex(MessageDigest.getInstance("MD5").digest(save)).equals(str(form.get("md5")))) {
            n.put("message", "md5 error");
        } else {
            Transfer t = new Transfer();
            do {
                t.id = randomText(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
            } while (transfers.containsKey(t.id));
            t.uuid = uuid;
            t.code = code;
            t.save = save;
            transfers.put(t.id, t);
            n.put("message", "success");
            n.put("id", t.id);
        }
        return n;
    }

    Object dataMoveLoad(Map<String, String> q) throws Exception {
        String id = q.getOrDefault("id", "").toUpperCase();
        ObjectNode n = om.createObjectNode();
        if (!sha256(q.get("uuid") + q.get("id") + q.get("salt") + KEY_DATAMOVE).equals(q.get("hash"))) {
            n.put("message", "hash error");
            return n;
        }
        Transfer t = transfers.get(id);
        if (t == null) {
            n.put("message", "id not found");
            return n;
        }
        return t.save;
    }

    /** The loaded save's owner (code, uuid) now lives on the new device: its transfer ends. */
    Object dataMoveDone(Map<String, String> q) throws Exception {
        ObjectNode n = om.createObjectNode();
        String code = q.getOrDefault("code", ""), uuid = q.get("uuid");
        if (!sha256(code + uuid + q.get("salt") + KEY_DATAMOVE).equals(q.get("hash"))) {
            n.put("message", "hash error");
            return n;
        }
        Transfer done = null;
        for (Transfer t : transfers.values()) {
            if (t.uuid.equals(uuid) && t.code.equals(code)) done = t;
        }
        if (done == null) {
            n.put("message", "id not found");
            return n;
        }
        transfers.remove(done.id);
        n.put("message", "success");
        return n;
    }

    // ------------------------------------------------------------------ limited event

    Event currentEvent() {
        long now = System.currentTimeMillis();
        Event best = null;
        for (Event e : events) {
            if (e.start <= now && (best == null || e.start > best.start)) best = e;
        }
        return best != null ? best : events.get(0);
    }

    Event event(Map<String, String> q) {
        int id = parseInt(q.get("event_id"));
        for (Event e : events) if (e.eventId == id) return e;
        return null;
    }

    /** 0 before the period, 1 open, 2 counting (for the counting time), 3 results out, 4 unknown event. */
    String status(Event e) {
        long now = System.currentTimeMillis();
        if (e == null) return "4";
        if (now < e.start) return "0";
        if (now < e.end) return "1";
        if (now < e.end + counting) return "2";
        return "3";
    }

    Object eventCurrent() throws Exception {
        long now = System.currentTimeMillis();
        Event cur = null, last = null, next = null;
        for (Event e : events) {
            if (e.start <= now && now < e.end) cur = e;
            else if (e.end <= now && (last == null || e.end > last.end)) last = e;
            else if (e.start > now && (next == null || e.start < next.start)) next = e;
        }
        String c = cur == null ? "0" : String.valueOf(cur.eventId);
        String l = last == null ? "0" : String.valueOf(last.eventId);
        String n = next == null ? "0" : String.valueOf(next.eventId);
        String rnd = randomText(8, "0123456789");
        NSDictionary d = strings("current_event_id", c, "last_event_id", l, "next_event_id", n, "type", "current_event",
                "random", rnd, "hash", sha256(c + l + n + rnd + SALT_EVENT_LAYER));
        return new NSArray(d);
    }

    Object eventForceDownload(Map<String, String> q) {
        Event e = currentEvent();
        return new NSArray(strings("event_id", String.valueOf(e.eventId), "type", "force_download",
                "force_download", String.valueOf(e.forceDownload), "force_download_id", String.valueOf(e.masterId)));
    }

    Object eventStatus(Map<String, String> q) {
        Event e = event(q);
        NSDictionary d = strings("type", "status", "status", status(e), "event_id", q.getOrDefault("event_id", "0"));
        if (e != null) {
            for (int i = 0; i < e.rewards.size(); i++) {
                d.put("reward_rank_" + (i + 1), e.rewards.get(i)[0]);
                d.put("reward_deko_" + (i + 1), e.rewards.get(i)[1]);
                d.put("reward_jewel_" + (i + 1), e.rewards.get(i)[2]);
            }
        }
        return new NSArray(d);
    }

    Object eventProperty(Map<String, String> q) throws Exception {
        Event e = event(q);
        if (e == null) return "failed";
        String rnd = randomText(8, "0123456789");
        NSDictionary d = strings("event_id", String.valueOf(e.eventId), "type", "property");
        for (Map.Entry<String, String> p : e.property.entrySet()) d.put(p.getKey(), p.getValue());
        d.put("random", rnd);
        d.put("hash", sha256(e.eventId + rnd + SALT_EVENT));
        return new NSArray(d);
    }

    /** Codes in rank order (points descending) with their competition rank. */
    List<Object[]> ranking(Event e) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(e.points.entrySet());
        list.sort((a, b) -> b.getValue() != a.getValue().intValue() ? b.getValue() - a.getValue() : a.getKey().compareTo(b.getKey()));
        List<Object[]> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            int rank = i > 0 && list.get(i).getValue().equals(list.get(i - 1).getValue()) ? (Integer) out.get(i - 1)[2] : i + 1;
            out.add(new Object[] {list.get(i).getKey(), list.get(i).getValue(), rank});
        }
        return out;
    }

    NSDictionary rankRow(Event e, String code, int point, int rank) {
        Player p = players.get(code);
        return strings("rank", rank == 0 ? "" : String.valueOf(rank), "code", code, "point", String.valueOf(point),
                "name", e.names.getOrDefault(code, p == null ? "" : p.name), "icon", p == null ? "1" : p.iconId,
                "saler", e.salers.getOrDefault(code, "1"));
    }

    int rankOf(Event e, String code) {
        for (Object[] r : ranking(e)) if (r[0].equals(code)) return (Integer) r[2];
        return 0;
    }

    /**
     * The caller's own row, preceded by the row ranked next to it. The first row is hashed with
     * the salt EventDialog checks it with, the caller's row with the one EventLayer checks it with.
     */
    Object eventRankMy(Map<String, String> q) throws Exception {
        Event e = event(q);
        String code = q.get("code");
        if (e == null || code == null) return "failed";
        List<NSObject> rows = new ArrayList<>();
        List<Object[]> ranking = ranking(e);
        int mine = -1;
        for (int i = 0; i < ranking.size(); i++) if (ranking.get(i)[0].equals(code)) mine = i;
        int other = mine > 0 ? mine - 1 : (mine == 0 ? (ranking.size() > 1 ? 1 : -1) : (ranking.isEmpty() ? -1 : ranking.size() - 1));
        if (other >= 0) {
            Object[] r = ranking.get(other);
            NSDictionary d = rankRow(e, (String) r[0], (Integer) r[1], (Integer) r[2]);
            String rnd = randomText(8, "0123456789");
            d.put("random", rnd);
            d.put("hash", sha256(r[0] + rnd + SALT_EVENT));
            rows.add(d);
        }
        NSDictionary d = rankRow(e, code, e.points.getOrDefault(code, 0), rankOf(e, code));
        String rnd = randomText(8, "0123456789");
        d.put("random", rnd);
        d.put("hash", sha256(code + rnd + (other >= 0 ? SALT_EVENT_LAYER : SALT_EVENT)));
        rows.add(d);
        return new NSArray(rows.toArray(new NSObject[0]));
    }

    Object eventRankAll(Map<String, String> q) {
        Event e = event(q);
        if (e == null) return "failed";
        int from = Math.max(1, parseInt(q.get("from"))), to = parseInt(q.get("to"));
        List<NSObject> rows = new ArrayList<>();
        for (Object[] r : ranking(e)) {
            int rank = (Integer) r[2];
            if (rank >= from && rank <= to) rows.add(rankRow(e, (String) r[0], (Integer) r[1], rank));
        }
        // the top three places always come back (SaveEvent keeps three), a place nobody holds empty
        for (int n = rows.size(); from == 1 && n < Math.min(to, 3); n++) {
            rows.add(strings("rank", String.valueOf(n + 1), "code", "", "point", "0", "name", "", "icon", "1", "saler", "1"));
        }
        if (rows.isEmpty() && from > 1) return "failed";
        return new NSArray(rows.toArray(new NSObject[0]));
    }

    Object eventPoint(Map<String, String> q) throws Exception {
        Event e = event(q);
        String code = q.get("code");
        if (e == null || code == null) return "failed";
        NSDictionary d = rankRow(e, code, e.points.getOrDefault(code, 0), rankOf(e, code));
        String rnd = randomText(8, "0123456789");
        d.put("random", rnd);
        d.put("hash", sha256(code + rnd + SALT_EVENT));
        return new NSArray(d);
    }

    /** The caller's friends first (type friend), then up to five other players (type other). */
    Object eventSupportList(Map<String, String> q) throws Exception {
        Event e = event(q);
        Player me = players.get(q.get("code"));
        if (e == null || me == null) return "failed";
        List<NSObject> rows = new ArrayList<>();
        int others = 0;
        List<Player> all = new ArrayList<>(players.values());
        all.sort((a, b) -> Boolean.compare(!isFriend(me, b), !isFriend(me, a)));
        for (Player p : all) {
            if (p == me) continue;
            boolean friend = isFriend(me, p);
            if (!friend && others++ >= 5) continue;
            String rnd = randomText(8, "0123456789");
            NSDictionary d = strings("code", p.code, "name", p.name, "saler", e.salers.getOrDefault(p.code, "1"),
                    "type", friend ? "friend" : "other", "lv", p.lv, "icon", p.iconId, "random", rnd,
                    "hash", sha256(p.code + rnd + SALT_SUPPORT));
            rows.add(d);
        }
        return new NSArray(rows.toArray(new NSObject[0]));
    }

    boolean isFriend(Player me, Player p) {
        Link l = me.links.get(p.code);
        return l != null && "0".equals(l.apply);
    }

    /** Adds an action's points to the player and its supporter, when the client hash holds. */
    Object eventSaveResult(Map<String, String> q) throws Exception {
        Event e = event(q);
        String code = q.get("code");
        String result;
        if (e == null || !players.containsKey(code)) {
            result = "no code error";
        } else if (!sha256(code + q.get("event_id") + q.get("point") + q.get("random_salt") + SALT_SAVE_RESULT).equals(q.get("client_hash"))) {
            result = "hash error";
        } else if (!"1".equals(status(e))) {
            result = "event closed";
        } else {
            e.points.merge(code, parseInt(q.get("point")), Integer::sum);
            e.names.put(code, q.getOrDefault("name", ""));
            e.salers.put(code, q.getOrDefault("saler", "1"));
            String friend = q.get("friend_code");
            if (players.containsKey(friend)) e.points.merge(friend, parseInt(q.get("friend_point")), Integer::sum);
            result = "success";
        }
        return new NSArray(strings("result", result, "created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
    }

    Object eventPage(String title, Event e) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
        StringBuilder sb = new StringBuilder("<html><body><h1>" + title + "</h1><p>" + f.format(new Date(e.start)) + " - " + f.format(new Date(e.end - 1)) + "</p><ul>");
        for (String[] r : e.rewards) sb.append("<li>rank ").append(r[0]).append(": deco ").append(r[1]).append(", candy ").append(r[2]).append("</li>");
        return sb.append("</ul></body></html>").toString();
    }

    /** LimitedEvent.dat, LimitedEventStory.dat (AES) and the two event pictures, in one zip. */
    byte[] eventZip(Event e) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
        NSDictionary d = new NSDictionary();
        d.put("id", String.valueOf(e.masterId));
        d.put("event_id", String.valueOf(e.eventId));
        d.put("start_date", f.format(new Date(e.start)));
        d.put("end_date", f.format(new Date(e.end - 1)));
        for (Map.Entry<String, Object> x : e.datFields.entrySet()) d.put(x.getKey(), NSObject.fromJavaObject(x.getValue()));
        List<NSObject> stories = new ArrayList<>();
        for (Map<String, Object> s : e.stories) stories.add(NSObject.fromJavaObject(s));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            entry(zip, "LimitedEvent/LimitedEvent.dat", aes(new NSArray(d).toXMLPropertyList().getBytes(StandardCharsets.UTF_8), KEY_EVENT_DAT));
            entry(zip, "LimitedEvent/LimitedEventStory.dat", aes(new NSArray(stories.toArray(new NSObject[0])).toXMLPropertyList().getBytes(StandardCharsets.UTF_8), KEY_EVENT_DAT));
            entry(zip, "LimitedEvent/EventBanner.png", png(256, 64, 0xffe07030));
            entry(zip, "LimitedEvent/EventBackground.png", png(256, 256, 0xfff0e0b0));
        }
        return bos.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    static byte[] png(int w, int h, int argb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, argb);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    static NSDictionary strings(String... kv) {
        NSDictionary d = new NSDictionary();
        for (int i = 0; i < kv.length; i += 2) d.put(kv[i], new NSString(kv[i + 1]));
        return d;
    }

    /** AES/CBC/PKCS5Padding, key = MD5 of the key text, zero IV: what the game's managers undo. */
    public static byte[] aes(byte[] plain, String keyText) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(keyText.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return c.doFinal(plain);
    }

    /** The game subtracts the zone's raw offset from plist dates: write local wall-clock time as UTC. */
    static Date localAsUtc(long time) {
        return new Date(time + TimeZone.getDefault().getRawOffset());
    }

    static long startOfDay(long time) {
        long off = TimeZone.getDefault().getOffset(time);
        return (time + off) / DAY * DAY - off;
    }

    public static String sha256(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String randomText(int n, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String str(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** multipart/form-data fields by name (file parts give their bytes). */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> out = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return out;
        byte[] delim = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                byte[] value = new byte[next - 2 - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, value, 0, value.length);
                out.put(name, value);
            }
            pos = next;
        }
        return out;
    }

    static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
