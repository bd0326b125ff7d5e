/*
 * Decodes an image file off the main thread at a sample size fitted to the screen, then shows it
 * in an ImageView. doInBackground takes the path and decodes in two passes, and onPostExecute sets
 * the bitmap on the UI thread. Weak references let the activity and view be collected while the
 * task runs: if the activity is gone nothing is decoded, and if the view is gone the bitmap is
 * dropped.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 缩放图片
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewWeakReference;
    private final WeakReference<Activity> activityWeakReference;
    private String imagePath;

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request, e.g. a
     * 8000x6000 image for 1080x1920 gives halves 4000x3000, which gives 2 (decoded at 4000x3000),
     * since at 4 the height would be 1500, below 1920.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    private Bitmap decodeSampledBitmapFromResourse(Activity activity, String resourse) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(resourse, options);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen size comes from the activity's display, so width and height follow the current
        // orientation.
        options.inSampleSize = calculateInSampleSize(options, displayMetrics.widthPixels, displayMetrics.heightPixels);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(resourse, options);
    }
    public BitmapWorkerTask(Activity activity, ImageView imageView) {
        imageViewWeakReference = new WeakReference<ImageView>(imageView);
        activityWeakReference = new WeakReference<Activity>(activity);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        imagePath = params[0];
        Activity activity = activityWeakReference.get();
        // A null result, or a file decodeFile cannot read, leaves the view unchanged in
        // onPostExecute.
        return activity == null ? null : decodeSampledBitmapFromResourse(activity, imagePath);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewWeakReference != null && bitmap != null) {
            final ImageView imageView = imageViewWeakReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}
