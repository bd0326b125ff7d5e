// Stand-in for the Facebook SDK's ShareDialog: posts links and local photos as the device's
// stand-in account (written to the log) and answers with the new post id "<user id>_<n>".
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.internal.LocalAccount;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    private static final String TAG = "ShareDialog";

    public ShareDialog(Activity activity) {
        super(activity);
    }

    /**
     * True for link and photo content whatever is installed, while the SDK's answer depends on the
     * device, such as whether the Facebook app is there for photos.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType)
                || SharePhotoContent.class.isAssignableFrom(contentType);
    }

    @Override
    protected Sharer.Result answer(Activity activity, ShareContent content) {
        String what;
        if (content instanceof SharePhotoContent) {
            SharePhotoContent photos = (SharePhotoContent) content;
            if (photos.getPhotos().isEmpty()) {
                throw new FacebookException("Must specify at least one Photo in SharePhotoContent.");
            }
            for (SharePhoto photo : photos.getPhotos()) {
                Uri uri = photo.getImageUrl();
                if (uri == null || ("file".equals(uri.getScheme()) && !new File(uri.getPath()).isFile())) {
                    throw new FacebookException("Unable to attach images: " + uri);
                }
            }
            what = photos.getPhotos().size() + " photo(s)";
        } else if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            what = "link " + link.getContentUrl() + " \"" + link.getContentTitle() + "\" \""
                    + link.getContentDescription() + "\" image " + link.getImageUrl();
        } else {
            // Video and other content the SDK can share ends up here as an exception.
            throw new FacebookException("Unsupported content: " + content);
        }
        String postId = LocalAccount.userId(activity) + "_" + LocalAccount.nextSerial(activity, "post");
        Log.i(TAG, "posted " + postId + ": " + what);
        return new Sharer.Result(postId);
    }
}
