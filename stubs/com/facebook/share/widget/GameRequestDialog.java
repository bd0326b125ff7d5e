// Stand-in for the Facebook SDK's GameRequestDialog: sends a game request from the signed-in
// stand-in account to the given recipients (written to the log) and answers with a request id.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.internal.LocalAccount;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the SDK, which shows a dialog and sends the request through Facebook, answer only logs it
 * and returns at once, with an id from LocalAccount.nextSerial and recipients split from the
 * comma-joined to string.
 */
public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    private static final String TAG = "GameRequestDialog";

    public GameRequestDialog(Activity activity) {
        super(activity);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> to;

        private Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }

        public String getRequestId() {
            return requestId;
        }

        /** An ArrayList of the recipient ids. */
        public List<String> getRequestRecipients() {
            return to;
        }
    }

    @Override
    protected Result answer(Activity activity, GameRequestContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            throw new FacebookException("Attempted to send a game request without a logged-in user");
        }
        ArrayList<String> to = new ArrayList<>();
        if (content.getTo() != null && !content.getTo().isEmpty()) {
            to.addAll(Arrays.asList(content.getTo().split(",")));
        }
        String requestId = String.valueOf(LocalAccount.nextSerial(activity, "request"));
        Log.i(TAG, "request " + requestId + " from " + token.getUserId() + " to " + to + ": "
                + content.getTitle() + " / " + content.getMessage()
                + (content.getActionType() == null ? "" : " " + content.getActionType() + " " + content.getObjectId()));
        return new Result(requestId, to);
    }
}
