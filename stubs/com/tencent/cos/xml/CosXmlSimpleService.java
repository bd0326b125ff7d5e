// Stand-in for the Tencent COS SDK's CosXmlSimpleService: the storage service. Here each bucket is
// a local folder: <system property "qcloud.bucket.dir", else the app's files dir>/qcloud-bucket/<bucket>.
package com.tencent.cos.xml;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import java.io.File;

/**
 * Points the buckets at their local folders and starts the SDK's log server.
 */
public class CosXmlSimpleService {

    private final File bucketsDir;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, ShortTimeCredentialProvider credentialProvider) {
        String root = System.getProperty("qcloud.bucket.dir");
        bucketsDir = new File(root != null ? new File(root) : context.getFilesDir(), "qcloud-bucket");
        LogServerProxy.getInstance().attach((Application) context.getApplicationContext());
        Log.i("QCloud", "service " + config + ", buckets in " + bucketsDir);
    }

    /**
     * The local folder that stands for bucket.
     */
    public File getBucketDir(String bucket) {
        return new File(bucketsDir, bucket);
    }
}
