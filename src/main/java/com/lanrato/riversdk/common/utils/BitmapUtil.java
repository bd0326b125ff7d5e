/*
 * Decodes, downsamples, rotates and re-encodes image files on disk. imageCompress reads the bounds
 * first to pick a sample size, decodes at that size, and passes the bitmap to compressImage, which
 * lowers JPEG quality in steps of 10 until the bytes fit about 1 MB and writes them over the
 * source path. compressBitmap decodes at a sample size based on 200 pixels, saves as PNG over the
 * source, decodes that file again, rotates by the source's EXIF orientation and saves to the new
 * path. rotateBitmap and saveBitmapToSD recycle the bitmap passed to them, so callers must not use
 * it afterwards.
 */
package com.lanrato.riversdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    public static final String TAG = "BitmapUtil";

    //图片压缩
    public static void imageCompress(String picPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //只读取图片尺寸，此时把options.inJustDecodeBounds 设为true
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds this call fills only outWidth and outHeight and returns no
        // pixels.
        BitmapFactory.decodeFile(picPath, newOpts);

        //高和宽的上限
        float hh = 1280, ww = 720;

        // Reset so that the second decode returns real pixels.
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        int sampleSize = 1;
        // Example: 3000x2000 gives 3000/720 = 4.16, truncated to 4. A square image (w == h) is
        // scaled by its width. The decoder rounds inSampleSize down to a power of two, so 3 acts
        // as 2.
        if (w >= h && w > ww) {
            // 如果宽度大的话根据宽度固定大小缩放
            sampleSize = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            // 如果高度高的话根据高度固定大小缩放
            sampleSize = (int) (newOpts.outHeight / hh);
        }
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        newOpts.inSampleSize = sampleSize;// 设置缩放比例

        Bitmap bitmap = BitmapFactory.decodeFile(picPath, newOpts);
        // Passes picPath as the output, so the source file is overwritten with the compressed
        // JPEG.
        compressImage(bitmap, picPath);

    }

    /**
     * 质量压缩
     *
     * @param image
     * @param out_path
     * @return
     */
    public static Bitmap compressImage(Bitmap image, String out_path) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        //循环判断如果压缩后图片是否大于1M,大于继续压缩
        while (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//把压缩后的数据存放到baos中
            // Quality drops after each encode, so the sequence is 100, 100, 90, 80 and so on, and
            // the bytes that fit come from the value before the last decrement.
            quality -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // Decoded from the final JPEG bytes, so it shows the quality loss; it feeds the size log
        // and is the return value.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        try {
            FileOutputStream out = new FileOutputStream(out_path);
            // The file gets the JPEG bytes that met the size limit.
            baos.writeTo(out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on a write failure even though the compression itself succeeded.
            return null;
        }
        LogHelper.e(TAG, "bitmap size=" + getBitmapsize(bitmap));
        return bitmap;
    }

    /**
     * 质量压缩
     *
     * @param out_path 待压缩图片路径，同时也是压缩后的保存路径
     * @return true or false
     */
    public static boolean compressImage(String out_path) {
        LogHelper.i(TAG, "compressImage");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        Bitmap image = BitmapFactory.decodeFile(out_path, opts);

        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int delta = 10;
        int quality = 100;
        //循环判断如果压缩后图片是否大于1M,大于继续压缩
        while (baos.toByteArray().length / 1024 > 1000) {
            baos.reset();//重置baos即清空baos
            quality = quality - delta;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        try {
            // Decoding finished above, so the same path is overwritten with the new bytes.
            FileOutputStream out = new FileOutputStream(out_path);
            baos.writeTo(out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //获取bitmap分配的内存
    public static long getBitmapsize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // getByteCount exists from API 12; earlier, row bytes times height gives the same pixel
        // memory.
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount(); //API 12
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight(); //earlier version
        }
    }

    /**
     * 先按采样率重新生成图片，再按拍摄角度旋转后保存到新路径
     *
     * @param oldPath 要重新生成的路径
     * @param newPath 将生成的路径
     * @return 生成的文件
     */
    public static File compressBitmap(String oldPath, String newPath) {
        LogHelper.e(TAG, "compressBitmap oldPath = " + oldPath + " newPath=" + newPath);
        // Read before oldPath is overwritten with PNG data, which carries no EXIF orientation, so
        // it must come first.
        int degree = BitmapUtil.readPictureDegree(oldPath);
        LogHelper.e(TAG, "compressBitmap degree = " + degree);

        // Decodes oldPath downsampled, writes it back over oldPath as PNG, then decodes again,
        // which can downsample once more; e.g. 4000x3000 gives scale 15, applied as 8, so 500x375,
        // then scale 2, so 250x187.
        Bitmap bitmap = BitmapUtil
            .decodeFile(BitmapUtil.saveBitmapToSD(BitmapUtil.decodeFile(oldPath), oldPath)
                .getAbsolutePath());
        // Rotates the small decoded bitmap; rotateBitmap recycles the unrotated one whenever the
        // degree is not zero.
        bitmap = BitmapUtil.rotateBitmap(bitmap, degree);
        return BitmapUtil.saveBitmapToSD(bitmap, newPath);
    }

    private static Bitmap ratingImage(String path) {
        return rotateBitmap(decodeFile(path), readPictureDegree(path));
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        // Zero degrees or a null bitmap returns the input unchanged and recycles nothing.
        if (rotate == 0 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);
        // filter true smooths the rotated pixels; at 90 or 270 degrees the width and height of the
        // result are swapped.
        Bitmap res = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);

        // Frees the source's pixels, so only res is usable after this method returns.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return res;
    }

    private static int readPictureDegree(String path) {
        int degree = 0;
        ExifInterface contentCreator;
        try {
            contentCreator = new ExifInterface(path);
            int orientation = contentCreator
                .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only plain 90, 180 and 270 rotations are mapped; flipped or transposed orientations
            // and unknown values leave 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            // An unreadable file is logged and yields 0, so no rotation is applied.
            LogHelper.e(TAG, "readPictureDegree error:" + e.getMessage());
        }
        return degree;
    }

    public static Bitmap decodeFile(String pathName) {
        Bitmap b = null;
        final int IMAGE_MAX_SIZE = 200;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inDither = false;
        o.inPurgeable = true;
        o.inInputShareable = true;

        BitmapFactory.decodeFile(pathName, o);
        int scale = 1;
        // The scale is the smaller of the rounded height and width ratios to 200; e.g. 1000x600
        // gives 3 and 5, so 3, which decodes as 2 and yields 500x300.
        if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
            int b1 = Math.round((float) o.outHeight / (float) IMAGE_MAX_SIZE);
            int b2 = Math.round((float) o.outWidth / (float) IMAGE_MAX_SIZE);
            scale = b1 < b2 ? b1 : b2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = scale;
        b = BitmapFactory.decodeFile(pathName, o);
        // copy builds a new immutable ARGB_8888 bitmap; the decoded one is not recycled here.
        b = b.copy(Bitmap.Config.ARGB_8888, false);
        return b;
    }

    public static File saveBitmapToSD(Bitmap bitmap, String path) {
        try {
            File sdFile = new File(path);
            // The old file is deleted first, so if opening the stream fails, the path ends up with
            // no file.
            if (sdFile.exists()) {
                sdFile.delete();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(sdFile);
            //質量壓縮方法，這里100表示不壓縮，把壓縮後的數據存放到fileOutputStream對象里
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            // Recycled right after encoding, so the caller's bitmap is unusable once this method
            // returns.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            return sdFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when the file cannot be opened or written.
        return null;
    }

    /**
     * get bitmap from file path
     *
     * @param filePath 文件路径
     * @return bitmap
     */
    public static Bitmap getBitmap(String filePath) {
        LogHelper.i(TAG, "getBitmap filePath = " + filePath);
        if (StringVerifyUtil.isEmpty(filePath)) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // decodeFile returns null for a missing or undecodable file instead of throwing, so a
            // null result covers both cases.
            bitmap = BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
            LogHelper.e(TAG, "getBitmap error e = " + e);
        }
        return bitmap;
    }

    /**
     * 对图片进行缩放
     *
     * @param source 原图
     * @param scale  缩放比例
     * @return 缩放图
     */
    public static Bitmap resizeBitmap(Bitmap source, float scale) {
        float width = source.getWidth();
        float height = source.getHeight();
        Matrix matrix = new Matrix();
        // The same factor applies to both axes; e.g. 0.5 on 800x600 gives 400x300. The source is
        // not recycled.
        matrix.postScale(scale, scale);
        return Bitmap
            .createBitmap(source, 0, 0, (int) width, (int) height, matrix, true);
    }
}
