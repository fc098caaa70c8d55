// STAND-IN for the platform's HTTPS server: the market / booking endpoints a caller reaches
// through XYSDK (booking/getgamebooking.php: booking list, game calendar, user's booked games,
// auto-download list and one game's status; booking/bookinggame.php; booking/downloadgame.php;
// getusergames.php) and the installed-app record (installpush.php). Replies come from the game
// catalogue, bookings, downloads and installed apps held below.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MarketEndpoints {

    /** A game in the market catalogue. */
    public static final class Game {
        public String id;
        /** the store it comes from (gamefrom) */
        public String from;
        public String name;
        public String packageName;
        public int bookingcount;
        public int downloads;
        /** username -> 1 = download on release, 0 = booking only */
        final Map<String, Integer> bookedBy = new LinkedHashMap<>();

        JsonObject toJson(PlatformServer server) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("from", from);
            o.addProperty("name", name);
            o.addProperty("packageName", packageName);
            o.addProperty("downloadUrl", server.rootUrl() + "/market/apk/" + id + ".apk");
            o.addProperty("downloadTimes", String.valueOf(downloads));
            o.addProperty("versionName", "1.0");
            o.addProperty("versionCode", "1");
            return o;
        }
    }

    /** Per-server state of this group. */
    private static final class State {
        final List<Game> games = new ArrayList<>();
        /** username -> packagename -> appname, recorded by installpush.php */
        final Map<String, Map<String, String>> installed = new LinkedHashMap<>();
    }


    private MarketEndpoints() {
    }

    private static State state(PlatformServer server) {
        return server.groupState(State.class, State::new);
    }

    /** Adds a game to the catalogue, open for booking. */
    public static Game addGame(PlatformServer server, String id, String from, String name, String packageName) {
        Game g = new Game();
        g.id = id;
        g.from = from;
        g.name = name;
        g.packageName = packageName;
        State s = state(server);
        synchronized (s) {
            s.games.add(g);
        }
        return g;
    }

    private static JsonObject appList(PlatformServer server, List<Game> games) {
        JsonArray a = new JsonArray();
        for (Game g : games) {
            a.add(g.toJson(server));
        }
        JsonObject r = PlatformServer.reply(0);
        r.add("app", a);
        return r;
    }

    private static Game game(State st, String id) {
        for (Game g : st.games) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    public static void register(final PlatformServer server) {
        final State st = state(server);
        final String booking = "/booking/getgamebooking.php";

        // booking list (no action) and game calendar: count games from position
        PlatformServer.Endpoint list = req -> {
            req.requireSign();
            int count = Math.max(req.intParam("count", 10), 0);
            int position = Math.max(req.intParam("position", 0), 0);
            synchronized (st) {
                String gameid = req.param("gameid");
                if (gameid != null) {
                    // one game's status, by gameid and gamefrom
                    List<Game> found = new ArrayList<>();
                    for (Game g : st.games) {
                        if (g.id.equals(gameid) && g.from.equals(req.param("gamefrom"))) {
                            found.add(g);
                        }
                    }
                    return appList(server, found);
                }
                return appList(server, st.games.subList(Math.min(position, st.games.size()),
                        Math.min(position + count, st.games.size())));
            }
        };
        server.on(booking, list);
        server.on(booking, "gamecalendar", list);

        // the games the user booked
        server.on(booking, "userbooked", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            List<Game> found = new ArrayList<>();
            synchronized (st) {
                for (Game g : st.games) {
                    if (g.bookedBy.containsKey(a.username)) {
                        found.add(g);
                    }
                }
            }
            return appList(server, found);
        });

        // the user's games booked with download on release
        server.on(booking, "autodownload", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            List<Game> found = new ArrayList<>();
            synchronized (st) {
                for (Game g : st.games) {
                    Integer download = g.bookedBy.get(a.username);
                    if (download != null && download == 1) {
                        found.add(g);
                    }
                }
            }
            return appList(server, found);
        });

        // bookinggame.php: books the game for the user (once); rc 1 = no such game
        server.on("/booking/bookinggame.php", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            synchronized (st) {
                Game g = game(st, req.param("bookingid"));
                if (g == null) {
                    return PlatformServer.reply(1, "游戏不存在");
                }
                if (!g.bookedBy.containsKey(a.username)) {
                    g.bookingcount++;
                }
                g.bookedBy.put(a.username, req.intParam("download", 0));
                JsonObject r = PlatformServer.reply(0);
                r.addProperty("bookingcount", g.bookingcount);
                return r;
            }
        });

        // downloadgame.php: counts a download of the game named by its id or its download url
        server.on("/booking/downloadgame.php", req -> {
            req.requireSign();
            synchronized (st) {
                String id = req.param("bookingid");
                Game g = game(st, id);
                for (Game x : st.games) {
                    if (g == null && x.toJson(server).get("downloadUrl").getAsString().equals(id)) {
                        g = x;
                    }
                }
                if (g == null) {
                    return PlatformServer.reply(1, "游戏不存在");
                }
                g.downloads++;
            }
            return PlatformServer.reply(0);
        });

        // installpush.php: records an app installed on the user's device
        server.on("/installpush.php", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            synchronized (st) {
                Map<String, String> apps = st.installed.get(a.username);
                if (apps == null) {
                    apps = new LinkedHashMap<>();
                    st.installed.put(a.username, apps);
                }
                apps.put(req.param("packagename"), req.param("appname"));
            }
            return PlatformServer.reply(0);
        });

        // getusergames.php: the user's games, i.e. the apps recorded as installed
        server.on("/getusergames.php", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            JsonArray app = new JsonArray();
            synchronized (st) {
                Map<String, String> apps = st.installed.get(a.username);
                if (apps != null) {
                    for (Map.Entry<String, String> e : apps.entrySet()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("name", e.getValue());
                        o.addProperty("packageName", e.getKey());
                        app.add(o);
                    }
                }
            }
            JsonObject r = PlatformServer.reply(0);
            r.addProperty("dataSize", app.size());
            r.add("app", app);
            r.add("apk", new JsonArray());
            return r;
        });
    }
}
