// STAND-IN for the platform's HTTPS server: the account endpoints of login, registration and
// password reset (account.php actions login, thirdpartylogin, check_account, register,
// resetpassword, logout), the SMS sender (SendTemplateSMS.php) and the QQ/WeChat code exchange
// page that LoginDialog.thirdPartyLoginUrl names (tbd.php). Replies come from the accounts held by
// PlatformServer and the SMS codes and third-party grants issued here.
package platform;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AccountEndpoints {

    /** An SMS code may be sent to the same phone once per this many ms; sooner is the rate limit. */
    public static final long SMS_INTERVAL_MS = 60_000L;

    /** Per-server state of this group: SMS send times, third-party grants, linked third-party ids. */
    private static final class State {
        final Map<String, Long> smsSentAt = new HashMap<>();
        /** one-time code -> "type:openid" */
        final Map<String, String> codes = new HashMap<>();
        /** access token -> "type:openid" */
        final Map<String, String> tokens = new HashMap<>();
        /** "type:openid" -> username */
        final Map<String, String> linked = new HashMap<>();
    }


    private AccountEndpoints() {
    }

    private static State state(PlatformServer server) {
        return server.groupState(State.class, State::new);
    }

    /**
     * The third party's part (the QQ/WeChat page the user confirms in): grants the user with this
     * openid a one-time code, which the page hands back to the SDK and tbd.php exchanges for a token.
     */
    public static String authorize(PlatformServer server, String type, String openid) {
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        State s = state(server);
        synchronized (s) {
            s.codes.put(code, type + ":" + openid);
        }
        return code;
    }

    /** Links the QQ/WeChat openid to the account (as a first third-party login with its phone does). */
    public static void link(PlatformServer server, String type, String openid, PlatformServer.Account account) {
        State s = state(server);
        synchronized (s) {
            s.linked.put(type + ":" + openid, account.username);
        }
    }

    /** The account linked to this QQ/WeChat openid, or null. */
    public static PlatformServer.Account linkedAccount(PlatformServer server, String type, String openid) {
        State s = state(server);
        String username;
        synchronized (s) {
            username = s.linked.get(type + ":" + openid);
        }
        return server.findAccount(username);
    }

    /** The login reply: rc 0 and the user's data as SdkState.syncBaseInfo reads it. */
    static JsonObject loginReply(PlatformServer.App app, PlatformServer.Account a) {
        JsonObject r = PlatformServer.reply(0);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> signed = new HashMap<>();
        signed.put("username", a.username);
        signed.put("timestamp", timestamp);
        r.addProperty("username", a.username);
        r.addProperty("phonenumber", a.phone);
        r.addProperty("timestamp", timestamp);
        r.addProperty("sign", PlatformServer.sign(signed, app.appsecret));
        r.addProperty("verifyid", a.verifyid);
        r.addProperty("birthday", a.birthday);
        r.addProperty("oversea", false);
        r.addProperty("id_type", 0);
        r.addProperty("id", "");
        r.addProperty("ft", app.ft);
        return r;
    }

    /** The user's account: by the username param, or by the phonenumber param. */
    private static PlatformServer.Account named(PlatformServer server, PlatformServer.Request req) {
        String name = req.param("username");
        if (name == null || name.isEmpty()) {
            name = req.param("phonenumber");
        }
        return server.findAccount(name);
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("^1[3-9]\\d{9}$");
    }

    public static void register(final PlatformServer server) {
        final State st = state(server);

        // login: username or phonenumber + md5 password; -4 = unknown user or wrong password
        server.on("/account.php", "login", req -> {
            PlatformServer.App app = req.requireSign();
            PlatformServer.Account a = named(server, req);
            if (a == null || !a.password.equals(req.param("password"))) {
                return PlatformServer.reply(-4, "用户名或密码错误");
            }
            return loginReply(app, a);
        });

        // thirdpartylogin: a token tbd.php issued for this openid. An openid with no account yet
        // answers newaccount "1" (the SDK then asks for a phone); the call with phonenumber +
        // smscode (+ password) links the openid to the phone's account, or opens one for it.
        server.on("/account.php", "thirdpartylogin", req -> {
            PlatformServer.App app = req.requireSign();
            String key = req.param("thirdlogintype") + ":" + req.param("openid");
            PlatformServer.Account a;
            synchronized (st) {
                if (!key.equals(st.tokens.get(req.param("accesstoken")))) {
                    return PlatformServer.reply(1, "授权已失效，请重新登录");
                }
                a = server.findAccount(st.linked.get(key));
            }
            String phone = req.param("phonenumber");
            if (a == null && phone != null) {
                if (!server.checkSms(phone, req.param("smscode"))) {
                    return PlatformServer.reply(-8, "短信验证错误");
                }
                a = server.findAccount(phone);
                if (a == null) {
                    a = server.addAccount(req.param("thirdlogintype") + server.nextId(), phone, "");
                    a.password = req.param("password");
                } else if (!a.password.equals(req.param("password"))) {
                    return PlatformServer.reply(-4, "用户名或密码错误");
                }
                synchronized (st) {
                    st.linked.put(key, a.username);
                }
            }
            if (a == null) {
                JsonObject r = PlatformServer.reply(0);
                r.addProperty("newaccount", "1");
                return r;
            }
            JsonObject r = loginReply(app, a);
            r.addProperty("newaccount", "0");
            return r;
        });

        // check_account: -2 = the username / phone number is taken, 0 = free
        server.on("/account.php", "check_account", req -> {
            req.requireSign();
            return PlatformServer.reply(named(server, req) != null ? -2 : 0);
        });

        // register: phone + SMS code (type 1), optional user name and md5 password ("" = none, kept
        // as the md5 of the empty password, which the SDK saves and logs in with)
        server.on("/account.php", "register", req -> {
            req.requireSign();
            String phone = req.param("phonenumber");
            String username = req.param("username");
            if (!server.checkSms(phone, req.param("smscode"))) {
                return PlatformServer.reply(-8, "短信验证错误");
            }
            if (username == null || username.isEmpty()) {
                username = phone;
            }
            if (server.findAccount(phone) != null || server.findAccount(username) != null) {
                return PlatformServer.reply(-3, "注册失败");
            }
            PlatformServer.Account a = server.addAccount(username, phone, "");
            String password = req.param("password");
            if (password != null && !password.isEmpty()) {
                a.password = password;
            }
            return PlatformServer.reply(0);
        });

        // resetpassword: phone + SMS code -> new md5 password; -3 = no account with this phone
        server.on("/account.php", "resetpassword", req -> {
            req.requireSign();
            String phone = req.param("phonenumber");
            PlatformServer.Account a = server.findAccount(phone);
            if (a == null || !phone.equals(a.phone)) {
                return PlatformServer.reply(-3, "此手机账户不存在");
            }
            if (!server.checkSms(phone, req.param("smscode"))) {
                return PlatformServer.reply(-8, "短信验证错误");
            }
            a.password = req.param("password");
            return PlatformServer.reply(0);
        });

        // logout: the user's session ends (the SDK ignores the reply)
        server.on("/account.php", "logout", req -> {
            req.requireSign();
            return PlatformServer.reply(named(server, req) != null ? 0 : -4);
        });

        // SendTemplateSMS.php: issues a code (PlatformServer.lastSmsCode reads it); once a minute per phone
        server.on("/SendTemplateSMS.php", req -> {
            req.requireSign();
            String phone = req.param("phonenumber");
            JsonObject r = new JsonObject();
            if (!isPhone(phone)) {
                r.addProperty("success", false);
                r.addProperty("errorcode", "isv.MOBILE_NUMBER_ILLEGAL");
                return r;
            }
            long now = System.currentTimeMillis();
            synchronized (st) {
                Long last = st.smsSentAt.get(phone);
                if (last != null && now - last < SMS_INTERVAL_MS) {
                    r.addProperty("success", false);
                    r.addProperty("errorcode", "isv.BUSINESS_LIMIT_CONTROL");
                    return r;
                }
                st.smsSentAt.put(phone, now);
            }
            server.issueSms(phone);
            r.addProperty("success", true);
            r.addProperty("errorcode", "");
            return r;
        });

        // tbd.php?type=&code=: the third party's code exchange -> access_token + openid (one use per code)
        server.on("/tbd.php", req -> {
            String type = req.param("type");
            String grant;
            synchronized (st) {
                grant = st.codes.remove(req.param("code"));
            }
            JsonObject r = new JsonObject();
            if (grant == null || !grant.startsWith(type + ":")) {
                r.addProperty("errcode", 40029);
                r.addProperty("errmsg", "invalid code");
                return r;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            synchronized (st) {
                st.tokens.put(token, grant);
            }
            r.addProperty("access_token", token);
            r.addProperty("openid", grant.substring(type.length() + 1));
            return r;
        });
    }
}
