/*
 * Handles file work for the SDK: choosing a cache folder, writing and reading whole UTF-8 text
 * files, and deleting a path with everything under it. I/O failures are logged and turned into
 * return values rather than thrown. Those values are false, "" or a directory that may not exist,
 * so callers must check results.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Environment;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写工具类
 */
public class FileUtil {
    public static final String TAG = "FileUtil";

    /**
     * 应用缓存目录下的子目录, created if absent: the external cache when storage is mounted,
     * else the internal cache.
     */
    public static File getCacheDirectory(Context context, String dirName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        // Falls back to the internal cache when external storage is not mounted or
        // getExternalCacheDir gives null.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dir = new File(cacheDir, dirName);
        // exists() is checked first so that an existing folder is not logged as a failure; mkdirs
        // also creates any missing parents.
        if (!dir.exists() && !dir.mkdirs()) {
            LogHelper.w(TAG, "getCacheDirectory cannot create " + dir);
        }
        return dir;
    }

    /**
     * 把字符串 (UTF-8) 写入文件, replacing its content; parent directories are created.
     */
    public static boolean save2File(String filePath, String data) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream opened without append truncates the file, so old content is
            // replaced rather than extended.
            out = new FileOutputStream(file);
            out.write(data.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            LogHelper.e(TAG, "save2File " + filePath + " error:" + e);
            return false;
        } finally {
            // A failing close is ignored, and the result already chosen in try or catch stands.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public static String readFile(String filePath) {
        return readFile(new File(filePath));
    }

    /**
     * 读取文件内容 (UTF-8); "" when the file is absent or cannot be read.
     */
    public static String readFile(File file) {
        // isFile is false both for a missing path and for a directory, so either one gives "".
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int len;
            // Reads in 2048-byte chunks until read returns -1, and decodes once at the end. This
            // way a multibyte UTF-8 character split across two chunks is still decoded correctly.
            while ((len = in.read(buf)) != -1) {
                bytes.write(buf, 0, len);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogHelper.e(TAG, "readFile " + file + " error:" + e);
            return "";
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 删除文件; a directory is deleted with its content. False when nothing was there to delete.
     */
    public static boolean deleteFile(String filePath) {
        return deleteFile(new File(filePath));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        // listFiles gives null for a plain file, so only directories recurse. The children's
        // results are ignored, and only this path's own delete decides the result, which is false
        // if a child remained.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
