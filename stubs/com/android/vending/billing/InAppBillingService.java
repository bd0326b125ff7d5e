/*
 * Stand-in for the Play Store's in-app billing service (billing API v3), which IabHelper binds to
 * on a device. Here it lives in the app's process and IabHelper calls it directly. It keeps a small
 * store: product details derived from the requested ids, the purchases owned and not yet consumed,
 * and a signing key of its own. It answers every purchase UNPAID (response 1, the code the store
 * gives when the buy dialog closes without a payment) unless code among the tests calls
 * setPaid(true); a paid answer carries purchase JSON signed with the stand-in's own key, which the
 * app's configured key does not verify.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public final class InAppBillingService {
    private static final String TAG = "InAppBillingService";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    static final String EXTRA_PACKAGE_NAME = "packageName";
    static final String EXTRA_SKU = "sku";
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_PAYLOAD = "developerPayload";

    /** Play's rule for product ids: a lower-case letter or digit, then letters, digits, '_' or '.'. */
    private static final Pattern PRODUCT_ID = Pattern.compile("[a-z0-9][a-z0-9._]*");

    /** Price tiers in micros; each product id falls on one by its hash. */
    private static final long[] PRICE_MICROS = {990000L, 1990000L, 4990000L, 9990000L, 19990000L, 49990000L, 99990000L};

    private static volatile boolean paid = false;

    private static InAppBillingService instance;

    private final Context appContext;

    private final List<OwnedPurchase> owned = new ArrayList<>();

    private KeyPair signingKeys;

    private InAppBillingService(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized InAppBillingService getInstance(Context context) {
        if (instance == null) {
            instance = new InAppBillingService(context);
        }
        return instance;
    }

    /** For tests only: whether the next purchases are answered paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion < 3 || !isItemType(type)) {
            return RESULT_BILLING_UNAVAILABLE;
        }
        return appContext.getPackageName().equals(packageName) ? RESULT_OK : RESULT_DEVELOPER_ERROR;
    }

    /** Details (JSON text under DETAILS_LIST) of each id in ITEM_ID_LIST that is a valid product id. */
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        int check = isBillingSupported(apiVersion, packageName, type);
        List<String> skus = skusBundle.getStringArrayList(ITEM_ID_LIST);
        if (check == RESULT_OK && skus == null) {
            check = RESULT_DEVELOPER_ERROR;
        }
        answer.putInt(RESPONSE_CODE, check);
        if (check != RESULT_OK) {
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            if (isProduct(sku)) {
                details.add(productJson(sku, type));
            }
        }
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    /** A PendingIntent under BUY_INTENT for the store's buy screen, which answers with the result. */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        int check = isBillingSupported(apiVersion, packageName, type);
        if (check == RESULT_OK && !isProduct(sku)) {
            check = RESULT_ITEM_UNAVAILABLE;
        }
        if (check == RESULT_OK && findOwned(type, sku) != null) {
            check = RESULT_ITEM_ALREADY_OWNED;
        }
        answer.putInt(RESPONSE_CODE, check);
        if (check != RESULT_OK) {
            return answer;
        }
        Intent buy = new Intent(appContext, BuyActivity.class);
        buy.putExtra(EXTRA_PACKAGE_NAME, packageName);
        buy.putExtra(EXTRA_SKU, sku);
        buy.putExtra(EXTRA_TYPE, type);
        buy.putExtra(EXTRA_PAYLOAD, developerPayload);
        answer.putParcelable(BUY_INTENT, PendingIntent.getActivity(appContext, 0, buy,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** The owned, unconsumed purchases of one type: skus, purchase JSON and signatures, in step. */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
        Bundle answer = new Bundle();
        int check = isBillingSupported(apiVersion, packageName, type);
        answer.putInt(RESPONSE_CODE, check);
        if (check != RESULT_OK) {
            return answer;
        }
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (OwnedPurchase p : owned) {
            if (p.type.equals(type)) {
                skus.add(p.sku);
                data.add(p.json);
                signatures.add(p.signature);
            }
        }
        answer.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, skus);
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return answer;
    }

    /** Consumes an owned one-time item, so it can be bought again. */
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        int check = isBillingSupported(apiVersion, packageName, "inapp");
        if (check != RESULT_OK) {
            return check;
        }
        for (Iterator<OwnedPurchase> it = owned.iterator(); it.hasNext(); ) {
            OwnedPurchase p = it.next();
            if (p.type.equals("inapp") && p.token.equals(purchaseToken)) {
                it.remove();
                Log.i(TAG, "consumed " + p.sku);
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    /**
     * The buy screen's answer. Unpaid: response 1, no purchase. Paid: response 0 with the purchase
     * JSON and its signature, and the item is owned until consumed (an owned item: response 7).
     */
    synchronized Intent answerBuy(String packageName, String sku, String type, String developerPayload) {
        Intent answer = new Intent();
        if (!paid) {
            Log.i(TAG, "buy " + sku + ": no payment made");
            answer.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
            return answer;
        }
        if (findOwned(type, sku) != null) {
            answer.putExtra(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
            return answer;
        }
        try {
            long now = System.currentTimeMillis();
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "GPA.STANDIN-" + now);
            purchase.put("packageName", packageName);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", now);
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", developerPayload);
            purchase.put("purchaseToken", UUID.randomUUID().toString());
            OwnedPurchase p = new OwnedPurchase(type, sku, purchase.getString("purchaseToken"),
                    purchase.toString(), sign(purchase.toString()));
            owned.add(p);
            Log.i(TAG, "buy " + sku + ": paid, order " + purchase.getString("orderId"));
            answer.putExtra(RESPONSE_CODE, RESULT_OK);
            answer.putExtra(INAPP_PURCHASE_DATA, p.json);
            answer.putExtra(INAPP_DATA_SIGNATURE, p.signature);
        } catch (JSONException | GeneralSecurityException e) {
            Log.e(TAG, "buy " + sku + " failed", e);
            answer.putExtra(RESPONSE_CODE, RESULT_ERROR);
        }
        return answer;
    }

    /** Base64 SHA1withRSA signature with the stand-in's own key pair, made on first use. */
    private String sign(String data) throws GeneralSecurityException {
        if (signingKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signingKeys = generator.generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signingKeys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private synchronized OwnedPurchase findOwned(String type, String sku) {
        for (OwnedPurchase p : owned) {
            if (p.type.equals(type) && p.sku.equals(sku)) {
                return p;
            }
        }
        return null;
    }

    private static boolean isItemType(String type) {
        return "inapp".equals(type) || "subs".equals(type);
    }

    private static boolean isProduct(String sku) {
        return sku != null && PRODUCT_ID.matcher(sku).matches();
    }

    /** The product's details: its price tier from the id's hash, its title from the id's last part. */
    private static String productJson(String sku, String type) {
        long micros = PRICE_MICROS[Math.floorMod(sku.hashCode(), PRICE_MICROS.length)];
        String name = sku.substring(sku.lastIndexOf('.') + 1).replace('_', ' ');
        JSONObject o = new JSONObject();
        try {
            o.put("productId", sku);
            o.put("type", type);
            o.put("price", String.format(Locale.US, "$%.2f", micros / 1000000.0));
            o.put("price_amount_micros", micros);
            o.put("price_currency_code", "USD");
            o.put("title", name);
            o.put("description", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    private static final class OwnedPurchase {
        final String type;
        final String sku;
        final String token;
        final String json;
        final String signature;

        OwnedPurchase(String type, String sku, String token, String json, String signature) {
            this.type = type;
            this.sku = sku;
            this.token = token;
            this.json = json;
            this.signature = signature;
        }
    }
}
