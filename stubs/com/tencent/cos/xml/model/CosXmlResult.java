// Stand-in for the Tencent COS SDK's CosXmlResult: a successful answer and where the object is.
package com.tencent.cos.xml.model;

public class CosXmlResult {

    private final String accessUrl;

    public CosXmlResult(String accessUrl) {
        this.accessUrl = accessUrl;
    }

    public String printResult() {
        return "200 OK accessUrl=" + accessUrl;
    }
}
