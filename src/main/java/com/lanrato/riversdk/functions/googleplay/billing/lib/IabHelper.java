/*
 * Runs in-app purchases through a single billing service object, and startSetup must succeed
 * first, because every purchase, query and consume call checks mSetupDone and throws if it is not
 * set. A purchase starts in launchPurchaseFlow, which stores the request code, item type and
 * listener. It ends only when the host activity passes its result to handleActivityResult. Each
 * query or consume call runs on its own new thread and posts its listener back through the
 * main-looper handler. The async flag under mAsyncLock is shared by all three kinds of operation,
 * so a purchase waiting for its activity result also blocks queries and consumes until it ends.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the Play Store's in-app billing service (API v3): setup, inventory queries, the
 * purchase flow and consumption. Queries and consumption run on a worker thread and report on the
 * main thread; one asynchronous operation runs at a time. Every purchase from the store is checked
 * against the app's Base64 RSA public key (SHA1withRSA over the purchase JSON); a purchase whose
 * signature does not verify is rejected, and left out of the inventory.
 */
public class IabHelper {
    /**
     * Log tag, also used as the prefix of worker thread names, e.g. "IabHelper-consume".
     */
    private static final String TAG = "IabHelper";

    /** Billing response codes. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * A store code of 1 that comes with RESULT_OK is passed on unchanged as 1, while an activity
     * result of RESULT_CANCELED is reported as IABHELPER_USER_CANCELLED (-1005).
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** IabHelper's own error codes. */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    /**
     * Every helper code is negative, which is how getResponseDesc picks IABHELPER_DESC over
     * RESPONSE_DESC; a new code without a matching table entry is described as "code:Unknown".
     */
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    /**
     * Item type strings sent to the service and stored in each Purchase and SkuDetails; consume
     * accepts only ITEM_TYPE_INAPP.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Passed as the first argument of every service call.
     */
    private static final int API_VERSION = 3;

    /**
     * Each entry is "code:text", found by getResponseDesc through the prefix "code:", so order
     * does not matter; e.g. 7 gives "7:Item already owned". Entries are split on "/", so no text
     * may contain one.
     */
    private static final String[] RESPONSE_DESC = ("0:OK/1:User canceled/2:Service unavailable/"
            + "3:Billing unavailable/4:Item unavailable/5:Developer error/6:Error/7:Item already owned/"
            + "8:Item not owned").split("/");

    /**
     * Same "code:text" form as RESPONSE_DESC, for the negative helper codes.
     */
    private static final String[] IABHELPER_DESC = ("-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/"
            + "-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
            + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");

    /**
     * The application context, not the caller's, so the helper holds no activity; it supplies the
     * package name for every service call.
     */
    private final Context mContext;
    /**
     * Key handed to verifyPurchase; if it is empty, no purchase verifies.
     */
    private final String mSignatureBase64;
    /**
     * Listeners of queries and consumes run on this main-thread handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private boolean mDebugLog = false;
    private InAppBillingService mService;
    private boolean mSetupDone = false;
    private boolean mSubscriptionsSupported = false;
    /**
     * Volatile because flagEndAsync can dispose on a worker thread while postToMain reads the flag
     * on the main thread.
     */
    private volatile boolean mDisposed = false;

    /**
     * Guards mAsyncInProgress, mAsyncOperation and mDisposeAfterAsync, so starting, ending and
     * deferred disposal see one consistent state.
     */
    private final Object mAsyncLock = new Object();
    private boolean mAsyncInProgress = false;
    /**
     * Name of the running operation, used only in the busy exception and the debug logs.
     */
    private String mAsyncOperation = "";
    /**
     * Set by disposeWhenFinished while an operation runs; flagEndAsync then disposes.
     */
    private boolean mDisposeAfterAsync = false;

    /** The purchase flow waiting for its activity result. */
    private int mRequestCode;
    /**
     * Item type given to the Purchase that handleActivityResult builds.
     */
    private String mPurchasingItemType;
    /**
     * Non-null only while a flow waits; handleActivityResult needs it and a matching mRequestCode
     * before it acts.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Does no setup; startSetup must follow before any other billing call.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Controls only debug messages; logError always logs.
     */
    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Connects to the billing service and checks that it supports API v3 for one-time items
     * (required) and subscriptions (optional). The listener is called before this returns.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        logDebug("Starting in-app billing setup.");
        // A service instance is fetched on each setup.
        mService = InAppBillingService.getInstance(mContext);
        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
        // Without one-time item support, setup fails, mSetupDone stays false and every later
        // operation throws.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
            return;
        }
        // Missing subscription support does not fail setup; it only makes subscription purchases
        // and queries skip or fail.
        mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, mContext.getPackageName(),
                ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
        mSetupDone = true;
        logDebug("Setup done, subscriptions " + (mSubscriptionsSupported ? "" : "NOT ") + "supported.");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * False until startSetup reaches the subscription check.
     */
    public boolean subscriptionsSupported() {
        checkNotDisposed();
        return mSubscriptionsSupported;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Asks the store for the buy screen and starts it for a result with requestCode; the flow ends
     * when the host passes that result to handleActivityResult. extraData goes to the store as the
     * developer payload and comes back in the purchase.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // The disposal and setup checks come before the flag is taken, so their exceptions leave
        // the flag free.
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");

        // The flag is released before the listener runs, so the listener may start another
        // operation.
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }

        logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
        Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
        // A bundle with no response code counts as OK.
        int response = buyIntentBundle.getInt(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            logError("Unable to buy item, Error response: " + getResponseDesc(response));
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }

        PendingIntent pendingIntent = buyIntentBundle.getParcelable(InAppBillingService.BUY_INTENT);
        // Stored before the buy screen starts, because handleActivityResult matches its result
        // against these fields. The async flag stays set until that result arrives.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mPurchasingItemType = itemType;
        try {
            // Empty fill-in intent and zero flag masks; the store's result comes back through the
            // activity's onActivityResult with requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            logError("SendIntentException while launching purchase flow for sku " + sku);
            // Cleared so that a stray result for this request code is ignored by
            // handleActivityResult.
            mPurchaseListener = null;
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Finishes the purchase flow with the buy screen's result. Returns false, doing nothing, when
     * no flow waits for this request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the disposal check, so after dispose, which clears the listener, results
        // return false instead of throwing.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        checkNotDisposed();
        checkSetupDone("handleActivityResult");

        // The listener is taken and cleared, and the flag released, before any branch, so every
        // branch calls it once and it may start a new operation.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        if (data == null) {
            logError("Null data in IAB activity result.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }

        // A missing response code counts as OK, leaving the outcome to resultCode.
        int responseCode = data.getIntExtra(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);

        // RESULT_OK with code 0 goes through parsing and verification; RESULT_OK with another code
        // passes that code on; RESULT_CANCELED gives -1005; any other result code gives -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            logDebug("Purchase data: " + purchaseData + " signature: " + dataSignature);
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Parsed before verification so that a failure message can name the sku.
                purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                logError("Failed to parse purchase data.");
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // On a failed check the parsed purchase is still passed with code -1003, so listeners
            // must test the result, not only that the purchase is non-null.
            if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                logError("Purchase signature verification FAILED for sku " + purchase.getSku());
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            // The store closed its buy screen without a purchase; its response code says why.
            logDebug("Purchase not completed: " + getResponseDesc(responseCode));
            // E.g. a store response of 7 reaches the listener as IabResult(7, "Purchase not
            // completed").
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Purchase not completed"), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            logError("Purchase failed. Result code: " + resultCode);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Queries the owned purchases (one-time items, then subscriptions if supported) and, when
     * querySkuDetails is set, the details of the owned skus plus the extra skus given for each type.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // Taken on the calling thread, so a busy helper throws here rather than inside the worker.
        flagStartAsync("refresh inventory");
        runInBackground("refresh inventory", new Runnable() {
            @Override
            public void run() {
                // A fresh inventory on each call; nothing is cached between queries.
                final Inventory inv = new Inventory();
                final IabResult result = queryInventory(inv, querySkuDetails, moreItemSkus, moreSubsSkus);
                // Ended before posting, so the listener may start another operation. If
                // disposeWhenFinished ran during the query, disposal happens here and postToMain
                // drops the listener call.
                flagEndAsync();
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // On failure any partly filled inventory is discarded and null is passed.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
                    }
                });
            }
        });
    }

    /**
     * Wraps the purchase as a one-item list; the adapter reports element 0 of each list.
     */
    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        final List<Purchase> purchases = new ArrayList<Purchase>();
        purchases.add(purchase);
        consumeAsyncInternal(purchases, new OnConsumeMultiFinishedListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                listener.onConsumeFinished(purchases.get(0), results.get(0));
            }
        });
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        consumeAsyncInternal(purchases, listener);
    }

    /**
     * Disposes now, or once the running asynchronous operation ends. Afterwards the helper can't be
     * used and pending results are dropped.
     */
    public void disposeWhenFinished() {
        // Held so that the running operation cannot end between the check and setting
        // mDisposeAfterAsync.
        synchronized (mAsyncLock) {
            if (mAsyncInProgress) {
                logDebug("Will dispose after async operation finishes.");
                // A purchase flow waiting for its activity result counts as running, so disposal
                // waits for handleActivityResult.
                mDisposeAfterAsync = true;
            } else {
                dispose();
            }
        }
    }

    /** Description of a response code, e.g. "1:User canceled". */
    public static String getResponseDesc(int code) {
        // Negative codes use the helper table; e.g. -1005 gives "-1005:User cancelled", and 42
        // gives "42:Unknown".
        String[] table = code < 0 ? IABHELPER_DESC : RESPONSE_DESC;
        for (String desc : table) {
            if (desc.startsWith(code + ":")) {
                return desc;
            }
        }
        return code + ":Unknown";
    }

    private void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        runInBackground("consume", new Runnable() {
            @Override
            public void run() {
                // Results are added in the same order as purchases, so results.get(i) belongs to
                // purchases.get(i).
                final List<IabResult> results = new ArrayList<IabResult>();
                // Each purchase is consumed in turn, and one failure does not stop the rest; an
                // empty list reaches the listener as two empty lists.
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                flagEndAsync();
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        });
    }

    /** Consumes one owned one-time item by its purchase token. */
    private IabResult consume(Purchase purchase) {
        // Subscriptions are refused without calling the service.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        if (TextUtils.isEmpty(token)) {
            logError("Can't consume " + purchase.getSku() + ". No token.");
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        logDebug("Consuming sku: " + purchase.getSku() + ", token: " + token);
        // A blocking service call; it runs here only on the worker thread started by
        // consumeAsyncInternal.
        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        }
        logDebug("Error consuming sku " + purchase.getSku() + ". " + getResponseDesc(response));
        return new IabResult(response, "Error consuming sku " + purchase.getSku());
    }

    private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreItemSkus,
                                     List<String> moreSubsSkus) {
        // Runs in order: owned items, item details, owned subscriptions, subscription details. The
        // first failure returns at once, and later steps are not queried.
        int r = queryPurchases(inv, ITEM_TYPE_INAPP);
        if (r != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(r, "Error refreshing inventory (querying owned items).");
        }
        if (querySkuDetails) {
            r = querySkuDetails(ITEM_TYPE_INAPP, inv, moreItemSkus);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(r, "Error refreshing inventory (querying prices of items).");
            }
        }
        if (mSubscriptionsSupported) {
            r = queryPurchases(inv, ITEM_TYPE_SUBS);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(r, "Error refreshing inventory (querying owned subscriptions).");
            }
            if (querySkuDetails) {
                r = querySkuDetails(ITEM_TYPE_SUBS, inv, moreSubsSkus);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(r, "Error refreshing inventory (querying prices of subscriptions).");
                }
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** Adds the owned purchases of one type whose signature verifies; returns the response code. */
    private int queryPurchases(Inventory inv, String itemType) {
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType);
        // A missing response code counts as OK.
        int response = owned.getInt(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            logDebug("getPurchases() failed: " + getResponseDesc(response));
            return response;
        }
        ArrayList<String> dataList = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatureList = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        // Data and signatures pair by index, so lists of different sizes are rejected as a whole.
        if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
            logError("Bundle returned from getPurchases() doesn't contain required fields.");
            return IABHELPER_BAD_RESPONSE;
        }
        for (int i = 0; i < dataList.size(); i++) {
            String purchaseData = dataList.get(i);
            String signature = signatureList.get(i);
            try {
                Purchase purchase = new Purchase(itemType, purchaseData, signature);
                // An unverified purchase is skipped with only a debug log, but a parse error fails
                // the whole query with -1002.
                if (verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                    inv.addPurchase(purchase);
                } else {
                    logDebug("Purchase signature verification FAILED for sku " + purchase.getSku() + ", not adding it.");
                }
            } catch (JSONException e) {
                logError("Failed to parse owned purchase data.");
                return IABHELPER_BAD_RESPONSE;
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** Adds the details of the owned skus of one type and the extra skus; returns the response code. */
    private int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) {
        // Sku list built from the owned purchases of this type plus the extra skus, without
        // duplicates; e.g. owned [a] and extras [a, b] give [a, b].
        ArrayList<String> skuList = new ArrayList<String>();
        for (Purchase purchase : inv.getAllPurchases()) {
            if (itemType.equals(purchase.getItemType())) {
                skuList.add(purchase.getSku());
            }
        }
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // Nothing to look up, so the service is not called and the step succeeds.
        if (skuList.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        query.putStringArrayList(InAppBillingService.ITEM_ID_LIST, skuList);
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        int response = skuDetails.getInt(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        ArrayList<String> details = skuDetails.getStringArrayList(InAppBillingService.DETAILS_LIST);
        // The response code is checked before the detail list is used.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            logDebug("getSkuDetails() failed: " + getResponseDesc(response));
            return response;
        }
        if (details == null) {
            logError("getSkuDetails() returned a bundle with neither an error nor a detail list.");
            return IABHELPER_BAD_RESPONSE;
        }
        for (String json : details) {
            try {
                inv.addSkuDetails(new SkuDetails(itemType, json));
            } catch (JSONException e) {
                logError("Failed to parse sku details.");
                return IABHELPER_BAD_RESPONSE;
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * True only when signature is a valid Base64 SHA1withRSA signature of signedData under the
     * Base64 X.509 RSA public key.
     */
    private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty input fails at once, so nothing verifies without a key.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key is decoded and rebuilt on each call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    private void runInBackground(String operation, Runnable task) {
        // A new thread per operation; at most one runs at a time because of the async flag.
        new Thread(task, TAG + "-" + operation).start();
    }

    /** Listeners of a disposed helper are not called. */
    private void postToMain(final Runnable callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the callback runs on the main thread, so disposal after the worker
                // finished still drops it.
                if (!mDisposed) {
                    callback.run();
                }
            }
        });
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (mAsyncLock) {
            // Only one operation may hold the flag; the caller sees the name of the one running.
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation (" + operation
                        + ") because another async operation (" + mAsyncOperation + ") is in progress.");
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;
            logDebug("Starting async operation: " + operation);
        }
    }

    private void flagEndAsync() {
        // Called from worker threads and, for purchases, from the main thread; a deferred disposal
        // runs under the same lock.
        synchronized (mAsyncLock) {
            logDebug("Ending async operation: " + mAsyncOperation);
            mAsyncOperation = "";
            mAsyncInProgress = false;
            if (mDisposeAfterAsync) {
                dispose();
            }
        }
    }

    /**
     * mRequestCode is kept, but the null listener makes handleActivityResult return false.
     */
    private void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        mService = null;
        mPurchaseListener = null;
        mDisposed = true;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        // Thrown before startSetup succeeds, after a failed setup, and after disposal.
        if (!mSetupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Always logs, whatever mDebugLog is set to.
     */
    private void logError(String msg) {
        Log.e(TAG, "In-app billing error: " + msg);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * info is non-null only on success or on a failed signature check.
         */
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        /**
         * results.get(i) is the outcome for purchases.get(i).
         */
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /** Thrown when an asynchronous operation is started while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
