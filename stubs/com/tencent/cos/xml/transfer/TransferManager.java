// Stand-in for the Tencent COS SDK's TransferManager: starts uploads on the service.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;

public class TransferManager {

    private final CosXmlSimpleService service;

    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
        this.service = service;
    }

    /**
     * Starts copying srcPath to cosPath in bucket and returns at once. A null uploadId starts a
     * new upload; the stand-in always does.
     */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return new COSXMLUploadTask(service.getBucketDir(bucket), bucket, cosPath, srcPath);
    }
}
