/*
 * Copies an image file into the shared Pictures directory and asks the media scanner to index the
 * copy so it appears in the gallery. The outcome goes to a single static Callback registered
 * through setCallback. It must be set before shareToSystemAlbum is called to be notified, and it
 * stays until it is replaced. Errors are logged and passed to onFailure instead of being thrown.
 */
package com.welmelin.fci.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ImageHelper {
    private static Callback callback;
    public static void shareToSystemAlbum(Context context, String url){
        if (TextUtils.isEmpty(url)){
            if (callback != null) {
                callback.onFailure("The share image url is empty");
            }
            return;
        }
        try {
            Date date= new Date();
            File src = new File(url);
            // The current time in milliseconds is prefixed to the source name to make the name
            // unique. For example, photo.png at time 12345 becomes Pictures/12345photo.png.
            String dst = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/"+date.getTime() + src.getName();
            copy(src, new File(dst));
            // The scan runs without a completion listener, so onSuccess reports that the copy
            // finished, not that indexing did.
            MediaScannerConnection.scanFile(context, new String[] {dst}, null, null);
            if (callback != null) {
                callback.onSuccess();
            }
        }catch (Exception e){
            Log.e("probe","shareToSystemAlbum",e);
            if (callback != null) {
                String msg = "Exception:"+e.getMessage();
                callback.onFailure(msg);
            }
        }
    }
    public static void copy(File src, File dst) throws IOException {
        // Both streams are closed by try-with-resources even when a read or write throws. An
        // existing dst is overwritten.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Data is copied in 1 KB chunks until read reports the end of the stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    public static void setCallback(Callback callback) {
        ImageHelper.callback = callback;
    }

    public interface Callback{
        void onSuccess();
        void onFailure(String msg);
    }

}
