// STAND-IN for the platform's HTTPS server: binding a phone to an account (account.php action
// bindphonenumber), moving it to another phone (rebindphone.php) and the real-name record
// (getidcard.php, recordidcard.php). Replies come from the accounts held by PlatformServer and the
// SMS codes it issued (SendTemplateSMS.php, see AccountEndpoints).
package platform;

import com.google.gson.JsonObject;

public final class BindEndpoints {

    /** Points and experience an account gets for binding its first phone. */
    public static final int BIND_PHONE_POINTS = 10;
    public static final int BIND_PHONE_EXPERIENCE = 5;

    private BindEndpoints() {
    }

    /**
     * The account of a request in the common form (username + md5 password, ServerApi.getBaseMap),
     * or null. Third-party token passwords ("qqtoken_..." / "wxtoken_...") are not known here.
     */
    private static PlatformServer.Account user(PlatformServer server, PlatformServer.Request req) {
        PlatformServer.Account a = server.findAccount(req.param("username"));
        if (a == null || a.password == null || !a.password.equals(req.param("password"))) {
            return null;
        }
        return a;
    }

    /** The account other than a that holds this phone, or null. */
    private static PlatformServer.Account holder(PlatformServer server, String phone, PlatformServer.Account a) {
        PlatformServer.Account h = server.findAccount(phone);
        return h != null && h != a && phone.equals(h.phone) ? h : null;
    }

    /** A 15- or 18-character ID number (digits, an 18-digit one may end with X) with a real date of birth. */
    private static boolean plausibleId(String id) {
        if (id == null || !id.matches("\\d{15}|\\d{17}[\\dXx]")) {
            return false;
        }
        String date = id.length() == 15 ? "19" + id.substring(6, 12) : id.substring(6, 14);
        try {
            java.time.LocalDate.parse(date, java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void register(final PlatformServer server) {

        // bindphonenumber: binds the SMS-checked phone to the user's account; a non-empty md5
        // password becomes the account's password. 0 (+ the first bind's award), -8 wrong code,
        // -2 the phone belongs to another account, -4 unknown user.
        server.on("/account.php", "bindphonenumber", req -> {
            req.requireSign();
            PlatformServer.Account a = server.findAccount(req.param("username"));
            if (a == null) {
                return PlatformServer.reply(-4, "用户不存在");
            }
            String phone = req.param("phonenumber");
            if (!server.checkSms(phone, req.param("smscode"))) {
                return PlatformServer.reply(-8, "短信验证错误");
            }
            if (holder(server, phone, a) != null) {
                return PlatformServer.reply(-2, "此号码已被绑定");
            }
            String password = req.param("password");
            if (password != null && !password.isEmpty()) {
                a.password = password;
            }
            int points = 0;
            int experience = 0;
            if (a.phone == null || a.phone.isEmpty()) {
                points = BIND_PHONE_POINTS;
                experience = BIND_PHONE_EXPERIENCE;
                a.points += points;
                a.experience += experience;
            }
            a.phone = phone;
            JsonObject r = PlatformServer.reply(0);
            r.addProperty("bindphonepoints", points);
            r.addProperty("bindphoneexperience", experience);
            return r;
        });

        // rebindphone.php: SMS code of the bound phone + SMS code of the new one. 0, -8 wrong
        // code, -11 the new phone belongs to another account, 1 not signed in.
        server.on("/rebindphone.php", req -> {
            req.requireSign();
            PlatformServer.Account a = user(server, req);
            if (a == null) {
                return PlatformServer.reply(1, "未登录");
            }
            String newPhone = req.param("newphone");
            if (!server.checkSms(a.phone, req.param("oldcode")) || !server.checkSms(newPhone, req.param("newcode"))) {
                return PlatformServer.reply(-8, "短信验证错误");
            }
            if (holder(server, newPhone, a) != null) {
                return PlatformServer.reply(-11, "该手机号已绑定其他账号");
            }
            a.phone = newPhone;
            return PlatformServer.reply(0);
        });

        // getidcard.php: the stored real-name record ("" when none). 1 = not signed in.
        server.on("/getidcard.php", req -> {
            req.requireSign();
            PlatformServer.Account a = user(server, req);
            if (a == null) {
                return PlatformServer.reply(1, "未登录");
            }
            JsonObject idcard = new JsonObject();
            idcard.addProperty("name", a.idName);
            idcard.addProperty("idnumber", a.idNumber);
            JsonObject r = PlatformServer.reply(0);
            r.add("idcard", idcard);
            return r;
        });

        // recordidcard.php: saves name + ID number and marks the account verified (verifyid bit 2).
        // 3 = the identity does not check out (name under 2 characters, malformed number or date),
        // 1 = not signed in or already verified.
        server.on("/recordidcard.php", req -> {
            req.requireSign();
            PlatformServer.Account a = user(server, req);
            if (a == null || (a.verifyid & 0x04) != 0) {
                return PlatformServer.reply(1, a == null ? "未登录" : "已实名认证");
            }
            String name = req.param("name");
            String id = req.param("idnumber");
            if (name == null || name.trim().length() < 2 || !plausibleId(id)) {
                return PlatformServer.reply(3, "身份信息不匹配");
            }
            a.idName = name.trim();
            a.idNumber = id.toUpperCase();
            a.birthday = id.length() == 15 ? "19" + id.substring(6, 12) : id.substring(6, 14);
            a.verifyid |= 0x04;
            return PlatformServer.reply(0);
        });
    }
}
