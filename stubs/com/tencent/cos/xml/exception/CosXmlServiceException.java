// Stand-in for the Tencent COS SDK's CosXmlServiceException: the service answered a request with
// an error. The local buckets of the stand-in never do.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {

    public CosXmlServiceException(String message) {
        super(message);
    }
}
