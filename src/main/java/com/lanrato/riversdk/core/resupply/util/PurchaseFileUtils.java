/*
 * Stores purchase records as AES-encrypted JSON files, one per record, under a "resupply_purchase"
 * cache directory, and reads them back. saveDataInFile serializes with Gson, encrypts with
 * AESUtils and hands the write to the SDK executor. The getPurchaseInfo overloads reverse that,
 * and getAllPurchaseInfo walks the directory to load each readable record. deleteFile removes a
 * record by the same getFileName value that save uses, so both must use that name.
 */
package com.lanrato.riversdk.core.resupply.util;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.AESUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.executors.SDKExecutorService;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PurchaseFileUtils {
    public static final String FILE_PATH = "resupply_purchase";
    public static final String TAG = "PurchaseFileUtils";

    private static String getDirPath(Context context) {
        // The trailing slash lets callers append a bare file name.
        return FileUtil.getCacheDirectory(context, FILE_PATH).getAbsolutePath() + "/";
    }

    public static void saveDataInFile(final Context context, ResupplyPurchaseInfo purchaseInfo) {
        if (purchaseInfo != null) {
            // Starts empty so that a serialization or encryption exception leaves nothing to
            // write, and the check below then skips the write.
            String encryptData = "";
            try {
                String data = new GsonBuilder().setLenient().create().toJson(purchaseInfo);
                LogHelper.i(TAG, "saveDataInFile data length=" + data.length());
                encryptData = AESUtils.aesEncrypt(data);
                LogHelper.i(TAG, "saveDataInFile encryptData=" + encryptData);
            } catch (Exception e) {
                LogHelper.e(TAG, "saveDataInFile error:" + e);
            }
            if (StringVerifyUtil.isNotEmpty(encryptData)) {
                // The write runs on the executor, so this method returns before the file exists
                // and an immediate read may find nothing.
                writeDataInThread(getDirPath(context) + purchaseInfo.getFileName(), encryptData);
            }
        }
    }

    private static void writeDataInThread(final String filePath, final String data) {
        SDKExecutorService.getInstance().execute(new Runnable() {
            public void run() {
                FileUtil.save2File(filePath, data);
            }
        });
    }

    /**
     * Returns null for missing or empty content and for any decryption or parsing error, so
     * callers cannot tell these cases apart.
     */
    public static ResupplyPurchaseInfo getPurchaseInfo(String filePath) {
        String encryptData = FileUtil.readFile(filePath);
        if (StringVerifyUtil.isEmpty(encryptData)) {
            return null;
        }
        try {
            String decryptData = AESUtils.aesDecrypt(encryptData);
            ResupplyPurchaseInfo purchaseInfo = new GsonBuilder().setLenient().create().fromJson(decryptData, ResupplyPurchaseInfo.class);
            // Gson's fromJson returns null for empty input, and that is treated like a missing
            // record.
            if (purchaseInfo == null) {
                return null;
            }
            return purchaseInfo;
        } catch (Exception e) {
            LogHelper.e(TAG, "getPurchaseInfo error:" + e);
            return null;
        }
    }

    public static ResupplyPurchaseInfo getPurchaseInfo(File file) {
        LogHelper.i(TAG, "getPurchaseInfo");
        String encryptData = FileUtil.readFile(file);
        LogHelper.i(TAG, "getPurchaseInfo data=" + encryptData);
        if (StringVerifyUtil.isEmpty(encryptData)) {
            return null;
        }
        try {
            String decryptData = AESUtils.aesDecrypt(encryptData);
            LogHelper.i(TAG, "getPurchaseInfo decryptData length=" + (decryptData == null ? 0 : decryptData.length()));
            ResupplyPurchaseInfo purchaseInfo = new GsonBuilder().setLenient().create().fromJson(decryptData, ResupplyPurchaseInfo.class);
            if (purchaseInfo == null) {
                return null;
            }
            return purchaseInfo;
        } catch (Exception e) {
            LogHelper.e(TAG, "getPurchaseInfo error:" + e);
            return null;
        }
    }

    /**
     * Returns an empty list, never null, when the directory is absent or empty; files that fail to
     * read or decrypt are skipped, so the list can be shorter than the file count.
     */
    public static List<ResupplyPurchaseInfo> getAllPurchaseInfo(Context context) {
        LogHelper.i(TAG, "getAllPurchaseInfo");
        List<ResupplyPurchaseInfo> purchaseInfoList = new ArrayList();
        File file = new File(getDirPath(context));
        if (file.exists() && file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File purchaseFile : listFiles) {
                    ResupplyPurchaseInfo purchaseInfo = getPurchaseInfo(purchaseFile);
                    if (purchaseInfo != null) {
                        purchaseInfoList.add(purchaseInfo);
                    }
                }
            }
        }
        return purchaseInfoList;
    }

    public static void deleteFile(Context context, String fileName) {
        String dirPath = getDirPath(context);
        dirPath = dirPath + fileName;
        LogHelper.i(TAG, "deleteFile filePath = " + dirPath);
        FileUtil.deleteFile(dirPath);
    }
}
