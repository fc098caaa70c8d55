// STAND-IN for the platform's HTTPS server: the pay endpoints (pay.php charges, xypay.php platform
// coin, payresult.php), the account balance (getaccountinfo.php), the coupons of the pay screen
// (getdiscountticket.php) and their count (getpresentticketcount.php), the internal rebate (getrebateactivity.php), the recharge rebates
// (getrechargerebate.php, getrebateinfo.php) and the XY pay plugin's download file. Charges are
// created unpaid for the price asked; only a test's own PlatformServer.markPaid makes one paid.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PayEndpoints {

    /** What pay.php / xypay.php knew of a charge besides PlatformServer.Order. */
    private static final class Charge {
        final PlatformServer.Order order;
        /** "recharge_rebate" / "month_recharge_privilege" for a platform-coin recharge, else the game's custom */
        String custom;
        /** the coupon used, 0 = none */
        int couponId;
        /** coins (cents) added on top of a paid recharge */
        int rebate;
        boolean settled;

        Charge(PlatformServer.Order order) {
            this.order = order;
        }
    }

    /** Per-server state of this group. */
    private static final class State {
        /** internal rebate in percent of the price (80 = pay 80 %), 0 = none */
        int internalRebate;
        /** recharge rebate stages {minmoney, maxmoney (cents, max exclusive), rebateratio (%)} */
        final List<double[]> stages = new ArrayList<>();
        final Map<String, Charge> charges = new HashMap<>();
    }


    /** What the XY pay plugin download (XYPayPluginDialog.url) answers. */
    public static final byte[] PLUGIN_APK = "XY pay plugin stand-in apk".getBytes(StandardCharsets.UTF_8);

    /** pay.php paytype -> the pay channel name (paychannel.php) that must be open for it */
    private static final Map<String, String> CHANNEL_NAMES = new HashMap<>();

    static {
        CHANNEL_NAMES.put("alipay", "支付宝");
        CHANNEL_NAMES.put("alipay_qr", "支付宝扫码支付");
        CHANNEL_NAMES.put("upacp", "银联手机支付");
        CHANNEL_NAMES.put("wx_wap", "微信支付");
        CHANNEL_NAMES.put("wx_pub_qr", "微信扫码支付");
    }

    private PayEndpoints() {
    }

    private static State state(PlatformServer server) {
        return server.groupState(State.class, State::new);
    }

    /** Sets the internal rebate (percent of the price charged, 0 = none) that getrebateactivity.php answers. */
    public static void setInternalRebate(PlatformServer server, int percent) {
        State s = state(server);
        synchronized (s) {
            s.internalRebate = percent;
        }
    }

    /** Adds a recharge rebate stage: amounts (cents) from minmoney up to maxmoney (exclusive) get ratio %. */
    public static void addRechargeStage(PlatformServer server, int minmoney, int maxmoney, double ratio) {
        State s = state(server);
        synchronized (s) {
            s.stages.add(new double[]{minmoney, maxmoney, ratio});
        }
    }

    /** The coupon id the charge was made with (0 = none), or -1 for an unknown charge. */
    public static int couponOf(PlatformServer server, String chargeId) {
        State s = state(server);
        synchronized (s) {
            Charge c = s.charges.get(chargeId);
            return c == null ? -1 : c.couponId;
        }
    }

    /** A coupon held by the account, for a test to hand out. */
    public static PlatformServer.Coupon addCoupon(PlatformServer.Account a, int id, String category, int rate,
                                                  int overamount, int reduceamount) {
        PlatformServer.Coupon c = new PlatformServer.Coupon();
        c.id = id;
        c.category = category;
        c.name = "discount".equals(category) ? rate + "折券" : "满" + overamount / 100 + "减" + reduceamount / 100;
        c.rate = rate;
        c.overamount = overamount;
        c.reduceamount = reduceamount;
        long now = System.currentTimeMillis() / 1000;
        c.startdate = now - 86400;
        c.enddate = now + 30 * 86400;
        a.coupons.add(c);
        return c;
    }

    public static void register(final PlatformServer server) {
        // internal rebate of the game: {rc, rebaterate}
        server.on("/getrebateactivity.php", req -> {
            req.requireSign();
            user(server, req);
            JsonObject r = PlatformServer.reply(0);
            State s = state(server);
            synchronized (s) {
                r.addProperty("rebaterate", s.internalRebate);
            }
            return r;
        });

        // the account's coupons (position, type valid|invalid, limit_appid) as {rc, tickets};
        // with chargeid: the coupons that charge brought, {rc, count} (the stand-in hands out none)
        server.on("/getdiscountticket.php", req -> {
            PlatformServer.App app = req.requireSign();
            PlatformServer.Account a = user(server, req);
            JsonObject r = PlatformServer.reply(0);
            if (req.param("chargeid") != null) {
                r.addProperty("count", 0);
                return r;
            }
            boolean valid = !"invalid".equals(req.param("type"));
            PlatformServer.App limit = req.param("limit_appid") == null ? null : server.app(req.param("limit_appid"));
            JsonArray tickets = new JsonArray();
            int skip = req.intParam("position", 0);
            synchronized (a.coupons) {
                for (PlatformServer.Coupon c : a.coupons) {
                    if (usable(c, limit == null ? app : limit) == valid && skip-- <= 0 && tickets.size() < 20) {
                        tickets.add(c.toJson());
                    }
                }
            }
            r.add("tickets", tickets);
            r.addProperty("count", 20);
            return r;
        });

        // how many of the account's coupons are usable now: {rc, count}; with limit_appid in that
        // game only, with amount (cents) only those a price of amount may use
        server.on("/getpresentticketcount.php", req -> {
            req.requireSign();
            PlatformServer.Account a = user(server, req);
            PlatformServer.App game = req.param("limit_appid") == null ? null : server.app(req.param("limit_appid"));
            int amount = req.intParam("amount", Integer.MAX_VALUE);
            int count = 0;
            synchronized (a.coupons) {
                for (PlatformServer.Coupon c : a.coupons) {
                    if ((game == null ? usableNow(c) : usable(c, game))
                            && !("coupon".equals(c.category) && amount < c.overamount)) {
                        count++;
                    }
                }
            }
            JsonObject r = PlatformServer.reply(0);
            r.addProperty("count", count);
            return r;
        });

        // balance and member data; paid recharges are credited first
        server.on("/getaccountinfo.php", req -> {
            req.requireSign();
            PlatformServer.Account a = user(server, req);
            settle(server);
            JsonObject r = PlatformServer.reply(0);
            r.addProperty("xymoney", a.xymoney);
            r.addProperty("recentoverduexymoney", 0);
            r.addProperty("recentoverduetime", 0);
            r.addProperty("points", a.points);
            r.addProperty("lastyearpoints", 0);
            r.addProperty("points_overdue_date", 0);
            r.addProperty("experience", a.experience);
            r.addProperty("nextlevelexperience", MemberEndpoints.nextLevelExperience(a.level));
            r.addProperty("level", a.level);
            return r;
        });

        // a charge (Ping++ style) for alipay / upacp / wx_wap / alipay_qr / wx_pub_qr, unpaid,
        // for the price after the internal rebate and the coupon discountid
        server.on("/pay.php", req -> {
            PlatformServer.App app = req.app();
            if (app == null) {
                return PlatformServer.reply(-1, "appid error");
            }
            PlatformServer.Account a = server.findAccount(req.param("username"));
            if (a == null) {
                return PlatformServer.reply(-5, "账号不存在");
            }
            if ((a.verifyid & 0x02) != 0 && (a.verifyid & 0x04) == 0) {
                return PlatformServer.reply(-18, "未实名认证");
            }
            String paytype = req.param("paytype");
            int amount = req.intParam("amount", 0);
            if (amount <= 0) {
                return PlatformServer.reply(3, "订单金额有误，请联系游戏客服");
            }
            String channel = CHANNEL_NAMES.get(paytype);
            synchronized (app.payChannels) {
                if (channel == null || !app.payChannels.containsKey(channel)) {
                    return PlatformServer.reply(3, (channel == null ? paytype : channel) + "暂未开放");
                }
            }
            String custom = req.param("custom");
            boolean recharge = isRecharge(custom);
            int price = recharge ? amount : rebated(server, amount);
            int couponId = req.intParam("discountid", 0);
            if (couponId != 0) {
                PlatformServer.Coupon c = coupon(a, couponId);
                if (recharge || c == null || !usable(c, app)
                        || ("coupon".equals(c.category) && price < c.overamount)) {
                    return " discount ticket error";
                }
                price = "discount".equals(c.category) ? (int) Math.round(price * c.rate / 100.0)
                        : price - c.reduceamount;
            }
            Charge ch = charge(server, server.createOrder(app.appid, a.username, paytype, price, req.param("subject")));
            ch.custom = custom;
            ch.couponId = couponId;
            JsonObject r = PlatformServer.reply(0);
            r.addProperty("id", ch.order.id);
            r.addProperty("object", "charge");
            r.addProperty("channel", paytype);
            r.addProperty("amount", price);
            r.addProperty("subject", ch.order.subject);
            r.addProperty("paid", false);
            JsonObject credential = new JsonObject();
            if ("alipay_qr".equals(paytype) || "wx_pub_qr".equals(paytype) || "wx_wap".equals(paytype)) {
                credential.addProperty(paytype, server.rootUrl() + "/charge/" + ch.order.id);
            } else {
                JsonObject c = new JsonObject();
                c.addProperty("orderInfo", "charge=" + ch.order.id + "&amount=" + price);
                credential.add(paytype, c);
            }
            r.add("credential", credential);
            return r;
        });

        // platform coin: the price after the internal rebate leaves the balance at once; rc 5 = too little
        server.on("/xypay.php", req -> {
            PlatformServer.App app = req.requireSign();
            PlatformServer.Account a = user(server, req);
            int amount = req.intParam("amount", 0);
            if (amount <= 0) {
                return PlatformServer.reply(3, "订单金额有误，请联系游戏客服");
            }
            int price = rebated(server, amount);
            Charge ch;
            synchronized (a) {
                if (a.xymoney < price) {
                    return PlatformServer.reply(5, "逍遥币余额不足");
                }
                a.xymoney -= price;
                ch = charge(server, server.createOrder(app.appid, a.username, "xypay", price, req.param("subject")));
                ch.custom = req.param("custom");
                ch.order.paid = true;
                ch.settled = true;
            }
            JsonObject r = PlatformServer.reply(0);
            r.addProperty("id", ch.order.id);
            r.addProperty("amount", price);
            r.addProperty("xymoney", a.xymoney);
            return r;
        });

        // pay result of a charge: rc 1 = paid, 0 = not (yet)
        server.on("/payresult.php", req -> {
            req.requireSign();
            PlatformServer.Order o = server.order(req.param("chargeid"));
            if (o == null) {
                return PlatformServer.reply(-1, "no charge");
            }
            settle(server);
            return PlatformServer.reply(o.paid ? 1 : 0);
        });

        // recharge rebates: stages of the xyb tab, whether the month privilege is used, first recharge
        server.on("/getrechargerebate.php", req -> {
            req.requireSign();
            PlatformServer.Account a = user(server, req);
            settle(server);
            State s = state(server);
            JsonObject r = PlatformServer.reply(0);
            JsonArray rebates = new JsonArray();
            double max = 0;
            boolean monthUsed = false;
            boolean firstPaid = true;
            synchronized (s) {
                for (double[] st : s.stages) {
                    JsonObject o = new JsonObject();
                    o.addProperty("minmoney", (int) st[0]);
                    o.addProperty("maxmoney", (int) st[1]);
                    o.addProperty("rebateratio", st[2]);
                    rebates.add(o);
                    max = Math.max(max, st[2]);
                }
                for (Charge c : s.charges.values()) {
                    if (c.settled && isRecharge(c.custom) && a.username.equals(c.order.username)) {
                        firstPaid = false;
                        monthUsed |= "month_recharge_privilege".equals(c.custom);
                    }
                }
            }
            r.addProperty("privilegeused", monthUsed ? 1 : 0);
            r.addProperty("rebatetype", "stage");
            r.addProperty("maxrebate", (int) max);
            r.add("rebates", rebates);
            r.addProperty("userfirstpaid", firstPaid);
            return r;
        });

        // the rebate a paid recharge brought: {rc, category, rebates:[{enddate, amount}]}
        server.on("/getrebateinfo.php", req -> {
            req.requireSign();
            user(server, req);
            settle(server);
            JsonObject r = PlatformServer.reply(0);
            JsonArray rebates = new JsonArray();
            State s = state(server);
            synchronized (s) {
                Charge c = s.charges.get(req.param("chargeid"));
                if (c != null && c.settled && c.rebate > 0) {
                    r.addProperty("category", "month_recharge_privilege".equals(c.custom)
                            ? "month_recharge_rebate" : "recharge_rebate");
                    JsonObject o = new JsonObject();
                    o.addProperty("enddate", "-1");
                    o.addProperty("amount", c.rebate);
                    rebates.add(o);
                }
            }
            r.add("rebates", rebates);
            return r;
        });

        // the XY pay plugin app's download (XYPayPluginDialog)
        server.on("/tp5/XYPay.apk", req -> PLUGIN_APK);
    }

    /** The account of a signed request (username + md5 password); -4 when unknown or wrong. */
    private static PlatformServer.Account user(PlatformServer server, PlatformServer.Request req) {
        PlatformServer.Account a = server.findAccount(req.param("username"));
        if (a == null || !a.password.equals(req.param("password"))) {
            throw new PlatformServer.Rejected(-4, "账号或密码错误");
        }
        return a;
    }

    private static boolean isRecharge(String custom) {
        return "recharge_rebate".equals(custom) || "month_recharge_privilege".equals(custom)
                || "newuser_recharge_privilege".equals(custom);
    }

    /** The price after the internal rebate, rounded up to a whole cent. */
    private static int rebated(PlatformServer server, int amount) {
        State s = state(server);
        synchronized (s) {
            return s.internalRebate > 0 ? (int) Math.ceil(amount * s.internalRebate / 100.0) : amount;
        }
    }

    private static PlatformServer.Coupon coupon(PlatformServer.Account a, int id) {
        synchronized (a.coupons) {
            for (PlatformServer.Coupon c : a.coupons) {
                if (c.id == id) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Usable now, in this game (a coupon naming apps holds only for those games; a "blacklist" one for all others). */
    private static boolean usable(PlatformServer.Coupon c, PlatformServer.App app) {
        return usableNow(c)
                && (c.apps.isEmpty() || (app != null && c.apps.contains(app.name) != "blacklist".equals(c.limittype)));
    }

    /** Not used and within its dates, in whatever game. */
    private static boolean usableNow(PlatformServer.Coupon c) {
        long now = System.currentTimeMillis() / 1000;
        return c.useable == 1 && c.usedid == 0 && (c.startdate <= now) && (c.enddate == 0 || now < c.enddate);
    }

    private static Charge charge(PlatformServer server, PlatformServer.Order o) {
        Charge c = new Charge(o);
        State s = state(server);
        synchronized (s) {
            s.charges.put(o.id, c);
        }
        return c;
    }

    /** Books the charges paid since the last look: a recharge adds its coins plus rebate, a coupon is used up. */
    private static void settle(PlatformServer server) {
        State s = state(server);
        synchronized (s) {
            for (Charge c : s.charges.values()) {
                if (c.settled || !c.order.paid) {
                    continue;
                }
                c.settled = true;
                PlatformServer.Account a = server.findAccount(c.order.username);
                if (a == null) {
                    continue;
                }
                PlatformServer.Coupon used = c.couponId == 0 ? null : coupon(a, c.couponId);
                if (used != null) {
                    used.useable = 0;
                    used.usedid = Integer.parseInt(c.order.id.replaceAll("\\D", ""));
                }
                if ("recharge_rebate".equals(c.custom)) {
                    c.rebate = (int) Math.round(c.order.amount * stageRatio(s, c.order.amount) / 100.0);
                }
                if ("month_recharge_privilege".equals(c.custom) && !monthPrivilegeUsed(s, a, c)) {
                    c.rebate = c.order.amount * MemberEndpoints.monthRechargeRebate(a.level) / 100;
                }
                if ("newuser_recharge_privilege".equals(c.custom)) {
                    c.rebate = c.order.amount;           // first recharge (second user center): double coins
                }
                if (isRecharge(c.custom)) {
                    synchronized (a) {
                        a.xymoney += c.order.amount + c.rebate;
                    }
                    bill(server, a, c, "recharge", c.order.amount);
                    if (c.rebate > 0) {
                        bill(server, a, c, "month_recharge_privilege".equals(c.custom) ? "month_recharge_rebate" : "recharge_rebate", c.rebate);
                    }
                }
            }
        }
    }

    /** Whether the user had a month privilege recharge booked before this one. */
    private static boolean monthPrivilegeUsed(State s, PlatformServer.Account a, Charge self) {
        for (Charge c : s.charges.values()) {
            if (c != self && c.settled && "month_recharge_privilege".equals(c.custom) && a.username.equals(c.order.username)) {
                return true;
            }
        }
        return false;
    }

    /** A coin bill line of a booked recharge (getxybbill.php). */
    private static void bill(PlatformServer server, PlatformServer.Account a, Charge c, String category, int amount) {
        PlatformServer.XybRecord x = new PlatformServer.XybRecord();
        PlatformServer.App app = server.app(c.order.appid);
        x.eventid = c.order.id;
        x.appname = app == null ? "" : app.name;
        x.amount = amount;
        x.xybno = c.order.id;
        x.billno = c.order.id;
        x.billcategory = category;
        x.subject = "";
        a.xybRecords.add(x);
    }

    /** The stage ratio for an amount, as the recharge screen reckons it: inside a stage its ratio, at or above all stages the largest. */
    private static double stageRatio(State s, int amount) {
        double maxMoney = 0;
        double maxRatio = 0;
        for (double[] st : s.stages) {
            maxMoney = Math.max(maxMoney, st[1]);
            maxRatio = Math.max(maxRatio, st[2]);
            if (amount >= st[0] && amount < st[1]) {
                return st[2];
            }
        }
        return s.stages.isEmpty() || amount < maxMoney ? 0 : maxRatio;
    }
}
