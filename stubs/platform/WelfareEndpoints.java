// STAND-IN for the platform's HTTPS server: the welfare side of the user centre: activities
// (service.php action getactivity), gift packs and gift codes (gamegift.php actions
// GetGiftsByAppid, GetUserGifts, GetGiftsName2, GetGifts) with the captcha image
// (vertifyimage.php), the game's messages (messagesdk.php), a coupon's games (getdiscountapps.php),
// the market app's info for the download QR code (index.php action GetInfoFromAppid), the market
// app's files (DownloadEnsureDialog) and the lucky draw page (LuckyDrawFragment). Replies come from
// the gifts, messages and activities a test or the example adds here and the accounts of
// PlatformServer.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public final class WelfareEndpoints {

    /** Path of the market app's apk (DownloadEnsureDialog.marketApkUrl and the QR code's link). */
    public static final String MARKET_APK_PATH = "/new_market/apk/market.20170427.apk";
    /** Path of the market app's icon. */
    public static final String MARKET_ICON_PATH = "/new_market/img/market_icon.png";
    /** What the market apk download answers. */
    public static final byte[] MARKET_APK = "market app stand-in apk".getBytes(StandardCharsets.UTF_8);
    /** The lucky draw page (LuckyDrawFragment.luckyDrawUrl). */
    public static final String LUCKY_DRAW_PATH = "/luckydraw.html";

    /** A gift pack of a game. */
    public static final class Gift {
        public String giftId;
        public String appid;
        public String name;
        public String content;
        public String method;
        /** epoch seconds */
        public long startDate;
        public long endDate;
        public int total;
        /** codes handed out so far, username -> code */
        public final Map<String, String> given = new HashMap<>();
    }

    /** A message to the players of a game. */
    public static final class Message {
        public String id;
        public String appid;
        public String title;
        public String body;
        public String date;
        public String linkurl = "";
    }

    /** A welfare activity of a game. */
    public static final class Activity {
        public String appid;
        public String title;
        public String description;
        public String url;
        /** "detail" (market page), "activity" / "activityEx" (web page) */
        public String method;
        /** epoch seconds */
        public long startdate;
        public long enddate;
    }

    /** Per-server state of this group. */
    private static final class State {
        final List<Gift> gifts = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final List<Activity> activities = new ArrayList<>();
        /** captcha session id -> its answer */
        final Map<String, String> captchas = new HashMap<>();
        String lastCaptcha;
        /** username -> gifts received, oldest first */
        final Map<String, List<Gift>> received = new HashMap<>();
        final Random random = new Random();
    }


    private WelfareEndpoints() {
    }

    private static State state(PlatformServer server) {
        return server.groupState(State.class, State::new);
    }

    /** Adds a gift pack of total codes for the game appid, valid from now for days. */
    public static Gift addGift(PlatformServer server, String appid, String name, String content, String method,
                               int total, int days) {
        Gift g = new Gift();
        g.giftId = String.valueOf(server.nextId());
        g.appid = appid;
        g.name = name;
        g.content = content;
        g.method = method;
        g.total = total;
        g.startDate = System.currentTimeMillis() / 1000;
        g.endDate = g.startDate + days * 86400L;
        State s = state(server);
        synchronized (s) {
            s.gifts.add(g);
        }
        return g;
    }

    /** Adds a message for the players of the game appid. */
    public static Message addMessage(PlatformServer server, String appid, String title, String body, String linkurl) {
        Message m = new Message();
        m.id = String.valueOf(server.nextId());
        m.appid = appid;
        m.title = title;
        m.body = body;
        m.linkurl = linkurl == null ? "" : linkurl;
        m.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        State s = state(server);
        synchronized (s) {
            s.messages.add(m);
        }
        return m;
    }

    /** Adds a welfare activity of the game appid, running from now for days. */
    public static Activity addActivity(PlatformServer server, String appid, String title, String description,
                                       String method, String url, int days) {
        Activity a = new Activity();
        a.appid = appid;
        a.title = title;
        a.description = description;
        a.method = method;
        a.url = url;
        a.startdate = System.currentTimeMillis() / 1000;
        a.enddate = a.startdate + days * 86400L;
        State s = state(server);
        synchronized (s) {
            s.activities.add(a);
        }
        return a;
    }

    /** The answer of the captcha image last served for this session (what the player reads), or null. */
    public static String captcha(PlatformServer server, String sessionId) {
        State s = state(server);
        synchronized (s) {
            return s.captchas.get(sessionId);
        }
    }

    /** The answer of the captcha image served last (what the player reads off it), or null. */
    public static String lastCaptcha(PlatformServer server) {
        State s = state(server);
        synchronized (s) {
            return s.lastCaptcha;
        }
    }

    /** Hands the user a code of the gift (the one held already, if any); null when none is left. */
    public static String receive(PlatformServer server, Gift gift, String username) {
        State s = state(server);
        synchronized (s) {
            String c = gift.given.get(username);
            if (c == null) {
                if (gift.given.size() >= gift.total) {
                    return null;
                }
                c = "G" + gift.giftId + "-" + Integer.toHexString(0x10000 + s.random.nextInt(0xEFFFF)).toUpperCase();
                gift.given.put(username, c);
                List<Gift> mine = s.received.get(username);
                if (mine == null) {
                    mine = new ArrayList<>();
                    s.received.put(username, mine);
                }
                mine.add(gift);
            }
            return c;
        }
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    private static String gameName(PlatformServer server, String appid) {
        PlatformServer.App app = server.app(appid);
        return app == null ? "" : app.name;
    }

    private static String icon(PlatformServer server) {
        return server.rootUrl() + MARKET_ICON_PATH;
    }

    private static byte[] png(Color color, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    public static void register(final PlatformServer server) {
        final State st = state(server);

        // activities of the game (WelfareFragment2 / WelfareFragment): {rc, list}
        server.on("/service.php", "getactivity", req -> {
            PlatformServer.App app = req.requireSign();
            CenterEndpoints.user(server, req);
            JsonArray list = new JsonArray();
            synchronized (st) {
                for (Activity a : st.activities) {
                    if (a.appid.equals(app.appid)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("title", a.title);
                        o.addProperty("description", a.description);
                        o.addProperty("imageUrl", icon(server));
                        o.addProperty("url", a.url);
                        o.addProperty("method", a.method);
                        o.addProperty("startdate", a.startdate);
                        o.addProperty("enddate", a.enddate);
                        list.add(o);
                    }
                }
            }
            JsonObject r = PlatformServer.reply(0);
            r.add("list", list);
            return r;
        });

        // gift packs of the game not yet received by the user: {rc, data}
        server.on("/gamegift.php", "GetGiftsByAppid", req -> {
            PlatformServer.App app = req.requireSign();
            PlatformServer.Account a = CenterEndpoints.user(server, req);
            JsonArray data = new JsonArray();
            synchronized (st) {
                for (Gift g : st.gifts) {
                    if (g.appid.equals(app.appid) && !g.given.containsKey(a.username)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("giftId", g.giftId);
                        o.addProperty("name", g.name);
                        o.addProperty("game_name", app.name);
                        o.addProperty("content", g.content);
                        o.addProperty("method", g.method);
                        o.addProperty("start_date", g.startDate);
                        o.addProperty("date", g.endDate);
                        data.add(o);
                    }
                }
            }
            JsonObject r = PlatformServer.reply(0);
            r.add("data", data);
            return r;
        });

        // the user's gift codes, newest first, "count" rows from row "position": {rc, data}
        server.on("/gamegift.php", "GetUserGifts", req -> {
            req.requireSign();
            PlatformServer.Account a = CenterEndpoints.user(server, req);
            int position = Math.max(0, req.intParam("position", 0));
            int count = Math.max(0, req.intParam("count", 10));
            JsonArray data = new JsonArray();
            synchronized (st) {
                List<Gift> mine = st.received.get(a.username);
                for (int i = position; mine != null && i < mine.size() && i < position + count; i++) {
                    Gift g = mine.get(mine.size() - 1 - i);
                    JsonObject o = new JsonObject();
                    o.addProperty("icon", icon(server));
                    o.addProperty("gameName", gameName(server, g.appid));
                    o.addProperty("status", "1");
                    o.addProperty("source", "sdk");
                    o.addProperty("code", g.given.get(a.username));
                    o.addProperty("content", g.content);
                    o.addProperty("method", g.method);
                    o.addProperty("start_date", day(g.startDate));
                    o.addProperty("date", day(g.endDate));
                    o.addProperty("giftsName", g.name);
                    data.add(o);
                }
            }
            JsonObject r = PlatformServer.reply(0);
            r.add("data", data);
            return r;
        });

        // gift packs of the games whose name holds the keyword (GiftDetailActivity): {rc, name}
        server.on("/gamegift.php", "GetGiftsName2", req -> {
            String keyword = req.param("keyword") == null ? "" : req.param("keyword");
            JsonArray names = new JsonArray();
            synchronized (st) {
                for (Gift g : st.gifts) {
                    String game = gameName(server, g.appid);
                    if (game.contains(keyword)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("giftId", g.giftId);
                        o.addProperty("name", g.name);
                        o.addProperty("game_name", game);
                        o.addProperty("content", g.content);
                        o.addProperty("method", g.method);
                        o.addProperty("date", day(g.endDate));
                        o.addProperty("icon", icon(server));
                        o.addProperty("left", g.total - g.given.size());
                        o.addProperty("total", g.total);
                        names.add(o);
                    }
                }
            }
            JsonObject r = PlatformServer.reply(0);
            r.add("name", names);
            return r;
        });

        // a gift code for the user, once the captcha of sessionid is answered: {rc, code:{code, msg}}
        server.on("/gamegift.php", "GetGifts", req -> {
            req.requireSign();
            PlatformServer.Account a = CenterEndpoints.user(server, req);
            JsonObject code = new JsonObject();
            JsonObject r = PlatformServer.reply(0);
            r.add("code", code);
            synchronized (st) {
                String answer = st.captchas.remove(req.param("sessionid"));
                Gift gift = null;
                for (Gift g : st.gifts) {
                    if (g.giftId.equals(req.param("giftid"))) {
                        gift = g;
                    }
                }
                if (gift == null) {
                    return PlatformServer.reply(-1, "礼包不存在");
                }
                if (answer == null || !answer.equalsIgnoreCase(req.param("imgcode"))) {
                    code.addProperty("code", "");
                    code.addProperty("msg", "验证码错误");
                    return r;
                }
                String c = receive(server, gift, a.username);
                code.addProperty("code", c == null ? "" : c);
                code.addProperty("msg", c == null ? "礼包已领完" : "");
            }
            return r;
        });

        // captcha image of a session; its answer is kept for GetGifts (and for captcha() / lastCaptcha())
        server.on("/vertifyimage.php", req -> {
            String session = req.param("sessionid");
            synchronized (st) {
                st.lastCaptcha = String.format("%04d", st.random.nextInt(10000));
                st.captchas.put(session, st.lastCaptcha);
            }
            return png(new Color(0xEEEEEE), 90, 40);
        });

        // messages of the game: {rc, msg}
        server.on("/messagesdk.php", req -> {
            PlatformServer.App app = req.requireSign();
            CenterEndpoints.user(server, req);
            JsonArray msg = new JsonArray();
            synchronized (st) {
                for (int i = st.messages.size() - 1; i >= 0; i--) {
                    Message m = st.messages.get(i);
                    if (m.appid.equals(app.appid)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", m.id);
                        o.addProperty("title", m.title);
                        o.addProperty("body", m.body);
                        o.addProperty("date", m.date);
                        o.addProperty("linkurl", m.linkurl);
                        msg.add(o);
                    }
                }
            }
            JsonObject r = PlatformServer.reply(0);
            r.add("msg", msg);
            return r;
        });

        // the games a coupon of the user holds for (CouponsDetailDialog): {rc, name, limittype, apps}
        server.on("/getdiscountapps.php", req -> {
            req.requireSign();
            PlatformServer.Account a = CenterEndpoints.user(server, req);
            int id = req.intParam("ticketid", -1);
            synchronized (a.coupons) {
                for (PlatformServer.Coupon c : a.coupons) {
                    if (c.id == id) {
                        JsonObject o = c.toJson();
                        JsonObject r = PlatformServer.reply(0);
                        r.addProperty("name", c.name);
                        r.addProperty("limittype", c.limittype);
                        r.add("apps", o.get("apps"));
                        return r;
                    }
                }
            }
            return PlatformServer.reply(-1, "优惠券不存在");
        });

        // the market app to download (DownloadFragment's QR code): AppBean {dataSize, app, apk}
        server.on("/index.php", "GetInfoFromAppid", req -> {
            JsonObject apk = new JsonObject();
            apk.addProperty("id", "1");
            apk.addProperty("name", "逍遥市场");
            apk.addProperty("iconUrl", icon(server));
            apk.addProperty("icon2Url", icon(server));
            apk.addProperty("downloadUrl", server.rootUrl() + MARKET_APK_PATH);
            apk.addProperty("packageName", "com.lorretra.xymarket");
            apk.addProperty("apkSize", String.valueOf(MARKET_APK.length));
            apk.addProperty("versionName", "1.0");
            apk.addProperty("versionCode", "1");
            JsonArray apks = new JsonArray();
            apks.add(apk);
            JsonObject r = new JsonObject();
            r.addProperty("dataSize", 1);
            r.add("app", new JsonArray());
            r.add("apk", apks);
            return r;
        });

        // the market app's files and the lucky draw page
        server.on(MARKET_APK_PATH, req -> MARKET_APK);
        server.on(MARKET_ICON_PATH, req -> png(new Color(0x0DC5A0), 48, 48));
        server.on(LUCKY_DRAW_PATH, req -> "<html><body><h3>幸运抽奖</h3></body></html>");
    }
}
