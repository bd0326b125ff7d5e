// Stand-in for the Facebook SDK's MessageDialog (Messenger): sends a link as a message from the
// device's stand-in account (written to the log); a message has no post id.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.internal.LocalAccount;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class MessageDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    private static final String TAG = "MessageDialog";

    public MessageDialog(Activity activity) {
        super(activity);
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    @Override
    protected Sharer.Result answer(Activity activity, ShareContent content) {
        if (!(content instanceof ShareLinkContent)) {
            throw new FacebookException("Unsupported content: " + content);
        }
        Log.i(TAG, "message from " + LocalAccount.userId(activity) + ": " + content.getContentUrl());
        return new Sharer.Result(null);
    }
}
