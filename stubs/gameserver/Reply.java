// Stand-in for the game's server (part of the local HTTPS stand-in run by gameserver.GameServer):
// the answer envelope {"result", "msg", "data"} that every SDK caller reads.
package gameserver;

import com.google.gson.JsonObject;

/**
 * result is 1 on success and 0 on failure; a failure's data carries ERROR_CODE, which the login and bind
 * callers read. note only goes to the server's own log line.
 */
final class Reply {
    static final String E_SIGN = "1001";
    static final String E_PARAMS = "1002";
    static final String E_NO_ACCOUNT = "1003";
    static final String E_PASSWORD = "1004";
    static final String E_EXISTS = "1005";
    static final String E_LOGIN_TOKEN = "1006";
    static final String E_BOUND = "1007";
    static final String E_ORDER = "1008";
    static final String E_DELIVERED = "1009";
    static final String E_SHARE = "1010";
    static final String E_CLOSED = "1011";

    final int result;
    final String msg;
    final JsonObject data;
    String note = "";

    private Reply(int result, String msg, JsonObject data) {
        this.result = result;
        this.msg = msg;
        this.data = data;
    }

    static Reply ok(String msg, JsonObject data) {
        return new Reply(1, msg, data);
    }

    static Reply fail(String errorCode, String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("ERROR_CODE", errorCode);
        return new Reply(0, msg, data);
    }

    static Reply badSign() {
        return fail(E_SIGN, "sign error");
    }

    Reply note(String text) {
        note = text;
        return this;
    }

    String toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("result", result);
        json.addProperty("msg", msg);
        json.add("data", data);
        return json.toString();
    }
}
