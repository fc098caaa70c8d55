// STAND-IN for the platform's HTTPS server: the play-time heartbeat (account.php action=heartbeat)
// that view.HeartbeatService sends once a minute while a game with duration control runs. Replies
// come from the play time left to each account, held below.
package platform;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public final class HeartbeatEndpoints {

    /** Minutes a day an under-age account may play. */
    public static final int MINOR_MINUTES = 90;
    /** With this many minutes or fewer left, a heartbeat warns (rc 2). */
    public static final int WARN_MINUTES = 5;

    /** Per-server state of this group: username -> minutes of play left today. */
    private static final class State {
        final Map<String, Integer> left = new HashMap<>();
    }


    private HeartbeatEndpoints() {
    }

    private static State state(PlatformServer server) {
        return server.groupState(State.class, State::new);
    }

    /** Sets the minutes of play the account has left today (as if it had played the rest). */
    public static void setMinutesLeft(PlatformServer server, String username, int minutes) {
        State s = state(server);
        synchronized (s) {
            s.left.put(username, minutes);
        }
    }

    /** True when the account's birthday ("yyyy-MM-dd" or "yyyyMMdd") is less than 18 years ago. */
    static boolean minor(PlatformServer.Account a) {
        String b = a.birthday == null ? "" : a.birthday.replace("-", "");
        if (b.length() != 8) {
            return false;
        }
        try {
            LocalDate born = LocalDate.of(Integer.parseInt(b.substring(0, 4)),
                    Integer.parseInt(b.substring(4, 6)), Integer.parseInt(b.substring(6, 8)));
            return born.plusYears(18).isAfter(LocalDate.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void register(final PlatformServer server) {
        final State st = state(server);

        // heartbeat: one more minute played. An account with limited time (under age, or set by
        // setMinutesLeft) gets rc 2 with a warning when few minutes are left and rc 1 (the SDK
        // logs the user out) when none are; any other account rc 0, left -1.
        server.on("/account.php", "heartbeat", req -> {
            req.requireSign();
            PlatformServer.Account a = server.findAccount(req.param("username"));
            if (a == null) {
                return PlatformServer.reply(-5, "账号不存在");
            }
            int left;
            synchronized (st) {
                Integer l = st.left.get(a.username);
                if (l == null) {
                    l = minor(a) ? MINOR_MINUTES : -1;
                }
                left = l < 0 ? -1 : Math.max(l - 1, 0);
                st.left.put(a.username, left);
            }
            JsonObject r;
            if (left == 0) {
                r = PlatformServer.reply(1, "您今日的游戏时间已用完，请注意休息");
            } else if (left > 0 && left <= WARN_MINUTES) {
                r = PlatformServer.reply(2, "您今日的游戏时间还剩" + left + "分钟");
            } else {
                r = PlatformServer.reply(0);
            }
            r.addProperty("left", left);
            return r;
        });
    }
}
