// STAND-IN for the platform's HTTPS server: the endpoints of the public api.ServerApi calls that
// no screen makes: coupons a game hands out (gameticket.php actions get_ticket, get_all_tickets,
// ticket_list), the gift lists and all-codes request (gamegift.php actions GetGameName2,
// GetAllGifts, GetGiftsByGame, GetNewestGameGifts), the installed-app history (installfetch.php),
// the market's game detail and recommendations (new_market/service.php), the draw tasks
// (drawtask.php) and the booster (userauth.php getcode, product.php getpackagelist /
// getuserbooster, new_market/v2/service.php getboosterapp). Replies come from the tickets, tasks
// and booster data held below, and from the gifts (WelfareEndpoints), installed apps and market
// games (MarketEndpoints) through those endpoints' own replies.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class PublicCallEndpoints {

    /** Booster packages: id, name, days, price (cents). */
    public static final String[][] BOOSTER_PACKAGES = {{"1", "周卡", "7", "1000"}, {"2", "月卡", "30", "3000"}};

    /** A draw task of a game: download a game to earn a lucky draw. */
    public static final class DrawTask {
        public String taskid;
        public String appid;
        public String type = "download";
        public String title;
        public String pkgname;
        public String gameid;
        public String gamefrom;
    }

    /** Per-server state of this group. */
    private static final class State {
        /** appid -> coupons the game hands out (their ids name them) */
        final Map<String, List<PlatformServer.Coupon>> tickets = new LinkedHashMap<>();
        /** username -> ids of the handed-out coupons taken */
        final Map<String, Set<Integer>> taken = new HashMap<>();
        final List<DrawTask> tasks = new ArrayList<>();
        /** username -> ids of the draw tasks done */
        final Map<String, Set<String>> done = new HashMap<>();
        /** package names of the games the booster speeds up */
        final Set<String> boosterGames = new HashSet<>();
        /** username -> booster paid until (epoch s) */
        final Map<String, Long> boosterUntil = new HashMap<>();
        /** username -> booster login code */
        final Map<String, String> boosterCodes = new HashMap<>();
    }


    private PublicCallEndpoints() {
    }

    private static State state(PlatformServer server) {
        return server.groupState(State.class, State::new);
    }

    /** The game appid hands out this coupon (a new id is given; returned) to each user once. */
    public static int offerTicket(PlatformServer server, String appid, PlatformServer.Coupon coupon) {
        coupon.id = server.nextId();
        State s = state(server);
        synchronized (s) {
            List<PlatformServer.Coupon> list = s.tickets.get(appid);
            if (list == null) {
                list = new ArrayList<>();
                s.tickets.put(appid, list);
            }
            list.add(coupon);
        }
        return coupon.id;
    }

    /** Adds a draw task of the game appid: download the game pkgname (market id gameid from gamefrom). */
    public static DrawTask addDrawTask(PlatformServer server, String appid, String title, String pkgname,
                                       String gameid, String gamefrom) {
        DrawTask t = new DrawTask();
        t.taskid = String.valueOf(server.nextId());
        t.appid = appid;
        t.title = title;
        t.pkgname = pkgname;
        t.gameid = gameid;
        t.gamefrom = gamefrom;
        State s = state(server);
        synchronized (s) {
            s.tasks.add(t);
        }
        return t;
    }

    /** The booster speeds up the game packageName. */
    public static void addBoosterGame(PlatformServer server, String packageName) {
        State s = state(server);
        synchronized (s) {
            s.boosterGames.add(packageName);
        }
    }

    /** The user bought days of booster time (from now, or from the end of the time left). */
    public static void buyBooster(PlatformServer server, String username, int days) {
        State s = state(server);
        synchronized (s) {
            long now = System.currentTimeMillis() / 1000;
            Long until = s.boosterUntil.get(username);
            s.boosterUntil.put(username, Math.max(until == null ? 0 : until, now) + days * 86400L);
        }
    }

    /** Accepts a request signed (getSign2) with the secret of any app: the calls that send no appid. */
    private static void requireAnyAppSign(PlatformServer server, PlatformServer.Request req) {
        String sign = req.param("sign");
        for (PlatformServer.App app : server.apps()) {
            if (sign != null && sign.equals(PlatformServer.sign(req.params, app.appsecret))) {
                return;
            }
        }
        throw new PlatformServer.Rejected(-1, "sign error");
    }

    private static JsonObject takeTicket(State s, PlatformServer server, PlatformServer.Account a, PlatformServer.Coupon t) {
        PlatformServer.Coupon c = new PlatformServer.Coupon();
        c.id = server.nextId();
        c.name = t.name;
        c.category = t.category;
        c.limittype = t.limittype;
        c.rate = t.rate;
        c.overamount = t.overamount;
        c.reduceamount = t.reduceamount;
        c.startdate = t.startdate;
        c.enddate = t.enddate;
        c.notice = t.notice;
        c.apps.addAll(t.apps);
        a.coupons.add(c);
        Set<Integer> taken = s.taken.get(a.username);
        if (taken == null) {
            taken = new HashSet<>();
            s.taken.put(a.username, taken);
        }
        taken.add(t.id);
        return c.toJson();
    }

    private static boolean taken(State s, PlatformServer.Account a, PlatformServer.Coupon t) {
        Set<Integer> taken = s.taken.get(a.username);
        return taken != null && taken.contains(t.id);
    }

    /** The handed-out coupons of the games in appids ("a,b,..."). */
    private static List<PlatformServer.Coupon> offered(State s, String appids) {
        List<PlatformServer.Coupon> list = new ArrayList<>();
        for (String appid : (appids == null ? "" : appids).split(",")) {
            List<PlatformServer.Coupon> l = s.tickets.get(appid.trim());
            if (l != null) {
                list.addAll(l);
            }
        }
        return list;
    }

    /** Every gift pack (WelfareEndpoints' GetGiftsName2 reply without a keyword). */
    private static List<JsonObject> gifts(PlatformServer server) throws Exception {
        Map<String, String> p = new TreeMap<>();
        p.put("action", "GetGiftsName2");
        Object reply = server.answer("/gamegift.php", p);
        List<JsonObject> list = new ArrayList<>();
        if (reply instanceof JsonObject && ((JsonObject) reply).has("name")) {
            for (JsonElement e : ((JsonObject) reply).getAsJsonArray("name")) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The market's games (MarketEndpoints' booking list, asked with the first app's signature). */
    private static List<JsonObject> marketGames(PlatformServer server) throws Exception {
        List<JsonObject> list = new ArrayList<>();
        List<PlatformServer.App> apps = server.apps();
        if (apps.isEmpty()) {
            return list;
        }
        Map<String, String> p = new TreeMap<>();
        p.put("appid", apps.get(0).appid);
        p.put("count", "1000");
        p.put("position", "0");
        p.put("sign", PlatformServer.sign(p, apps.get(0).appsecret));
        Object reply = server.answer("/booking/getgamebooking.php", p);
        if (reply instanceof JsonObject && ((JsonObject) reply).has("app")) {
            for (JsonElement e : ((JsonObject) reply).getAsJsonArray("app")) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject list(String key, List<JsonObject> items, int position, int count) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(position, 0); i < items.size() && i < position + count; i++) {
            a.add(items.get(i));
        }
        JsonObject r = PlatformServer.reply(0);
        r.add(key, a);
        return r;
    }

    public static void register(final PlatformServer server) {
        final State st = state(server);

        // ---- tickets (coupons a game hands out) ----

        // get_ticket: the user takes the coupon ticketid of the game limit_appid; rc 2 when
        // already taken, -1 when not handed out there
        server.on("/gameticket.php", "get_ticket", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            synchronized (st) {
                for (PlatformServer.Coupon t : offered(st, req.param("limit_appid"))) {
                    if (String.valueOf(t.id).equals(req.param("ticketid"))) {
                        if (taken(st, a, t)) {
                            return PlatformServer.reply(2, "已领取");
                        }
                        JsonObject r = PlatformServer.reply(0);
                        r.add("ticket", takeTicket(st, server, a, t));
                        return r;
                    }
                }
            }
            return PlatformServer.reply(-1, "优惠券不存在");
        });

        // get_all_tickets: the user takes every coupon of the games limit_appid not yet taken
        server.on("/gameticket.php", "get_all_tickets", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            JsonArray got = new JsonArray();
            synchronized (st) {
                for (PlatformServer.Coupon t : offered(st, req.param("limit_appid"))) {
                    if (!taken(st, a, t)) {
                        got.add(takeTicket(st, server, a, t));
                    }
                }
            }
            JsonObject r = PlatformServer.reply(0);
            r.addProperty("count", got.size());
            r.add("tickets", got);
            return r;
        });

        // ticket_list: the coupons the games limit_appid hand out, "received" 1 when taken
        server.on("/gameticket.php", "ticket_list", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            JsonArray list = new JsonArray();
            synchronized (st) {
                for (PlatformServer.Coupon t : offered(st, req.param("limit_appid"))) {
                    JsonObject o = t.toJson();
                    o.addProperty("received", taken(st, a, t) ? 1 : 0);
                    list.add(o);
                }
            }
            JsonObject r = PlatformServer.reply(0);
            r.add("tickets", list);
            return r;
        });

        // ---- gifts (gift packs and codes are WelfareEndpoints') ----

        // GetGameName2 (GET): the names of the games that have gift packs
        server.on("/gamegift.php", "GetGameName2", req -> {
            Set<String> names = new LinkedHashSet<>();
            for (JsonObject g : gifts(server)) {
                names.add(g.get("game_name").getAsString());
            }
            JsonArray a = new JsonArray();
            for (String n : names) {
                a.add(n);
            }
            JsonObject r = PlatformServer.reply(0);
            r.add("gameName", a);
            return r;
        });

        // GetAllGifts: a code of every gift pack of the game limit_appid, once the captcha of
        // sessionid is answered; the codes come from WelfareEndpoints' GetGifts, one per pack
        server.on("/gamegift.php", "GetAllGifts", req -> {
            PlatformServer.App app = req.requireSign();
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            JsonObject code = new JsonObject();
            JsonObject r = PlatformServer.reply(0);
            r.add("code", code);
            String answer = WelfareEndpoints.captcha(server, req.param("sessionid"));
            if (answer == null || !answer.equalsIgnoreCase(req.param("imgcode"))) {
                code.addProperty("code", "");
                code.addProperty("msg", "验证码错误");
                return r;
            }
            PlatformServer.App game = server.app(req.param("limit_appid"));
            List<String> codes = new ArrayList<>();
            for (JsonObject g : gifts(server)) {
                if (game == null || !game.name.equals(g.get("game_name").getAsString())) {
                    continue;
                }
                // each pack's code is handed out by GetGifts, which takes one answered captcha
                String session = "all-" + server.nextId();
                Map<String, String> img = new TreeMap<>();
                img.put("sessionid", session);
                server.answer("/vertifyimage.php", img);
                Map<String, String> p = new TreeMap<>();
                p.put("action", "GetGifts");
                p.put("appid", app.appid);
                p.put("giftid", g.get("giftId").getAsString());
                p.put("imgcode", WelfareEndpoints.captcha(server, session));
                p.put("sessionid", session);
                p.put("username", a.username);
                p.put("password", a.password);
                p.put("sign", PlatformServer.sign(p, app.appsecret));
                Object got = server.answer("/gamegift.php", p);
                if (got instanceof JsonObject && ((JsonObject) got).has("code")) {
                    String c = ((JsonObject) got).getAsJsonObject("code").get("code").getAsString();
                    if (!c.isEmpty()) {
                        codes.add(c);
                    }
                }
            }
            code.addProperty("code", String.join(",", codes));
            code.addProperty("msg", codes.isEmpty() ? "暂无可领取的礼包" : "");
            return r;
        });

        // GetGiftsByGame: the games with gift packs and their packs, count games from position
        server.on("/gamegift.php", "GetGiftsByGame", req -> {
            requireAnyAppSign(server, req);
            Map<String, JsonObject> games = new LinkedHashMap<>();
            for (JsonObject g : gifts(server)) {
                String name = g.get("game_name").getAsString();
                JsonObject game = games.get(name);
                if (game == null) {
                    game = new JsonObject();
                    game.addProperty("game_name", name);
                    game.add("gifts", new JsonArray());
                    games.put(name, game);
                }
                game.getAsJsonArray("gifts").add(g);
            }
            return list("data", new ArrayList<>(games.values()), req.intParam("position", 0), req.intParam("count", 10));
        });

        // GetNewestGameGifts: the ten newest gift packs, newest first
        server.on("/gamegift.php", "GetNewestGameGifts", req -> {
            requireAnyAppSign(server, req);
            List<JsonObject> all = gifts(server);
            Collections.reverse(all);
            return list("data", all, 0, 10);
        });

        // ---- installed-app history (the apps installpush.php recorded, via getusergames.php) ----

        // installfetch.php: count of the user's installed apps from position; "total" = all
        server.on("/installfetch.php", req -> {
            MemberEndpoints.user(server, req);
            Object games = server.answer("/getusergames.php", req.params);
            if (!(games instanceof JsonObject) || !((JsonObject) games).has("app")) {
                return games;
            }
            List<JsonObject> apps = new ArrayList<>();
            for (JsonElement e : ((JsonObject) games).getAsJsonArray("app")) {
                apps.add(e.getAsJsonObject());
            }
            JsonObject r = list("app", apps, req.intParam("position", 0), req.intParam("count", 10));
            r.addProperty("total", apps.size());
            return r;
        });

        // ---- market (its games are MarketEndpoints') ----

        // getappinfo: the market game named appname
        server.on("/new_market/service.php", "getappinfo", req -> {
            for (JsonObject g : marketGames(server)) {
                if (g.get("name").getAsString().equals(req.param("appname"))) {
                    JsonObject r = PlatformServer.reply(0);
                    for (Map.Entry<String, JsonElement> e : g.entrySet()) {
                        r.add(e.getKey(), e.getValue());
                    }
                    return r;
                }
            }
            return PlatformServer.reply(-1, "应用不存在");
        });

        // any other action: the market's recommendations for a player of the game "from": its
        // other games
        server.on("/new_market/service.php", req -> {
            List<JsonObject> apps = new ArrayList<>();
            for (JsonObject g : marketGames(server)) {
                if (!g.get("packageName").getAsString().equals(req.param("from"))) {
                    apps.add(g);
                }
            }
            JsonObject r = list("apps", apps, 0, apps.size());
            r.remove("rc");
            return r;
        });

        // ---- draw tasks ----

        // gettask: the game's draw tasks, status 1 when the user has done one
        server.on("/drawtask.php", "gettask", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            JsonArray data = new JsonArray();
            synchronized (st) {
                Set<String> done = st.done.get(a.username);
                for (DrawTask t : st.tasks) {
                    if (t.appid.equals(req.param("appid"))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("type", t.type);
                        o.addProperty("taskid", t.taskid);
                        o.addProperty("title", t.title);
                        o.addProperty("pkgname", t.pkgname);
                        o.addProperty("gameid", t.gameid);
                        o.addProperty("gamefrom", t.gamefrom);
                        o.addProperty("status", done != null && done.contains(t.taskid) ? 1 : 0);
                        data.add(o);
                    }
                }
            }
            JsonObject r = PlatformServer.reply(0);
            r.add("data", data);
            return r;
        });

        // downloadcomplete: the user has done the task; rc 2 when done before, -1 when unknown
        server.on("/drawtask.php", "downloadcomplete", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            synchronized (st) {
                for (DrawTask t : st.tasks) {
                    if (t.taskid.equals(req.param("taskid")) && t.appid.equals(req.param("appid"))) {
                        Set<String> done = st.done.get(a.username);
                        if (done == null) {
                            done = new HashSet<>();
                            st.done.put(a.username, done);
                        }
                        return done.add(t.taskid) ? PlatformServer.reply(0) : PlatformServer.reply(2, "任务已完成");
                    }
                }
            }
            return PlatformServer.reply(-1, "任务不存在");
        });

        // ---- booster (the booster is an app of its own: appid/secret of its requests are its) ----

        // userauth.php getcode: the user's login code for the booster
        server.on("/userauth.php", "getcode", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            JsonObject r = PlatformServer.reply(0);
            synchronized (st) {
                String code = st.boosterCodes.get(a.username);
                if (code == null) {
                    code = String.format("%06d", server.nextId() % 1000000);
                    st.boosterCodes.put(a.username, code);
                }
                r.addProperty("code", code);
            }
            return r;
        });

        // product.php getpackagelist: the booster packages for sale
        server.on("/product.php", "getpackagelist", req -> {
            req.requireSign();
            JsonArray list = new JsonArray();
            for (String[] p : BOOSTER_PACKAGES) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p[0]);
                o.addProperty("name", p[1]);
                o.addProperty("days", Integer.parseInt(p[2]));
                o.addProperty("price", Integer.parseInt(p[3]));
                list.add(o);
            }
            JsonObject r = PlatformServer.reply(0);
            r.add("list", list);
            return r;
        });

        // product.php getuserbooster: until when the user's booster time runs (0 = none)
        server.on("/product.php", "getuserbooster", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            long until;
            synchronized (st) {
                Long u = st.boosterUntil.get(a.username);
                until = u == null ? 0 : u;
            }
            JsonObject r = PlatformServer.reply(0);
            r.addProperty("enddate", until);
            r.addProperty("valid", until > System.currentTimeMillis() / 1000 ? 1 : 0);
            return r;
        });

        // new_market/v2/service.php getboosterapp: whether the booster speeds up packagename; rc 1 when not
        server.on("/new_market/v2/service.php", "getboosterapp", req -> {
            MemberEndpoints.user(server, req);
            synchronized (st) {
                if (!st.boosterGames.contains(req.param("packagename"))) {
                    return PlatformServer.reply(1, "该游戏不支持加速");
                }
            }
            JsonObject r = PlatformServer.reply(0);
            r.addProperty("packagename", req.param("packagename"));
            return r;
        });
    }
}
