/*
 * Wraps the Tencent Cloud COS SDK for file uploads. The constructor builds a debuggable service
 * for the given app id and region, signed by a short-time credential provider made from the secret
 * id and key, and keeps a TransferManager over it; Upload hands each file to that manager. After
 * setup it reaches into the SDK's log proxy by reflection and removes its log server from the
 * application's activity lifecycle callbacks.
 */
package com.welmelin.fci.qcloud;

import android.app.Activity;
import android.util.Log;

import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.LogServerProxy;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;
import com.tencent.qcloud.logutils.LogServer;

import java.lang.reflect.Field;

public class QCloudSDKApi {
    private TransferManager mTransferManager;

    public QCloudSDKApi(Activity activity,String qcloudAppid,String region,String qcloudSecretId,String qcloudSecretKey) {
        // 创建 CosXmlServiceConfig 对象，根据需要修改默认的配置参数
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setAppidAndRegion(qcloudAppid, region)
                .setDebuggable(true)
                .builder();

        // 初始化 COS SDK
        ShortTimeCredentialProvider cosCredentialProvider = new ShortTimeCredentialProvider(qcloudSecretId, qcloudSecretKey, 300);

        // 创建 CosXmlSimpleService 对象
        CosXmlSimpleService cosXmlService = new CosXmlSimpleService(activity, serviceConfig, cosCredentialProvider);


        TransferConfig transferConfig = new TransferConfig.Builder().build();

        // 初始化 TransferManager
        mTransferManager = new TransferManager(cosXmlService, transferConfig);


        // Detach the SDK's private log server from the activity lifecycle callbacks
        try {
            // Reads the private logServer field by reflection; any failure, such as a missing
            // field, is logged and construction still completes.
            LogServerProxy instance = LogServerProxy.getInstance();
            String className = "com.tencent.cos.xml.LogServerProxy";
            Class<?> proxyClass = Class.forName(className);
            Field logServerField = proxyClass.getDeclaredField("logServer");
            logServerField.setAccessible(true);
            LogServer logServer = (LogServer) logServerField.get(instance);
            activity.getApplication().unregisterActivityLifecycleCallbacks(logServer);
            Log.d("UJOY","unregister qcloud logServer callbacks successfully");
        } catch (Exception e) {
            Log.d("UJOY","unregister qcloud logServer callbacks failed");
            e.printStackTrace();
        }
    }


    public void Upload(String bucketSelectParam,String cosPath ,String srcPath,CosXmlResultListener listener){

        // The returned task is not kept, so the caller learns of success or failure only through
        // the listener set next.
        COSXMLUploadTask cosxmlUploadTask = mTransferManager.upload(bucketSelectParam, cosPath, srcPath, null);
        cosxmlUploadTask.setCosXmlResultListener(listener);
    }



}
