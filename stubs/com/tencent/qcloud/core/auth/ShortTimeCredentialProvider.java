// Stand-in for the Tencent Cloud SDK's ShortTimeCredentialProvider: signs requests with a secret id
// and key for a number of seconds. The local buckets of the COS stand-in check no signature, so it
// keeps nothing.
package com.tencent.qcloud.core.auth;

public class ShortTimeCredentialProvider {

    public ShortTimeCredentialProvider(String secretId, String secretKey, long durationSeconds) {
    }
}
