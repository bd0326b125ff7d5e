package iap.iapbase;

import android.content.Intent;

/**
 * Contract each purchase channel implements: IAPBase creates it through a no-argument constructor,
 * calls Init, then either broadcasts calls or routes them by the JSON "channel" field.
 */
public interface IAPInterface {
    public void Init();
    public void Uninit();
    public void SetUserInfo(String info);
    public void Refresh();
    public void RequestRemoteProduct(String products);
    public void GetInfo(String sku);
    public void Purchase(String sku);
    public void Finish(String plainProductInfo);
    public void OnActivityResult(int requestCode, int resultCode, Intent data);
}
