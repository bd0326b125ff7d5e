// Stand-in for the game's server (part of the local HTTPS stand-in run by gameserver.GameServer):
// the social host's calls: server time, share content for an uploaded picture, share reward.
package gameserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * These calls are signed over all their fields: the keys in sorted order as "key=value" joined with no
 * separator, then the key that GlobalSDKApi hands the share helpers. The reward's postId is added after
 * signing, so it is left out.
 */
final class FbApps {
    /** The signing key GlobalSDKApi passes to FacebookShare and KakaoShare. */
    private static final String SHARE_KEY = "<SECRET_KEY>";

    /** One uploaded picture and whom it was shared for. */
    static final class Share {
        String loginAccount;
        String achievementId;
        String roleId;
        byte[] picture;
        String pictureType;
        boolean rewarded;
    }

    private final Map<String, Share> shares = new HashMap<>();

    /** common/time: the server time in seconds, from which the SDK takes its clock difference. */
    Reply time(Request r) {
        if (!signed(r)) {
            return Reply.badSign();
        }
        JsonObject data = new JsonObject();
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return Reply.ok("ok", data);
    }

    /** ingame/get_share_content: keeps the picture of field "pic" of a logged-in account and answers the share's content and token. */
    Reply shareContent(Request r) {
        if (!signed(r)) {
            return Reply.badSign();
        }
        byte[] picture = r.files.get("pic");
        if (picture == null || picture.length == 0) {
            return Reply.fail(Reply.E_PARAMS, "picture is required");
        }
        if (r.get("loginAccount").isEmpty()) {
            return Reply.fail(Reply.E_NO_ACCOUNT, "log in to share");
        }
        Share share = new Share();
        share.loginAccount = r.get("loginAccount");
        share.achievementId = r.get("achievementId");
        share.roleId = r.get("roleId");
        share.picture = picture;
        share.pictureType = r.fileTypes.get("pic");
        String token = Passport.randomText("0123456789abcdef", 32);
        shares.put(token, share);

        String link = r.base + "share/" + token;
        JsonObject data = new JsonObject();
        data.addProperty("TITLE", r.get("roleName") + " - achievement " + share.achievementId);
        data.addProperty("DESCRIPTION", r.get("roleName") + " reached achievement " + share.achievementId
                + " on server " + r.get("serverId") + ".");
        data.addProperty("LINK", link);
        data.addProperty("THUMB", link);
        data.addProperty("TOKEN", token);
        return Reply.ok("ok", data).note("picture " + picture.length + " bytes, token " + token);
    }

    /** ingame/get_share_reward: rewards a known share token of the same account once. */
    Reply shareReward(Request r) {
        if (!signed(r)) {
            return Reply.badSign();
        }
        Share share = shares.get(r.get("token"));
        if (share == null || !share.loginAccount.equals(r.get("loginAccount"))) {
            return Reply.fail(Reply.E_SHARE, "unknown share");
        }
        if (share.rewarded) {
            return Reply.fail(Reply.E_SHARE, "the share reward has already been given");
        }
        share.rewarded = true;
        JsonObject data = new JsonObject();
        data.addProperty("TOKEN", r.get("token"));
        data.addProperty("ACHIEVEMENT_ID", share.achievementId);
        data.addProperty("ROLE_ID", share.roleId);
        return Reply.ok("share reward sent", data).note("rewarded achievement " + share.achievementId);
    }

    /** The share with this token, whose picture the share links show; null if unknown. */
    Share share(String token) {
        return shares.get(token);
    }

    private static boolean signed(Request r) {
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(r.params).entrySet()) {
            if (!"sign".equals(field.getKey()) && !"postId".equals(field.getKey())) {
                plain.append(field.getKey()).append('=').append(field.getValue());
            }
        }
        return Request.md5(plain + SHARE_KEY).equals(r.get("sign"));
    }
}
