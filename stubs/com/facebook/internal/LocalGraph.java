// Stand-in for the Facebook Graph API: answers the requests the app makes ("me" with the
// requested fields, "me/friends", "me/invitable_friends") for the signed-in stand-in account.
package com.facebook.internal;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalGraph {
    private static final int CODE_INVALID_PARAMETER = 100;
    private static final int CODE_INVALID_TOKEN = 190;
    private static final int CODE_UNKNOWN_PATH = 2500;

    /** The answer: exactly one of the two is set. */
    public static final class Answer {
        public final JSONObject object;
        public final FacebookRequestError error;

        Answer(JSONObject object, FacebookRequestError error) {
            this.object = object;
            this.error = error;
        }
    }

    private LocalGraph() {
    }

    /**
     * @param signedInUserId the stand-in account's id, or null when nobody is signed in
     */
    public static Answer answer(String signedInUserId, AccessToken token, String graphPath,
                                Bundle parameters, HttpMethod method) {
        if (signedInUserId == null || token == null) {
            return error(CODE_INVALID_TOKEN,
                    "An active access token must be used to query information about the current user.");
        }
        if (token.isExpired() || !signedInUserId.equals(token.getUserId())) {
            return error(CODE_INVALID_TOKEN, "Error validating access token.");
        }
        String path = graphPath == null ? "" : graphPath.replaceAll("^/+", "");
        // Only GET is answered, and any other method gets error 100, though the Graph API takes
        // POST and DELETE on some paths.
        if (method != HttpMethod.GET) {
            return error(CODE_INVALID_PARAMETER, "(#100) Unsupported " + method + " request.");
        }
        try {
            if ("me".equals(path)) {
                return me(token, parameters == null ? null : parameters.getString("fields"));
            }
            // Both edges always answer an empty data list, where the Graph API lists the user's
            // friends.
            if ("me/friends".equals(path) || "me/invitable_friends".equals(path)) {
                // The stand-in account has no friends.
                return new Answer(new JSONObject().put("data", new JSONArray()), null);
            }
        } catch (JSONException e) {
            return error(CODE_INVALID_PARAMETER, e.getMessage());
        }
        return error(CODE_UNKNOWN_PATH, "Unknown path components: /" + path);
    }

    private static Answer me(AccessToken token, String fields) throws JSONException {
        String userId = token.getUserId();
        JSONObject user = new JSONObject();
        String wanted = fields == null || fields.trim().isEmpty() ? "id,name" : fields;
        for (String field : wanted.split(",")) {
            // "picture.type(large)" and "picture{url}" name the field "picture"
            String name = field.trim().split("[.{(]", 2)[0];
            switch (name) {
                case "id":
                    user.put("id", userId);
                    break;
                case "name":
                    user.put("name", LocalAccount.name(userId));
                    break;
                case "first_name":
                    user.put("first_name", LocalAccount.firstName());
                    break;
                case "last_name":
                    user.put("last_name", LocalAccount.lastName(userId));
                    break;
                case "email":
                    // Only shared when the token holds the email permission.
                    if (token.getPermissions().contains("email")) {
                        // A made-up address built from the id, not the account's own email.
                        user.put("email", "player" + userId + "@example.com");
                    }
                    break;
                case "picture":
                    // Modifiers and sub-field lists such as type(large) or {url} are dropped, so
                    // the picture is always this same silhouette object, where Graph applies them.
                    JSONObject data = new JSONObject()
                            .put("is_silhouette", true)
                            .put("url", "https://graph.facebook.com/" + userId + "/picture?type=large");
                    user.put("picture", new JSONObject().put("data", data));
                    break;
                default:
                    return error(CODE_INVALID_PARAMETER, "(#100) Tried accessing nonexisting field ("
                            + name + ") on node type (User)");
            }
        }
        // Graph always includes the id of the node.
        if (!user.has("id")) {
            user.put("id", userId);
        }
        return new Answer(user, null);
    }

    private static Answer error(int code, String message) {
        return new Answer(null, new FacebookRequestError(code, "OAuthException", message));
    }
}
