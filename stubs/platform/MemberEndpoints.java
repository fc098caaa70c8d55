// STAND-IN for the platform's HTTPS server: the member endpoints of the user centre (level list
// and privileges getlevellist.php, level-up notice getlevelup.php, points exchange rule
// pointsconvertinfo.php, points -> coin exchange pointsconvertxyb.php, points bill
// getpointrecord.php) and the level / privilege icons they name. Replies come from the accounts
// held by PlatformServer (points, xymoney, experience, level) and the table and records below.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class MemberEndpoints {

    /** Experience needed for level i (V0..V16). */
    public static final int[] LEVEL_EXPERIENCE = {0, 100, 300, 600, 1000, 1500, 2500, 4000, 6000,
            9000, 13000, 18000, 25000, 35000, 50000, 70000, 100000};
    /** Privileges: name, level needed, description. */
    public static final String[][] PRIVILEGES = {
            {"专属客服", "1", "一对一专属客服，问题优先处理"},
            {"生日礼包", "3", "生日当月可领取专属礼包"},
            {"月度充值返利", "5", "每月首次充值额外返利"},
            {"专属折扣券", "7", "每月赠送专属折扣券"}};
    /** Rows of the points bill per page; sent back as "count". */
    public static final int BILL_PAGE = 10;

    /** Per-server state of this group. */
    private static final class State {
        /** points needed for 1 coin */
        int ratio = 100;
        /** months the exchanged coins stay valid */
        String validity = "12";
        /** username -> points records, newest last */
        final Map<String, List<JsonObject>> bills = new HashMap<>();
        /** username -> the last level the user was told about (getlevelup) */
        final Map<String, Integer> noticedLevel = new HashMap<>();
    }


    private MemberEndpoints() {
    }

    private static State state(PlatformServer server) {
        return server.groupState(State.class, State::new);
    }

    /** Sets the exchange rule: ratio points = 1 coin, coins valid for validityMonths. */
    public static void setConvertRule(PlatformServer server, int ratio, String validityMonths) {
        State s = state(server);
        synchronized (s) {
            s.ratio = ratio;
            s.validity = validityMonths;
        }
    }

    /** Changes the account's points by change (a sign-in, a purchase, ...) and writes a bill row. */
    public static void addPoints(PlatformServer server, PlatformServer.Account a, int change, String eventtype) {
        State s = state(server);
        synchronized (s) {
            a.points += change;
            JsonObject r = new JsonObject();
            r.addProperty("changepoints", (change >= 0 ? "+" : "") + change);
            r.addProperty("createtime", System.currentTimeMillis() / 1000);
            r.addProperty("eventtype", eventtype);
            r.addProperty("finalpoints", String.valueOf(a.points));
            List<JsonObject> list = s.bills.get(a.username);
            if (list == null) {
                list = new ArrayList<>();
                s.bills.put(a.username, list);
            }
            list.add(r);
        }
    }

    /** Experience needed for the level after level, 0 at the highest level. */
    public static int nextLevelExperience(int level) {
        return level + 1 < LEVEL_EXPERIENCE.length ? LEVEL_EXPERIENCE[Math.max(level + 1, 0)] : 0;
    }

    /** Monthly recharge rebate (percent) of a level. */
    public static int monthRechargeRebate(int level) {
        return Math.min(level, 10);
    }

    /** The signed request's user, by username and md5 password; rc -4 otherwise. */
    static PlatformServer.Account user(PlatformServer server, PlatformServer.Request req) {
        req.requireSign();
        PlatformServer.Account a = server.findAccount(req.param("username"));
        if (a == null || a.password == null || !a.password.equals(req.param("password"))) {
            throw new PlatformServer.Rejected(-4, "用户名或密码错误");
        }
        return a;
    }

    private static String icon(PlatformServer server, String name) {
        return server.rootUrl() + "/member/icon/" + name + ".png";
    }

    public static void register(final PlatformServer server) {
        final State st = state(server);

        // getlevellist.php: the level table and the privileges (all values as strings)
        server.on("/getlevellist.php", req -> {
            user(server, req);
            JsonObject r = PlatformServer.reply(0);
            JsonArray levels = new JsonArray();
            for (int i = 0; i < LEVEL_EXPERIENCE.length; i++) {
                JsonObject l = new JsonObject();
                l.addProperty("level", String.valueOf(i));
                l.addProperty("experience", String.valueOf(LEVEL_EXPERIENCE[i]));
                l.addProperty("flag", "1");
                l.addProperty("iconurl1", icon(server, "level" + i));
                l.addProperty("iconurl2", icon(server, "level" + i));
                l.addProperty("monthrechargerebate", String.valueOf(monthRechargeRebate(i)));
                l.addProperty("ticketcount", "0");
                l.addProperty("ticketid", "");
                l.addProperty("ticketname", "");
                levels.add(l);
            }
            r.add("levellist", levels);
            JsonArray privileges = new JsonArray();
            for (int i = 0; i < PRIVILEGES.length; i++) {
                JsonObject p = new JsonObject();
                p.addProperty("name", PRIVILEGES[i][0]);
                p.addProperty("level", PRIVILEGES[i][1]);
                p.addProperty("description", PRIVILEGES[i][2]);
                p.addProperty("enable", "1");
                p.addProperty("iconurl", icon(server, "privilege" + i));
                p.addProperty("note", "");
                privileges.add(p);
            }
            r.add("privileges", privileges);
            return r;
        });

        // getlevelup.php: the user's new level once, with the privileges it opens; levelup null otherwise
        server.on("/getlevelup.php", req -> {
            PlatformServer.Account a = user(server, req);
            JsonObject r = PlatformServer.reply(0);
            synchronized (st) {
                Integer noticed = st.noticedLevel.get(a.username);
                st.noticedLevel.put(a.username, a.level);
                if (noticed == null || a.level <= noticed) {
                    return r;
                }
                JsonObject up = new JsonObject();
                up.addProperty("iconurl", icon(server, "level" + a.level));
                up.addProperty("level", String.valueOf(a.level));
                up.addProperty("notice", "恭喜您升级到V" + a.level);
                JsonArray privileges = new JsonArray();
                for (int i = 0; i < PRIVILEGES.length; i++) {
                    int need = Integer.parseInt(PRIVILEGES[i][1]);
                    if (need > noticed && need <= a.level) {
                        JsonObject p = new JsonObject();
                        p.addProperty("iconurl", icon(server, "privilege" + i));
                        p.addProperty("name", PRIVILEGES[i][0]);
                        privileges.add(p);
                    }
                }
                up.add("privileges", privileges);
                r.add("levelup", up);
            }
            return r;
        });

        // pointsconvertinfo.php (GET, no params): the exchange rule
        server.on("/pointsconvertinfo.php", req -> {
            JsonObject r = PlatformServer.reply(0);
            synchronized (st) {
                r.addProperty("ratio", st.ratio);
                r.addProperty("validitytime", st.validity);
            }
            return r;
        });

        // pointsconvertxyb.php: points -> coins at the ratio. rc 2 = no bound phone, 3 = more
        // points than the user has, 1 = not a whole number of coins' worth; reply = the new balances
        server.on("/pointsconvertxyb.php", req -> {
            PlatformServer.Account a = user(server, req);
            if (a.phone == null || a.phone.isEmpty()) {
                return PlatformServer.reply(2, "未绑定手机");
            }
            int points = req.intParam("points", -1);
            synchronized (st) {
                if (points < st.ratio) {
                    return PlatformServer.reply(1, "兑换积分不足");
                }
                if (points > a.points) {
                    return PlatformServer.reply(3, "积分不足");
                }
                addPoints(server, a, -points, "兑换逍遥币");
                a.xymoney += points * 100 / st.ratio;
            }
            JsonObject r = PlatformServer.reply(0);
            r.addProperty("xymoney", a.xymoney);
            r.addProperty("points", a.points);
            r.addProperty("experience", a.experience);
            r.addProperty("nextlevelexperience", nextLevelExperience(a.level));
            r.addProperty("level", a.level);
            return r;
        });

        // getpointrecord.php: the user's points bill, newest first, BILL_PAGE rows from the offset
        // the SDK sends under "points"
        server.on("/getpointrecord.php", req -> {
            PlatformServer.Account a = user(server, req);
            int offset = Math.max(req.intParam("points", 0), 0);
            JsonArray data = new JsonArray();
            synchronized (st) {
                List<JsonObject> list = st.bills.get(a.username);
                for (int i = offset; list != null && i < list.size() && i < offset + BILL_PAGE; i++) {
                    data.add(list.get(list.size() - 1 - i));
                }
            }
            JsonObject r = PlatformServer.reply(0);
            r.addProperty("count", BILL_PAGE);
            r.add("data", data);
            return r;
        });

        // icons named in the replies above: a small solid PNG
        PlatformServer.Endpoint iconEndpoint = req -> {
            BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(req.path.contains("privilege") ? new Color(0x0DC5A0) : new Color(0xFF8A00));
            g.fillRect(0, 0, 24, 24);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        };
        for (int i = 0; i < LEVEL_EXPERIENCE.length; i++) {
            server.on("/member/icon/level" + i + ".png", iconEndpoint);
        }
        for (int i = 0; i < PRIVILEGES.length; i++) {
            server.on("/member/icon/privilege" + i + ".png", iconEndpoint);
        }
    }
}
