/*
 * Writes an HTTP response body to a file on disk and returns that file. parse hands the response
 * to saveFile, which creates the target directory if needed, copies the body stream into the file
 * in 2048-byte chunks and closes both streams whatever the outcome.
 */
package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 保存网络返回的文件
 */
public class OkFileParser extends OkBaseParser<File>{
    private String mDestFileDir;
    private String mDestFileName;

    public OkFileParser(String destFileDir, String destFileName) {
        mDestFileDir = destFileDir;
        mDestFileName = destFileName;
    }

    @Override
    protected File parse(Response response) throws IOException {
        return saveFile(response);
    }

    public File saveFile(Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            // 文件目录
            File dir = new File(mDestFileDir);
            if (!dir.exists()) {
                // If the directories cannot be created, opening the FileOutputStream below throws
                // FileNotFoundException, which reaches the caller.
                dir.mkdirs();
            }
            // 文件路径
            final File file = new File(dir, mDestFileName);// 用output流将网络返回的数据存储到本地的指定路径
            // Opening in the default mode truncates any existing file with the same name.
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            return file;
        } finally {
            // Close failures are swallowed, so they never replace the returned file or an
            // exception already thrown from the try block.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
    }
}
