// Stand-in for the game's server (part of the local HTTPS stand-in run by gameserver.GameServer):
// the passport host's calls: install report, version check, accounts, logins, third-party binds, role report.
package gameserver;

import com.google.gson.JsonObject;
import com.lanrato.riversdk.core.config.SDKConfig;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Accounts live in memory. Each call checks its sign: the MD5 of the fields that the SDK joins, in its
 * order, followed by SDKConfig.SECRETKEY.
 */
final class Passport {
    static final String KEY = SDKConfig.SECRETKEY;
    private static final String[] PLATFORMS = {"FB", "GP", "TW"};
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One account: a registered name, a guest of one device, or a third-party id. */
    static final class User {
        final String id;
        final String account;
        final boolean guest;
        final String passwordHash;
        final String migrateCode;
        final String migratePwd;
        /** Platform ("FB", "GP", "TW") to the third-party id bound to this user. */
        final Map<String, String> binds = new LinkedHashMap<>();
        /** Game server id to "roleId roleName". */
        final Map<String, String> roles = new LinkedHashMap<>();
        String loginToken = "";

        User(String id, String account, boolean guest, String password) {
            this.id = id;
            this.account = account;
            this.guest = guest;
            this.passwordHash = password == null ? null : Request.md5(id + password);
            this.migrateCode = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8);
            this.migratePwd = randomText("0123456789", 6);
        }
    }

    private final Map<String, User> byId = new HashMap<>();
    private final Map<String, User> byAccount = new HashMap<>();
    private final Map<String, User> byDevice = new HashMap<>();
    private final Map<String, User> byThirdParty = new HashMap<>();
    private final Map<String, User> byMigrateCode = new HashMap<>();
    private final Map<String, Integer> installs = new HashMap<>();
    private long nextId = 10000001;
    private long sessions;

    User user(String id) {
        return byId.get(id);
    }

    /** install_info: sign gameId gameCode timeStamp; counts the reports of each device. */
    Reply installInfo(Request r) {
        if (!r.signedWith(r.get("gameId"), r.get("gameCode"), r.get("timeStamp"), KEY)) {
            return Reply.badSign();
        }
        int count = installs.merge(r.get("androidid"), 1, Integer::sum);
        JsonObject data = new JsonObject();
        data.addProperty("IS_NEW_DEVICE", count == 1 ? "1" : "0");
        return Reply.ok("install recorded", data).note("device report " + count);
    }

    /**
     * check_version: sign packageName devicePlate gameId timeStamp packageVersion. An update is offered only
     * when the newest version (system property gameserver.version, the app's version code) is newer than the
     * packageVersion sent.
     */
    Reply checkVersion(Request r) {
        if (!r.signedWith(r.get("packageName"), r.get("devicePlate"), r.get("gameId"), r.get("timeStamp"),
                r.get("packageVersion"), KEY)) {
            return Reply.badSign();
        }
        String newest = System.getProperty("gameserver.version", "");
        boolean update = !newest.isEmpty() && compareVersions(newest, r.get("packageVersion")) > 0;
        JsonObject data = new JsonObject();
        data.addProperty("UPDATE", update ? 1 : 0);
        data.addProperty("VERSION", update ? newest : r.get("packageVersion"));
        data.addProperty("DOWNLOAD_URL", update ? "https://play.google.com/store/apps/details?id=" + r.get("packageName") : "");
        return Reply.ok(update ? "new version " + newest : "up to date", data);
    }

    /** add_server: sign loginName uid gameCode timeStamp; records the user's role on that game server. */
    Reply addServer(Request r) {
        if (!r.signedWith(r.get("loginName"), r.get("uid"), r.get("gameCode"), r.get("timeStamp"), KEY)) {
            return Reply.badSign();
        }
        User user = byId.get(r.get("uid"));
        if (user == null) {
            return Reply.fail(Reply.E_NO_ACCOUNT, "unknown user");
        }
        user.roles.put(r.get("gameServerId"), r.get("roleId") + " " + r.get("roleName"));
        JsonObject data = new JsonObject();
        data.addProperty("UID", user.id);
        data.addProperty("GAME_SERVER_ID", r.get("gameServerId"));
        data.addProperty("ROLE_ID", r.get("roleId"));
        data.addProperty("ROLE_NAME", r.get("roleName"));
        return Reply.ok("role recorded", data);
    }

    /** register/sdk_register: sign loginName loginPwd gameCode timeStamp; a name registers once. */
    Reply register(Request r) {
        String name = r.get("loginName");
        String pwd = r.get("loginPwd");
        if (!r.signedWith(name, pwd, r.get("gameCode"), r.get("timeStamp"), KEY)) {
            return Reply.badSign();
        }
        if (name.isEmpty() || pwd.isEmpty()) {
            return Reply.fail(Reply.E_PARAMS, "account and password are required");
        }
        if (byAccount.containsKey(name)) {
            return Reply.fail(Reply.E_EXISTS, "the account " + name + " is already registered");
        }
        User user = create(name, false, pwd);
        byAccount.put(name, user);
        return login(r, user, "register success").note(created(user));
    }

    /** login/sdk_login: sign loginName loginPwd gameCode timeStamp; checks the registered password. */
    Reply accountLogin(Request r) {
        String name = r.get("loginName");
        String pwd = r.get("loginPwd");
        if (!r.signedWith(name, pwd, r.get("gameCode"), r.get("timeStamp"), KEY)) {
            return Reply.badSign();
        }
        User user = byAccount.get(name);
        if (user == null) {
            return Reply.fail(Reply.E_NO_ACCOUNT, "the account " + name + " does not exist");
        }
        if (!user.passwordHash.equals(Request.md5(user.id + pwd))) {
            return Reply.fail(Reply.E_PASSWORD, "wrong password");
        }
        return login(r, user, "login success");
    }

    /** direct_login: sign gpid gameCode timeStamp; one guest user per device id (loginId). */
    Reply directLogin(Request r) {
        String device = r.get("loginId");
        if (!r.signedWith(r.get("gpid"), r.get("gameCode"), r.get("timeStamp"), KEY)) {
            return Reply.badSign();
        }
        if (device.isEmpty()) {
            return Reply.fail(Reply.E_PARAMS, "device id is required");
        }
        User user = byDevice.get(device);
        String note = "";
        if (user == null) {
            user = create("guest" + nextId, true, null);
            byDevice.put(device, user);
            note = created(user);
        }
        return login(r, user, "login success").note(note);
    }

    /** facebook/sdk_login: sign appId businessToken accessToken gameCode timeStamp; a user per access token. */
    Reply facebookLogin(Request r) {
        if (!r.signedWith(r.get("appId"), r.get("businessToken"), r.get("accessToken"), r.get("gameCode"),
                r.get("timeStamp"), KEY)) {
            return Reply.badSign();
        }
        return thirdPartyLogin(r, "FB", r.get("accessToken"));
    }

    /** google/sdk_login: sign code idToken gameCode timeStamp; a user per id token. */
    Reply googleLogin(Request r) {
        if (!r.signedWith(r.get("code"), r.get("idToken"), r.get("gameCode"), r.get("timeStamp"), KEY)) {
            return Reply.badSign();
        }
        return thirdPartyLogin(r, "GP", googleId(r));
    }

    /** twitter/sdk_login: sign authToken authSecret gameCode timeStamp; a user per auth token. */
    Reply twitterLogin(Request r) {
        if (!r.signedWith(r.get("authToken"), r.get("authSecret"), r.get("gameCode"), r.get("timeStamp"), KEY)) {
            return Reply.badSign();
        }
        return thirdPartyLogin(r, "TW", r.get("authToken"));
    }

    /** migrate_code: sign code loginId gameCode timeStamp; the code's password ("pw") moves its user to this device. */
    Reply migrateCode(Request r) {
        String code = r.get("code").toUpperCase();
        if (!r.signedWith(r.get("code"), r.get("loginId"), r.get("gameCode"), r.get("timeStamp"), KEY)) {
            return Reply.badSign();
        }
        User user = byMigrateCode.get(code);
        if (user == null) {
            return Reply.fail(Reply.E_NO_ACCOUNT, "unknown migrate code");
        }
        if (!user.migratePwd.equals(r.get("pw"))) {
            return Reply.fail(Reply.E_PASSWORD, "wrong migrate code password");
        }
        if (user.guest) {
            byDevice.put(r.get("loginId"), user);
        }
        return login(r, user, "login success");
    }

    /** facebook/sdk_bind: sign appId businessToken accessToken uid loginToken gameCode timeStamp. */
    Reply facebookBind(Request r) {
        if (!r.signedWith(r.get("appId"), r.get("businessToken"), r.get("accessToken"), r.get("uid"),
                r.get("loginToken"), r.get("gameCode"), r.get("timeStamp"), KEY)) {
            return Reply.badSign();
        }
        return bind(r, "FB", r.get("accessToken"));
    }

    /** google/sdk_bind: sign code idToken uid loginToken gameCode timeStamp. */
    Reply googleBind(Request r) {
        if (!r.signedWith(r.get("code"), r.get("idToken"), r.get("uid"), r.get("loginToken"), r.get("gameCode"),
                r.get("timeStamp"), KEY)) {
            return Reply.badSign();
        }
        return bind(r, "GP", googleId(r));
    }

    /** twitter/sdk_bind: sign authToken authSecret uid loginToken gameCode timeStamp. */
    Reply twitterBind(Request r) {
        if (!r.signedWith(r.get("authToken"), r.get("authSecret"), r.get("uid"), r.get("loginToken"),
                r.get("gameCode"), r.get("timeStamp"), KEY)) {
            return Reply.badSign();
        }
        return bind(r, "TW", r.get("authToken"));
    }

    /** The id token names the Google account; the auth code stands in when there is none. */
    private static String googleId(Request r) {
        String idToken = r.get("idToken");
        return idToken.isEmpty() || "null".equals(idToken) ? r.get("code") : idToken;
    }

    private Reply thirdPartyLogin(Request r, String platform, String thirdId) {
        if (thirdId.isEmpty() || "null".equals(thirdId)) {
            return Reply.fail(Reply.E_PARAMS, "token is required");
        }
        User user = byThirdParty.get(platform + ":" + thirdId);
        String note = "";
        if (user == null) {
            user = create(thirdPartyName(platform, thirdId), false, null);
            user.binds.put(platform, thirdId);
            byThirdParty.put(platform + ":" + thirdId, user);
            note = created(user);
        }
        return login(r, user, "login success").note(note);
    }

    /** Binds the third-party id to the user whose current login token is sent. */
    private Reply bind(Request r, String platform, String thirdId) {
        User user = byId.get(r.get("uid"));
        if (user == null || user.loginToken.isEmpty() || !user.loginToken.equals(r.get("loginToken"))) {
            return Reply.fail(Reply.E_LOGIN_TOKEN, "login expired, please log in again");
        }
        if (thirdId.isEmpty() || "null".equals(thirdId)) {
            return Reply.fail(Reply.E_PARAMS, "token is required");
        }
        User owner = byThirdParty.get(platform + ":" + thirdId);
        if (owner != null && owner != user) {
            return Reply.fail(Reply.E_BOUND, "this account is already bound to another user");
        }
        String bound = user.binds.get(platform);
        if (bound != null && !bound.equals(thirdId)) {
            return Reply.fail(Reply.E_BOUND, "this user is already bound to another account");
        }
        user.binds.put(platform, thirdId);
        byThirdParty.put(platform + ":" + thirdId, user);
        return Reply.ok("bind success", bindData(user)).note(platform + " bound to user " + user.id);
    }

    private User create(String account, boolean guest, String password) {
        User user = new User(String.valueOf(nextId++), account, guest, password);
        byId.put(user.id, user);
        byMigrateCode.put(user.migrateCode, user);
        return user;
    }

    /** The log note for a new user, with its migrate code and password. */
    private static String created(User user) {
        return "new user " + user.id + " (" + user.account + "), migrate code " + user.migrateCode + " pw " + user.migratePwd;
    }

    /**
     * A login opens a new session: a new LOGIN_TOKEN (checked by the binds) and SID. GAME_TOKEN is what the
     * game receives as "sign" with "timeStamp" and "userId": the MD5 of UID gameCode TIMESTAMP and the key.
     */
    private Reply login(Request r, User user, String msg) {
        user.loginToken = randomText("0123456789abcdef", 32);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String bindingUser = "";
        if (user.guest) {
            for (String platform : PLATFORMS) {
                if (bindingUser.isEmpty() && user.binds.containsKey(platform)) {
                    bindingUser = thirdPartyName(platform, user.binds.get(platform));
                }
            }
        }
        JsonObject data = bindData(user);
        data.addProperty("ID", user.id);
        data.addProperty("UID", user.id);
        data.addProperty("LOGIN_ACCOUNT", user.account);
        data.addProperty("DISPLAY_NAME", user.account);
        data.addProperty("USER_TYPE", user.guest ? "1" : "0");
        data.addProperty("IS_BINDING", bindingUser.isEmpty() ? "0" : "1");
        data.addProperty("BINDING_USER", bindingUser);
        data.addProperty("LOGIN_TOKEN", user.loginToken);
        data.addProperty("GAME_TOKEN", Request.md5(user.id + r.get("gameCode") + timestamp + KEY));
        data.addProperty("TIMESTAMP", timestamp);
        data.addProperty("SID", String.valueOf(++sessions));
        return Reply.ok(msg, data);
    }

    /** The bind flags, names and third-party ids that the SDK stores after a login or a bind. */
    private static JsonObject bindData(User user) {
        JsonObject data = new JsonObject();
        for (String platform : PLATFORMS) {
            String thirdId = user.binds.get(platform);
            data.addProperty("IS_BIND_" + platform, thirdId == null ? "0" : "1");
            data.addProperty(platform + "_NAME", thirdId == null ? "" : thirdPartyName(platform, thirdId));
            data.addProperty(platform + "_ACCOUNT", thirdId == null ? "" : thirdId);
        }
        return data;
    }

    /** A short readable name for a third-party id, e.g. "fb_1a2b3c4d". */
    private static String thirdPartyName(String platform, String thirdId) {
        return platform.toLowerCase() + "_" + Request.md5(thirdId).substring(0, 8);
    }

    static String randomText(String alphabet, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    /** Compares dotted versions part by part as numbers, e.g. "71458" > "71457", "2.0.5" > "2.0.4". */
    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? parse(left[i]) : 0;
            long r = i < right.length ? parse(right[i]) : 0;
            if (l != r) {
                return Long.compare(l, r);
            }
        }
        return 0;
    }

    private static long parse(String number) {
        try {
            return Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
