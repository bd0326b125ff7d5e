// Stand-in for the Tencent COS SDK's COSXMLUploadTask: one upload, run on its own thread. The
// file is copied into the bucket's local folder at cosPath.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The outcome goes to the listener once both the copy has ended and a listener is set.
 */
public class COSXMLUploadTask {

    private final CosXmlRequest request;

    private CosXmlResultListener listener;

    private boolean done;
    private CosXmlResult result;
    private CosXmlClientException failure;

    COSXMLUploadTask(final File bucketDir, String bucket, final String cosPath, final String srcPath) {
        request = new CosXmlRequest(bucket, cosPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy(bucketDir, cosPath, srcPath);
            }
        }, "cos-upload").start();
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        synchronized (this) {
            this.listener = listener;
            if (!done) {
                return;
            }
        }
        deliver();
    }

    private void copy(File bucketDir, String cosPath, String srcPath) {
        CosXmlResult okResult = null;
        CosXmlClientException error = null;
        File src = new File(srcPath);
        File target = new File(bucketDir, cosPath.startsWith("/") ? cosPath.substring(1) : cosPath);
        if (!src.isFile()) {
            error = new CosXmlClientException("source file not found: " + srcPath, null);
        } else {
            try {
                target.getParentFile().mkdirs();
                Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // The access URL is the local file: URI of the copy, whereas the COS service gives
                // the object's remote HTTP or HTTPS address.
                okResult = new CosXmlResult(target.toURI().toString());
            } catch (IOException e) {
                error = new CosXmlClientException("upload failed: " + e.getMessage(), e);
            }
        }
        synchronized (this) {
            result = okResult;
            failure = error;
            done = true;
            if (listener == null) {
                return;
            }
        }
        deliver();
    }

    private void deliver() {
        if (failure == null) {
            listener.onSuccess(request, result);
        } else {
            listener.onFail(request, failure, null);
        }
    }
}
