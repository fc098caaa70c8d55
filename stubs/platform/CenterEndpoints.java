// STAND-IN for the platform's HTTPS server: the user-centre endpoints (level info getlevelinfo.php,
// account.php actions changepassword / destroyaccount / paymentrecord, the coin bill getxybbill.php,
// the coins held gettokenlist.php).
// Replies are computed from the accounts, orders and coin bill lines held by PlatformServer (the
// level table is MemberEndpoints', the balance getaccountinfo.php is PayEndpoints').
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CenterEndpoints {

    /** Rows per page of the cash bill (paymentrecord, its "maxcount"). */
    public static final int RMB_PAGE = 10;
    /** Bills (events) per page of the coin bill (getxybbill, its "count"). */
    public static final int XYB_PAGE = 10;

    private CenterEndpoints() {
    }

    /** The user of a request that carries username + md5 password (the SDK's base map); else rc -4. */
    static PlatformServer.Account user(PlatformServer server, PlatformServer.Request req) {
        PlatformServer.Account a = server.findAccount(req.param("username"));
        if (a == null || !a.password.equals(req.param("password"))) {
            throw new PlatformServer.Rejected(-4, "用户名或密码错误");
        }
        return a;
    }

    public static void register(final PlatformServer server) {
        // getlevelinfo.php: the user's level, experience and the level's monthly rebate
        server.on("/getlevelinfo.php", req -> {
            req.requireSign();
            PlatformServer.Account a = user(server, req);
            JsonObject info = new JsonObject();
            info.addProperty("id", a.level);
            info.addProperty("experience", a.experience);
            info.addProperty("nextlevelexperience", MemberEndpoints.nextLevelExperience(a.level));
            info.addProperty("level", a.level);
            info.addProperty("monthrechargerebate", MemberEndpoints.monthRechargeRebate(a.level));
            JsonObject r = PlatformServer.reply(0);
            r.add("levelinfo", info);
            return r;
        });

        // changepassword: -4 when the old password (md5) is not the account's
        server.on("/account.php", "changepassword", req -> {
            req.requireSign();
            PlatformServer.Account a = server.findAccount(req.param("username"));
            if (a == null || !a.password.equals(req.param("oldpassword"))) {
                return PlatformServer.reply(-4, "旧密码错误");
            }
            a.password = req.param("password");
            return PlatformServer.reply(0);
        });

        // destroyaccount: password (md5) -4, SMS code sent to the bound phone -8, coins left -19
        server.on("/account.php", "destroyaccount", req -> {
            req.requireSign();
            PlatformServer.Account a = server.findAccount(req.param("username"));
            if (a == null || !a.password.equals(req.param("password"))) {
                return PlatformServer.reply(-4, "密码错误");
            }
            if (!server.checkSms(a.phone, req.param("smscode"))) {
                return PlatformServer.reply(-8, "短信验证错误");
            }
            if (a.xymoney > 0) {
                return PlatformServer.reply(-19, "账户存在逍遥币");
            }
            server.removeAccount(a.username);
            return PlatformServer.reply(0);
        });

        // paymentrecord: the user's paid cash orders, newest first, RMB_PAGE rows from "start"
        server.on("/account.php", "paymentrecord", req -> {
            req.requireSign();
            PlatformServer.Account a = user(server, req);
            List<PlatformServer.Order> paid = new ArrayList<>();
            for (PlatformServer.Order o : server.ordersOf(a.username)) {
                if (o.paid && !"xypay".equals(o.paytype)) {
                    paid.add(0, o);
                }
            }
            int start = Math.max(0, req.intParam("start", 0));
            JsonArray rows = new JsonArray();
            for (int i = start; i < paid.size() && i < start + RMB_PAGE; i++) {
                PlatformServer.Order o = paid.get(i);
                PlatformServer.App app = server.app(o.appid);
                JsonObject row = new JsonObject();
                row.addProperty("subject", o.subject);
                row.addProperty("appname", app == null ? "" : app.name);
                row.addProperty("amount", o.amount);
                row.addProperty("paytype", o.paytype);
                row.addProperty("orderno", o.id);
                row.addProperty("createtime", o.createtime);
                rows.add(row);
            }
            JsonObject r = PlatformServer.reply(0);
            r.add("record", rows);
            r.addProperty("maxcount", RMB_PAGE);
            return r;
        });

        // getxybbill.php: the user's coin bill, newest event first: the lines held on the account
        // and one line per coin payment (xypay order); "position" counts the bills (events) the
        // SDK shows already, a page holds the lines of XYB_PAGE events
        server.on("/getxybbill.php", req -> {
            req.requireSign();
            PlatformServer.Account a = user(server, req);
            List<PlatformServer.XybRecord> lines = new ArrayList<>(a.xybRecords);
            for (PlatformServer.Order o : server.ordersOf(a.username)) {
                if (o.paid && "xypay".equals(o.paytype)) {
                    PlatformServer.App app = server.app(o.appid);
                    PlatformServer.XybRecord x = new PlatformServer.XybRecord();
                    x.eventid = o.id;
                    x.appname = app == null ? "" : app.name;
                    x.amount = -o.amount;
                    x.xybno = o.id;
                    x.billno = o.id;
                    x.billcategory = "xypay";
                    x.createtime = o.createtime;
                    x.subject = o.subject == null ? "" : o.subject;
                    lines.add(x);
                }
            }
            Collections.sort(lines, new Comparator<PlatformServer.XybRecord>() {
                @Override
                public int compare(PlatformServer.XybRecord x, PlatformServer.XybRecord y) {
                    return Long.compare(y.createtime, x.createtime);
                }
            });
            Map<String, List<PlatformServer.XybRecord>> events = new LinkedHashMap<>();
            for (PlatformServer.XybRecord x : lines) {
                List<PlatformServer.XybRecord> event = events.get(x.eventid);
                if (event == null) {
                    event = new ArrayList<>();
                    events.put(x.eventid, event);
                }
                event.add(x);
            }
            List<List<PlatformServer.XybRecord>> bills = new ArrayList<>(events.values());
            int position = Math.max(0, req.intParam("position", 0));
            JsonArray rows = new JsonArray();
            for (int i = position; i < bills.size() && i < position + XYB_PAGE; i++) {
                for (PlatformServer.XybRecord x : bills.get(i)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("eventid", x.eventid);
                    row.addProperty("appname", x.appname);
                    row.addProperty("amount", x.amount);
                    row.addProperty("xybno", x.xybno);
                    row.addProperty("billno", x.billno);
                    row.addProperty("billcategory", x.billcategory);
                    row.addProperty("createtime", x.createtime);
                    row.addProperty("subject", x.subject);
                    rows.add(row);
                }
            }
            JsonObject r = PlatformServer.reply(0);
            r.addProperty("count", XYB_PAGE);
            r.add("recorders", rows);
            return r;
        });

        // gettokenlist.php: the coins the user holds: the balance (token), the coin lines that
        // brought coins (count of them), newest first from "position", XYB_PAGE a page (the
        // stand-in's coins do not expire: enddate -1), and their sums by recharge and by rebate
        server.on("/gettokenlist.php", req -> {
            req.requireSign();
            PlatformServer.Account a = user(server, req);
            List<PlatformServer.XybRecord> lines = new ArrayList<>();
            int recharge = 0;
            int rebate = 0;
            for (PlatformServer.XybRecord x : new ArrayList<>(a.xybRecords)) {
                if (x.amount > 0) {
                    lines.add(0, x);
                    recharge += "recharge".equals(x.billcategory) ? x.amount : 0;
                    rebate += x.billcategory.endsWith("rebate") ? x.amount : 0;
                }
            }
            JsonArray rows = new JsonArray();
            for (int i = Math.max(0, req.intParam("position", 0)); i < lines.size() && rows.size() < XYB_PAGE; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("token", lines.get(i).amount);
                row.addProperty("enddate", -1);
                rows.add(row);
            }
            JsonObject r = PlatformServer.reply(0);
            r.addProperty("recharge", recharge);
            r.addProperty("rebate", rebate);
            r.addProperty("token", a.xymoney);
            r.addProperty("count", lines.size());
            r.add("recorders", rows);
            return r;
        });
    }
}
