// STAND-IN for the platform's HTTPS server: the after-login popup endpoints that
// tools.PopupManage asks (getactivitydescription.php: the recharge activity page;
// getactivityshot.php: the activity picture and its link; getpresentercoupons.php: the coupons
// the platform gave the user since it last logged in), plus the activity page and picture those
// replies name. (The level-up notice getlevelup.php is in MemberEndpoints.) Replies come from the
// activities set per game and the gifts held below.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class PopupEndpoints {

    /** An activity a game runs: the recharge page (url, displaycount) or a picture (imageurl, link, displaytime). */
    public static final class Activity {
        public String url;
        /** times a day the recharge page may be shown */
        public int displaycount;
        public String imageurl;
        public String link;
        /** seconds the picture stays before it closes itself, 0 = until closed */
        public int displaytime;

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("url", url);
            o.addProperty("displaycount", displaycount);
            o.addProperty("imageurl", imageurl);
            o.addProperty("link", link);
            o.addProperty("displaytime", displaytime);
            return o;
        }
    }

    /** Per-server state of this group. */
    private static final class State {
        /** appid -> recharge activity */
        final Map<String, Activity> recharge = new HashMap<>();
        /** appid -> picture activity */
        final Map<String, Activity> shot = new HashMap<>();
        /** username -> coupons given and not yet announced, in order */
        final Map<String, List<PlatformServer.Coupon>> gifts = new HashMap<>();
    }


    private PopupEndpoints() {
    }

    private static State state(PlatformServer server) {
        return server.groupState(State.class, State::new);
    }

    /** The game starts a recharge activity: its page (served here) may pop up displaycount times a day. */
    public static Activity startRechargeActivity(PlatformServer server, String appid, int displaycount) {
        Activity a = new Activity();
        a.url = server.rootUrl() + "/activity/" + appid + "/recharge.html";
        a.displaycount = displaycount;
        State s = state(server);
        synchronized (s) {
            s.recharge.put(appid, a);
        }
        return a;
    }

    /** The game starts a picture activity (picture and linked page served here). */
    public static Activity startShotActivity(PlatformServer server, String appid, int displaytime) {
        Activity a = new Activity();
        a.imageurl = server.rootUrl() + "/activity/" + appid + "/shot.png";
        a.link = server.rootUrl() + "/activity/" + appid + "/detail.html";
        a.displaytime = displaytime;
        State s = state(server);
        synchronized (s) {
            s.shot.put(appid, a);
        }
        return a;
    }

    /**
     * The platform gives the account count copies of the coupon (a new id each): they go to its
     * coupons at once and are announced by the next getpresentercoupons.php.
     */
    public static void giveCoupon(PlatformServer server, PlatformServer.Account account, PlatformServer.Coupon coupon, int count) {
        State s = state(server);
        synchronized (s) {
            List<PlatformServer.Coupon> list = s.gifts.get(account.username);
            if (list == null) {
                list = new ArrayList<>();
                s.gifts.put(account.username, list);
            }
            for (int i = 0; i < count; i++) {
                PlatformServer.Coupon c = copy(coupon);
                c.id = server.nextId();
                account.coupons.add(c);
                list.add(c);
            }
        }
    }

    private static PlatformServer.Coupon copy(PlatformServer.Coupon o) {
        PlatformServer.Coupon c = new PlatformServer.Coupon();
        c.name = o.name;
        c.category = o.category;
        c.limittype = o.limittype;
        c.rate = o.rate;
        c.overamount = o.overamount;
        c.reduceamount = o.reduceamount;
        c.startdate = o.startdate;
        c.enddate = o.enddate;
        c.useable = o.useable;
        c.notice = o.notice;
        c.apps.addAll(o.apps);
        return c;
    }

    private static JsonObject activityReply(State s, Map<String, Activity> map, String appid) {
        JsonObject r = PlatformServer.reply(0);
        synchronized (s) {
            Activity a = map.get(appid);
            if (a != null) {
                r.add("activity", a.toJson());
            }
        }
        return r;
    }

    private static byte[] png(Color color) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    public static void register(final PlatformServer server) {
        final State st = state(server);

        // getactivitydescription.php: the game's recharge activity, no "activity" when none runs
        server.on("/getactivitydescription.php", req -> {
            MemberEndpoints.user(server, req);
            return activityReply(st, st.recharge, req.param("appid"));
        });

        // getactivityshot.php: the game's picture activity, no "activity" when none runs
        server.on("/getactivityshot.php", req -> {
            MemberEndpoints.user(server, req);
            return activityReply(st, st.shot, req.param("appid"));
        });

        // getpresentercoupons.php: the coupons given since the last call, as {count, ticket} per
        // kind of coupon; announced once
        server.on("/getpresentercoupons.php", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            List<PlatformServer.Coupon> given;
            synchronized (st) {
                given = st.gifts.remove(a.username);
            }
            Map<String, JsonObject> kinds = new LinkedHashMap<>();
            if (given != null) {
                for (PlatformServer.Coupon c : given) {
                    String kind = c.name + "|" + c.category + "|" + c.overamount + "|" + c.reduceamount + "|" + c.rate;
                    JsonObject k = kinds.get(kind);
                    if (k == null) {
                        k = new JsonObject();
                        k.addProperty("count", 0);
                        k.add("ticket", c.toJson());
                        kinds.put(kind, k);
                    }
                    k.addProperty("count", k.get("count").getAsInt() + 1);
                }
            }
            JsonArray tickets = new JsonArray();
            for (JsonObject k : kinds.values()) {
                tickets.add(k);
            }
            JsonObject r = PlatformServer.reply(0);
            r.add("presenttickets", tickets);
            return r;
        });

        // the pages and picture the activities name (a WebView / image loader fetches them)
        server.on("/recharge.html", req -> "<html><body><h3>充值活动</h3></body></html>");
        server.on("/detail.html", req -> "<html><body><h3>活动详情</h3></body></html>");
        server.on("/shot.png", req -> png(new Color(0xFF8A00)));
    }
}
