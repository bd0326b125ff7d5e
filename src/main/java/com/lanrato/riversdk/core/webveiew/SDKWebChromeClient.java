/*
 * WebChromeClient that drives an optional progress bar from page load progress and answers page
 * file-input requests with one image. A request stores the WebView callback: the single-Uri form
 * for the openFileChooser overloads, the Uri-array form for onShowFileChooser. selectImage then
 * offers album or camera and starts an Activity for result. The host must forward its
 * onActivityResult here, where the result is resolved, compressed with Luban and delivered through
 * handleUri, which clears the callback. Cancelling the chooser, a failed start, a non-OK result or
 * a failed compression answers with null.
 */
package com.lanrato.riversdk.core.webveiew;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import top.zibin.luban.Luban;

public class SDKWebChromeClient extends WebChromeClient {
    public static final String TAG = "SDKWebChromeClient";

    protected Activity mActivity;
    private ProgressBar mProgressBar;
    protected Intent mSourceIntent;
    protected ValueCallback<Uri> mUploadMsg;
    /**
     * Pending callback from onShowFileChooser; null when no such request waits.
     */
    public ValueCallback<Uri[]> mUploadMsgForAndroid5;
    private Uri mPhotoUri;
    /**
     * Reset by selectImage to a timestamped path under external storage; afterChosePic swaps its
     * extension for the picked file's.
     */
    protected String compressPath = "";//压缩文件的路径
    protected SDKWebView mSDKWebView;

    /**
     * Codes passed to startActivityForResult and matched in onActivityResult, so the host must
     * forward results with the code unchanged.
     */
    protected static final int REQUEST_CODE_PICK_IMAGE = 0;
    protected static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
    /**
     * Picked Uris with this prefix are decoded and reinserted into MediaStore before their file
     * path is looked up.
     */
    protected static final String CONTENT_PHOTOS_URI_PREFIX = "content://com.google.android.apps.photos.contentprovider";


    public SDKWebChromeClient(Activity activity) {
        mActivity = activity;
        mProgressBar = null;
    }

    public SDKWebChromeClient(Activity activity, ProgressBar progressBar) {
        mActivity = activity;
        mProgressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        showProgressBar(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    public void setSDKWebView(SDKWebView sdkWebView) {
        mSDKWebView = sdkWebView;
    }

    protected void showProgressBar(int newProgress) {
        if (mProgressBar == null || !CommonUtils.isValidActivity(mActivity)) {
            return;
        }
        // Example: progress 42 makes the bar visible at 42, progress 100 hides it, and the next
        // value below 100 shows it again.
        if (newProgress == 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            if (mProgressBar.getVisibility() != View.VISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            mProgressBar.setProgress(newProgress);
        }
    }

    protected void destroyUploadMsg() {
        if (mUploadMsg != null) {
            // Null ends the page's pending request with no file; clearing the field matters
            // because openFileChooser ignores new requests while mUploadMsg is set.
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        }

        if (mUploadMsgForAndroid5 != null) {
            mUploadMsgForAndroid5.onReceiveValue(null);
            mUploadMsgForAndroid5 = null;
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // All three overloads end in the two-argument one; acceptType and capture are not used.
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // While a single-Uri request is pending, new ones are ignored until it is answered and
        // the field is cleared.
        if (mUploadMsg != null) {
            return;//如果已经有消息监听类，则不在进行赋值
        }
        mUploadMsg = uploadMsg;
        selectImage();
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        mUploadMsgForAndroid5 = filePathCallback;

        // Needs an Activity for the dialog and WRITE_EXTERNAL_STORAGE, since selectImage creates
        // files under external storage.
        if (mActivity != null && hasExternalStoragePermission(mActivity.getApplicationContext())) {
            selectImage();
        } else {
            LogHelper.i(TAG, "No 'android.permission.WRITE_EXTERNAL_STORAGE' Permissions!");
            if (CommonUtils.isValidActivity(mActivity)) {
                ToastUtil.toastByData(mActivity, "No Permissions!");
            }
            // False tells the WebView that this client will not invoke filePathCallback.
            return false;
        }

        // True commits this client to invoking filePathCallback later, through handleUri or
        // destroyUploadMsg.
        return true;

    }

    /**
     * 检查是否拥有外存写入权限
     *
     * @param context
     * @return
     */
    public static boolean hasExternalStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    protected class OnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {

            // Back or an outside touch cancels the dialog; choosing an item dismisses it without
            // firing this.
            destroyUploadMsg();//关闭弹窗的时候，销毁资源
        }
    }

    protected void selectImage() {

        // 压缩文件的路径
        compressPath = Environment.getExternalStorageDirectory().getPath() + "/RiverSDK/temp";
        final File parentDir = new File(compressPath);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // Example: a millis value of 123 gives ".../RiverSDK/temp/123_compress.png"; any stale
        // file there is deleted so the camera writes a fresh one.
        compressPath = compressPath + File.separator + CommonUtils.getSystemTimeMillis() + "_compress" + ".png";
        final File image = new File(compressPath);
        if (image.exists()) {
            image.delete();
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setOnCancelListener(new OnCancelListener());

        String photo_Dailog_title = mActivity.getString(ResourceUtils.getStringId(mActivity, "r1_select_pic"));
        String photo_item_from_Album = mActivity.getString(ResourceUtils.getStringId(mActivity, "r1_album_string"));
        String photo_item_from_Camera = mActivity.getString(ResourceUtils.getStringId(mActivity, "r1_camera_string"));

        String[] items = new String[]{photo_item_from_Album, photo_item_from_Camera};
        builder.setTitle(photo_Dailog_title);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the album entry and 1 the camera, matching the order of items.
                if (which == 0) {
                    try {
                        mSourceIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        mActivity.startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                    } catch (Exception e) {
                        // 崩溃点处理
                        LogHelper.e(TAG, "choose album error:" + e.getMessage());
                        destroyUploadMsg();
                    }
                } else {
                    try {
                        // From Android N a file Uri cannot be handed to another app, so a
                        // FileProvider content Uri is used; its authority, the package name plus
                        // ".fileprovider", must match a provider the app declares.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //通过FileProvider创建一个content类型的Uri
                            mPhotoUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", image);
                        } else {
                            mPhotoUri = Uri.fromFile(image);
                        }
                        mSourceIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full image to mPhotoUri; afterChosePic reads this
                        // extra back when it is a file Uri.
                        mSourceIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                        mActivity.startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                    } catch (Exception e) {
                        // 崩溃点处理
                        LogHelper.e(TAG, "choose Camera error:" + e.getMessage());
                        destroyUploadMsg();
                    }
                }
            }
        });
        builder.show();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        //假设返回值的状态是RESULT_OK,则返回所选择图片的URI

        if (resultCode != activity.RESULT_OK) {

            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if (mUploadMsgForAndroid5 != null) {
                mUploadMsgForAndroid5.onReceiveValue(null);
                mUploadMsgForAndroid5 = null;
            }
            return;
        }

        switch (requestCode) {
            //相册操作
            case REQUEST_CODE_PICK_IMAGE:
                Uri afterPickUri = afterChosePic(data);
                handleUri(afterPickUri);
                break;
            //相机操作
            case REQUEST_CODE_IMAGE_CAPTURE:
                Uri afterCaptureUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From N the FileProvider Uri is delivered as is, without compression; earlier
                    // versions go through afterChosePic, which takes the path from EXTRA_OUTPUT
                    // and compresses it.
                    afterCaptureUri = mPhotoUri;
                } else {
                    afterCaptureUri = afterChosePic(data);
                }
                handleUri(afterCaptureUri);
                break;
            default:
                break;
        }
    }

    private void handleUri(Uri uri) {
        try {
            //如果是Android5.0，就返回数组的Uris
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (mUploadMsg == null) {
                    return;
                }
                mUploadMsg.onReceiveValue(uri);
                mUploadMsg = null;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (mUploadMsgForAndroid5 == null) {
                    return;
                }
                // A null Uri becomes a null array, which ends the request with no file.
                mUploadMsgForAndroid5.onReceiveValue(uri == null ? null : new Uri[]{uri});
                mUploadMsgForAndroid5 = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected Uri afterChosePic(Intent data) {
        String path = null;
        Uri uri = null;
        //1.拿到所选择图片的path && 创建uri
        if (data != null) {
            uri = data.getData();
            if (uri != null && uri.toString().startsWith(CONTENT_PHOTOS_URI_PREFIX)) {
                uri = getImageUrlWithAuthority(mActivity, uri);//重新解析
            }
            path = getRealFilePath(uri);//更新path
        }

        // mSourceIntent holds the intent of the latest selectImage choice; only the camera intent
        // carries EXTRA_OUTPUT, so after an album pick sourceUri is null and the picked path
        // stands.
        if (mSourceIntent != null) {
            Uri sourceUri = mSourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            //如果能获取到该值，说明是调用摄像机操作，需要重新拿到path
            if (sourceUri != null) {
                String scheme = sourceUri.getScheme();
                // Only a file-scheme output gives a path here; a content output leaves the path
                // taken from data.
                if (scheme != null && scheme.startsWith("file")) {
                    path = sourceUri.getPath();
                }
            }
        }

        if (path == null) {
            return null;
        }


        String suffix = null;

        // Example: "/sdcard/DCIM/a.jpg" splits into "/sdcard/DCIM/a" and "jpg", so suffix is
        // "jpg".
        String[] array = path.split("\\.");
        if (array != null) {
            //截取最后一个.后面的内容
            suffix = array[array.length - 1];
        }
        if (suffix != null) {
            // Example: "/x/temp/123_compress.png" with suffix "jpg" becomes
            // "/x/temp/123_compress.jpg".
            String prefix = compressPath.split("\\.")[0];//截取.前面的内容
            compressPath = prefix + "." + suffix;
        }

        File newFile = null;

        try {
            // get() runs Luban's compression synchronously and the first returned file is the
            // result; any exception, an empty list included, yields null.
            List<File> files = Luban.with(mActivity).load(path).get();
            Log.d(TAG, "----afterChosePic:" + files.get(0).getAbsolutePath());
            newFile = files.get(0);  // 获得压缩后的图片

        } catch (Exception e) {
            Log.d(TAG, "----exception:" + e.getMessage());
            newFile = null;
        }
        if (newFile == null) {
            return null;
        }
        // The page receives a file Uri to the compressed copy, not the picked Uri.
        uri = Uri.fromFile(newFile);//重新拿到uri解析
        return uri;
    }

    public Uri getImageUrlWithAuthority(Context context, Uri uri) {
        InputStream is = null;
        // A URI without an authority, or one that cannot be opened or decoded, yields null.
        if (uri.getAuthority() != null) {
            try {
                is = context.getContentResolver().openInputStream(uri); // 这里开始的第二部分，获取图片的路径：
                // Decodes the whole image into memory, then re-saves it through
                // writeToTempImageAndGetPathUri to get a MediaStore content Uri.
                Bitmap bmp = BitmapFactory.decodeStream(is);
                if (bmp == null) {
                    return null;
                }
                return writeToTempImageAndGetPathUri(context, bmp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }


    /**
     * Get a file path from a Uri, using its path for file Uris and the _data
     * column for content Uris.
     *
     * @param uri The Uri to query.
     */
    public String getRealFilePath(final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = mActivity.getApplication().getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }


    public Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // insertImage adds the bitmap to the MediaStore images collection and returns its content
        // Uri as a string, parsed back here into a Uri.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public void onDestory() {
        // Only hides the progress bar; pending upload callbacks are left untouched.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

    }
}
