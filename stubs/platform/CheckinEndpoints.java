// STAND-IN for the platform's HTTPS server: the daily check-in endpoints that api.ServerApi calls
// (geteverydaytasks.php: the week's rewards; getattendance.php: this week's check-in days;
// attendance.php: today's check-in; retroactive.php: a missed day checked in for coins;
// getretroactiveinfo.php: the coin price of each make-up). Replies come from each account's
// check-in days, points, experience and coins held here and by PlatformServer.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class CheckinEndpoints {

    /** Points and experience for checking in on day 1..7 of the week (Monday = day 1). */
    public static final int[] DAY_POINTS = {5, 5, 10, 10, 15, 15, 20};
    public static final int[] DAY_EXPERIENCE = {10, 10, 10, 10, 10, 10, 10};
    /** Reward once all days of a week are checked in: points, experience and one coupon. */
    public static final int WEEK_DAYS = 7;
    public static final int WEEK_POINTS = 100;
    public static final int WEEK_EXPERIENCE = 50;
    /** Coin price (cents) of the 1st, 2nd, 3rd and later make-up in a week. */
    public static final int[] RETROACTIVE_COST = {100, 200, 300};

    /** Per-server state of this group. */
    private static final class State {
        /** the server's date; null = the real date */
        LocalDate today;
        /** username -> days checked in */
        final Map<String, Set<LocalDate>> days = new HashMap<>();
        /** username -> days made up for coins */
        final Map<String, Set<LocalDate>> madeUp = new HashMap<>();
        /** username -> Mondays of the weeks whose full-week reward was given */
        final Map<String, Set<LocalDate>> rewarded = new HashMap<>();
    }


    private CheckinEndpoints() {
    }

    private static State state(PlatformServer server) {
        return server.groupState(State.class, State::new);
    }

    /** Sets the server's date (null = the real date). */
    public static void setToday(PlatformServer server, LocalDate today) {
        State s = state(server);
        synchronized (s) {
            s.today = today;
        }
    }

    /** Records earlier check-ins of the account (its past sessions). */
    public static void checkedIn(PlatformServer server, String username, LocalDate... days) {
        State s = state(server);
        synchronized (s) {
            Collections.addAll(set(s.days, username), days);
        }
    }

    private static Set<LocalDate> set(Map<String, Set<LocalDate>> map, String username) {
        Set<LocalDate> set = map.get(username);
        if (set == null) {
            set = new TreeSet<>();
            map.put(username, set);
        }
        return set;
    }

    private static LocalDate today(State s) {
        return s.today != null ? s.today : LocalDate.now();
    }

    private static LocalDate monday(LocalDate day) {
        return day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    }

    private static JsonObject coupon(PlatformServer server, PlatformServer.Account a, LocalDate today) {
        PlatformServer.Coupon c = new PlatformServer.Coupon();
        c.id = server.nextId();
        c.name = "全勤奖励券";
        c.category = "coupon";
        c.overamount = 2000;
        c.reduceamount = 200;
        c.startdate = today.toEpochDay() * 86400;
        c.enddate = today.plusDays(30).toEpochDay() * 86400;
        a.coupons.add(c);
        JsonObject given = new JsonObject();
        given.addProperty("count", 1);
        given.add("ticket", c.toJson());
        return given;
    }

    /**
     * Checks the account in on day (of today's week), gives the day's reward and, when this
     * completes the week, the week's reward; the reply as attendance.php / retroactive.php send it.
     */
    private static JsonObject checkIn(PlatformServer server, State s, PlatformServer.Account a, LocalDate day) {
        LocalDate monday = monday(today(s));
        Set<LocalDate> done = set(s.days, a.username);
        done.add(day);
        int index = (int) (day.toEpochDay() - monday.toEpochDay());
        MemberEndpoints.addPoints(server, a, DAY_POINTS[index], "签到");
        a.experience += DAY_EXPERIENCE[index];
        int weekDone = 0;
        for (int i = 0; i < WEEK_DAYS; i++) {
            weekDone += done.contains(monday.plusDays(i)) ? 1 : 0;
        }
        JsonArray tickets = new JsonArray();
        int awardPoints = 0;
        int awardExperience = 0;
        if (weekDone == WEEK_DAYS && set(s.rewarded, a.username).add(monday)) {
            awardPoints = WEEK_POINTS;
            awardExperience = WEEK_EXPERIENCE;
            MemberEndpoints.addPoints(server, a, WEEK_POINTS, "连续签到奖励");
            a.experience += WEEK_EXPERIENCE;
            tickets.add(coupon(server, a, today(s)));
        }
        JsonObject r = PlatformServer.reply(0);
        r.addProperty("points", a.points);
        r.addProperty("experience", a.experience);
        r.addProperty("continueawardpoints", awardPoints);
        r.addProperty("continueawardexperience", awardExperience);
        r.add("presenttickets", tickets);
        return r;
    }

    public static void register(final PlatformServer server) {
        final State st = state(server);

        // geteverydaytasks.php: one "attendance" task per day of the week, then the full-week task
        server.on("/geteverydaytasks.php", req -> {
            MemberEndpoints.user(server, req);
            JsonArray tasks = new JsonArray();
            for (int i = 0; i < WEEK_DAYS; i++) {
                JsonObject t = new JsonObject();
                t.addProperty("category", "attendance");
                t.addProperty("points", String.valueOf(DAY_POINTS[i]));
                t.addProperty("experience", String.valueOf(DAY_EXPERIENCE[i]));
                t.addProperty("continuousday", String.valueOf(i + 1));
                tasks.add(t);
            }
            JsonObject week = new JsonObject();
            week.addProperty("category", "allattendance");
            week.addProperty("points", String.valueOf(WEEK_POINTS));
            week.addProperty("experience", String.valueOf(WEEK_EXPERIENCE));
            week.addProperty("continuousday", String.valueOf(WEEK_DAYS));
            tasks.add(week);
            JsonObject r = PlatformServer.reply(0);
            r.add("tasks", tasks);
            return r;
        });

        // getattendance.php: today's day of the week (1-based) and this week's days
        server.on("/getattendance.php", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            JsonObject r = PlatformServer.reply(0);
            JsonArray days = new JsonArray();
            synchronized (st) {
                LocalDate today = today(st);
                LocalDate monday = monday(today);
                Set<LocalDate> done = set(st.days, a.username);
                for (int i = 0; i < WEEK_DAYS; i++) {
                    JsonObject d = new JsonObject();
                    d.addProperty("done", done.contains(monday.plusDays(i)) ? 1 : 0);
                    d.addProperty("taskdate", monday.plusDays(i).toString());
                    d.addProperty("category", "attendance");
                    days.add(d);
                }
                r.addProperty("current", today.getDayOfWeek().getValue());
            }
            r.add("attendance", days);
            return r;
        });

        // attendance.php: today's check-in; rc 1 when already done today
        server.on("/attendance.php", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            synchronized (st) {
                LocalDate today = today(st);
                if (set(st.days, a.username).contains(today)) {
                    return PlatformServer.reply(1, "今日已签到");
                }
                return checkIn(server, st, a, today);
            }
        });

        // retroactive.php: makes up day "index" (1-based) of this week for coins; rc 2 when that
        // day is not a missed day before today, rc 5 when the coins do not cover the price
        server.on("/retroactive.php", req -> {
            PlatformServer.Account a = MemberEndpoints.user(server, req);
            int index = req.intParam("index", 0);
            synchronized (st) {
                LocalDate today = today(st);
                LocalDate day = monday(today).plusDays(index - 1);
                if (index < 1 || !day.isBefore(today) || set(st.days, a.username).contains(day)) {
                    return PlatformServer.reply(2, "该日无需补签");
                }
                Set<LocalDate> madeUp = set(st.madeUp, a.username);
                int n = 0;
                for (LocalDate d : madeUp) {
                    n += monday(d).equals(monday(today)) ? 1 : 0;
                }
                int cost = RETROACTIVE_COST[Math.min(n, RETROACTIVE_COST.length - 1)];
                if (a.xymoney < cost) {
                    return PlatformServer.reply(5, "逍遥币余额不足");
                }
                a.xymoney -= cost;
                PlatformServer.XybRecord bill = new PlatformServer.XybRecord();
                bill.eventid = String.valueOf(server.nextId());
                bill.amount = -cost;
                bill.billcategory = "retroactive";
                bill.xybno = bill.eventid;
                bill.billno = bill.eventid;
                a.xybRecords.add(bill);
                madeUp.add(day);
                JsonObject r = checkIn(server, st, a, day);
                r.addProperty("day", index);
                return r;
            }
        });

        // getretroactiveinfo.php (GET, no params): the make-up prices
        server.on("/getretroactiveinfo.php", req -> {
            JsonArray costs = new JsonArray();
            for (int c : RETROACTIVE_COST) {
                JsonObject o = new JsonObject();
                o.addProperty("costxyb", c);
                costs.add(o);
            }
            JsonObject r = PlatformServer.reply(0);
            r.add("retroactivexybs", costs);
            return r;
        });
    }
}
