/*
 * Receives the string results that IAPBase relays from purchase channels, one method per success
 * or failure.
 */
package iap.iapbase;

public interface IAPBaseListener {
    public void OnRemoteProduct(String result);
    public void OnRemoteProductFailed(String reason);
    public void OnPurchase(String result);
    public void OnPurchaseFailed(String reason);
    public void OnGetInfo(String result);
}
