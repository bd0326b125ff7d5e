/*
 * Drives in-app purchases and resupply through IAPHelper, with a Host subclass that records each
 * screen it opens and keeps the store's buy intents; what reaches Unity is read from
 * UnityPlayer.messages. The server is started once with gameserver.thirdPayment set beforehand.
 * Each test resets the UserInformation singleton, launches, then clears messages and screens. The
 * store is set back to unpaid after each test. Most tests log in as a guest and then call
 * purchase, which initialises IAP, sends the order JSON and settles.
 */
package com.welmelin.fci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;
import com.lanrato.riversdk.global.purchase.presenter.GlobalPurchasePresenterImpl;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Purchase and resupply, with the purchase chain's branches. The server here has third-party payment
 * open, which the SDK stores at a purchase and heeds from the next one on.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /** The screens the host opened ("BuyActivity 1888": for that request code) and the store's buy intents. */
    final List<String> screens = new ArrayList<>();
    /**
     * Kept so tests can read the developerPayload the SDK put on the store request; the resupply
     * test reuses it as the order id.
     */
    final List<Intent> buyIntents = new ArrayList<>();
    /**
     * Records the simple class name, plus the request code when it is not negative: a BuyActivity
     * opened for 1888 becomes "BuyActivity 1888", one opened with -1 just "WebViewActivity". The
     * entry is added before super.open runs.
     */
    Host host = new Host() {
        @Override
        void open(Intent intent, int requestCode) throws Exception {
            String name = intent.getComponent().getClassName();
            // lastIndexOf returns -1 for a name without a dot, so the whole name is kept.
            name = name.substring(name.lastIndexOf('.') + 1);
            screens.add(name + (requestCode >= 0 ? " " + requestCode : ""));
            if (name.equals("BuyActivity")) buyIntents.add(intent);
            super.open(intent, requestCode);
        }
    };
    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Set before start, so the started server reads it.
        System.setProperty("gameserver.thirdPayment", "open");
        GameServerProcess.start(false);
    }

    /** A fresh install runs in a fresh process: the SDK's user singleton, holding the first app, is made anew. */
    @Before
    public void freshInstall() throws Exception {
        Field user = UserInformation.class.getDeclaredField("instance");
        user.setAccessible(true);
        user.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.launch();
        // Cleared after launch, unlike in LoginTest, so nothing the launch sends or opens counts.
        UnityPlayer.messages.clear();
        screens.clear();
    }

    @After
    public void unpaidStore() {
        // Without this reset, setPaid(true) in the signature test would make the store answer paid
        // in later tests.
        InAppBillingService.setPaid(false);
    }

    void loginAsGuest() throws Exception {
        // Each line is settled before the next. The login's messages and screens are cleared
        // afterwards, so the assertions see only the purchase.
        for (String line : new String[]{"ujoy.NativeInterface.External_UJOYAutoLogin", "page viewProtocolFinish {}", "tap iv_guest_login"}) {
            host.command(line);
            host.settle();
        }
        UnityPlayer.messages.clear();
        screens.clear();
    }

    /**
     * Carries every key the purchase needs; only productId varies. Dropping a key, as with remark
     * further on, makes the SDK drop the purchase without a screen or message.
     */
    static String order(String productId) {
        return "{\"channel\":\"ujoy\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"10\",\"serverId\":\"s1\","
                + "\"productId\":\"" + productId + "\",\"cpOrderId\":\"cp1\",\"remark\":\"x\"}";
    }

    void purchase(String json) throws Exception {
        // IAP_Init runs before every purchase, including the second one in the same test.
        IAPHelper.IAP_Init();
        IAPHelper.IAP_Purchase(json);
        host.settle();
    }

    @Test
    public void aPurchaseGetsAnOrderAndTheStoresUnpaidAnswerReachesUnity() throws Exception {
        loginAsGuest();
        purchase(order("gem_60"));
        // The SDK's purchase screen opens first, then the store's BuyActivity for request code
        // 1888.
        assertEquals("[GooglePlayV3Activity, BuyActivity 1888]", screens.toString());
        assertTrue(buyIntents.get(0).getStringExtra("developerPayload").startsWith("GP"));
        // The unpaid store answers response 1. The same text fills both msg and reason, with
        // status 10000.
        String reason = "Purchase not completed (response: 1:User canceled)";
        assertEquals("[(Singleton)_IAPManager.OnPurchaseFailed({\"msg\":\"" + reason + "\",\"ujoyStatusCode\":\"10000\",\"reason\":\""
                + reason + "\"})]", UnityPlayer.messages.toString());
        assertFalse(host.top() instanceof GooglePlayV3Activity);
    }

    @Test
    public void withThirdPaymentOpenTheNextPurchaseShowsThePaymentPageAndItsGooglePlayWay() throws Exception {
        loginAsGuest();
        purchase(order("gem_60"));
        screens.clear();
        UnityPlayer.messages.clear();
        Thread.sleep(1000); // the SDK drops a purchase within a second of the last as a fast repeat
        purchase(order("gem_60"));
        // The first purchase stored the open third-party flag, so the second one opens
        // WebViewActivity on the store page instead of going to Google Play.
        assertEquals("[WebViewActivity]", screens.toString());
        assertTrue(Host.findWebView(host.top().getWindow().getDecorView()).getUrl().contains("/platform/store.html?"));

        // Choosing googlePay on the page continues to the store; screens still holds
        // WebViewActivity from before.
        host.command("page startPayPage {\"way\":\"googlePay\"}");
        host.settle();
        assertEquals("[WebViewActivity, GooglePlayV3Activity, BuyActivity 1888]", screens.toString());
        String reason = "Purchase not completed (response: 1:User canceled)";
        // Two failures arrive in order: first the store's cancel, then status 10007 for the closed
        // payment page.
        assertEquals("[(Singleton)_IAPManager.OnPurchaseFailed({\"msg\":\"" + reason + "\",\"ujoyStatusCode\":\"10000\",\"reason\":\""
                + reason + "\"}), (Singleton)_IAPManager.OnPurchaseFailed({\"msg\":\"The payment page was closed.\","
                + "\"ujoyStatusCode\":\"10007\",\"reason\":\"The payment page was closed.\"})]", UnityPlayer.messages.toString());
    }

    @Test
    public void aPurchaseNeedsALoginAndEveryKeyOfItsJson() throws Exception {
        // No login after the singleton reset: the purchase ends with a toast, and neither a screen
        // nor a message.
        purchase(order("gem_60"));
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", screens.toString());
        assertEquals("[]", UnityPlayer.messages.toString());
        loginAsGuest();
        purchase(order("gem_60").replace(",\"remark\":\"x\"", ""));
        assertEquals("[]", screens.toString());
        assertEquals("[]", UnityPlayer.messages.toString());
    }

    @Test
    public void aPaidAnswerIsStoppedByTheSignatureCheck() throws Exception {
        loginAsGuest();
        // With the store answering paid, the signature check rejects the answer with -1003,
        // reported to Unity with status 10005.
        InAppBillingService.setPaid(true);
        purchase(order("gem_300"));
        String reason = "[-1003]:Signature verification failed for sku gem_300 (response: -1003:Purchase signature verification failed)";
        assertEquals("[(Singleton)_IAPManager.OnPurchaseFailed({\"msg\":\"" + reason + "\",\"ujoyStatusCode\":\"10005\",\"reason\":\""
                + reason + "\"})]", UnityPlayer.messages.toString());
    }

    @Test
    public void anOrderTheServerRefusesEndsThePurchaseBeforeTheStore() throws Exception {
        loginAsGuest();
        UserInformation.getInstance().setUserId("404"); // an account the server does not know
        purchase(order("gem_60"));
        // The purchase screen opens but the store does not: the server refused the order, and its
        // message comes through with status 0.
        assertEquals("[GooglePlayV3Activity]", screens.toString());
        assertEquals("[(Singleton)_IAPManager.OnPurchaseFailed({\"msg\":\"unknown user\",\"ujoyStatusCode\":\"0\",\"reason\":\"unknown user\"})]",
                UnityPlayer.messages.toString());
    }

    @Test
    public void backOnThePurchaseScreenCancelsThePurchase() throws Exception {
        loginAsGuest();
        IAPHelper.IAP_Init();
        IAPHelper.IAP_Purchase(order("gem_60"));
        // The player backs out as soon as the purchase screen is made, while its chain waits on the store and the server.
        ActivityController<GooglePlayV3Activity> screen = Robolectric.buildActivity(GooglePlayV3Activity.class,
                shadowOf(app).getNextStartedActivity()).create();
        screen.get().onBackPressed();
        host.stack.push(new Host.Entry(screen.start().resume().visible(), -1));
        host.settle();
        assertEquals("[]", screens.toString());
        // Cancellation is reported with status -1.
        assertEquals("[(Singleton)_IAPManager.OnPurchaseFailed({\"msg\":\"Cancelled by the user.\",\"ujoyStatusCode\":\"-1\","
                + "\"reason\":\"Cancelled by the user.\"})]", UnityPlayer.messages.toString());
    }

    @Test
    public void aStoredDeliveryIsOfferedAfterTheServerReportAndPostedToTheServer() throws Exception {
        loginAsGuest();
        purchase(order("gem_60"));
        // The order id from this purchase ties the stored delivery below to a real order on the
        // server.
        String orderId = buyIntents.get(0).getStringExtra("developerPayload");

        // The delivery of that order, left unfinished and stored as a file the way NewResupplyAction stores it.
        StorePurchaseData paid = new StorePurchaseData(PurchasePlatformInfo.Platform.GOOGLEPLAY);
        paid.setProductId("gem_60");
        paid.setDeveloperPayload(orderId);
        // The origin data JSON carries the same product and payload as the fields set above.
        paid.setOriginPurchaseData("{\"productId\":\"gem_60\",\"developerPayload\":\"" + orderId + "\"}");
        paid.setSignature("c2lnbmF0dXJl");
        // getDeliverParams builds the delivery request, including its url; the url is removed from
        // the map and passed separately, and "earlier" is the file name checked below.
        Map<String, String> params = new GlobalPurchasePresenterImpl().getDeliverParams(app, paid);
        ResupplyManager.getInstance().writePurchaseInfoInFile(app, new ResupplyPurchaseInfo(params.remove("url"), "earlier", params));
        File stored = new File(FileUtil.getCacheDirectory(app, PurchaseFileUtils.FILE_PATH), "earlier");
        // Polls every 20 ms and stops once the file exists or after 100 tries, roughly two
        // seconds.
        for (int i = 0; i < 100 && !stored.exists(); i++) Thread.sleep(20);

        // A second Host launched here picks the stored file up the way a later start of the app
        // would.
        Host later = new Host();
        later.launch();
        Thread.sleep(500); // the stored files are queued on an SDK thread
        // Reporting the role is what brings up the offer to deliver.
        com.welmelin.fci.ujoy.NativeInterface.External_UJOYReportServerCode("s1", "r1", "Hero", "10", "0", "S1");
        later.settle();
        assertEquals("Some purchased items have not been delivered yet. Tap Confirm to receive them now.",
                ((TextView) later.find("tv_content")).getText().toString());
        ShadowLog.clear();
        // Confirming posts the stored delivery. On success the file is deleted and the callback's
        // log line carries "delivered".
        later.command("tap tv_confirm");
        later.settle();
        assertFalse(stored.exists());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("google_play/callback] onSuccess")
                && log.msg.contains("\"msg\":\"delivered\"")));
    }
}
