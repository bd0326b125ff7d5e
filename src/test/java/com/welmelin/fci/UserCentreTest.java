/*
 * Exercises the user-centre web page bridge and the share, me-request and push entry points.
 * Results are read from UnityPlayer.messages, the JavaScript last evaluated in the page's WebView,
 * started intents, toasts, the clipboard and files. newProcess resets shared state before each
 * test. start grants storage and launches. signIn logs in through the login screen and then clears
 * messages, so each check sees only what follows. answer searches messages from the newest back;
 * pageAnswer parses the callback the app last evaluated in the page.
 */
package com.welmelin.fci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.google.firebase.messaging.RemoteMessage;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.firebase.SdkFirebaseMessagingService;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.unity3d.player.UnityPlayer;
import com.welmelin.fci.ujoy.NativeInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User centre and its page bridge, Facebook share, Kakao share, Facebook me request and the push service,
 * driven as the start does: launch, a login on the login screen, Unity calls and
 * the page's sdkCtrl calls.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    Host host = new Host();

    @BeforeClass
    public static void server() {
        // Runs once per class, so bindings made on the server in one test remain for the others.
        GameServerProcess.start(false);
    }

    /**
     * Each test is a new start of the app's process: Robolectric keeps static fields between tests, so the
     * SDK's user singleton (which keeps the first application it sees) and the Facebook sign-in are dropped.
     */
    @Before
    public void newProcess() throws Exception {
        UnityPlayer.messages.clear();
        Field user = UserInformation.class.getDeclaredField("instance");
        user.setAccessible(true);
        user.set(null, null);
        // Clearing the token keeps a Facebook login from an earlier test from counting; the
        // me-request test relies on this to get -2 before signing in.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Starts the game with the storage permission granted. */
    void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.launch();
    }

    /** Starts the game, then logs in. */
    String login(String button) throws Exception {
        start();
        return signIn(button);
    }

    /** Accepts the privacy page and logs in by the login screen's button; returns the userId. */
    String signIn(String button) throws Exception {
        // Calls the bridge method directly and settles after each step. The login must succeed
        // (error 1) before messages are cleared.
        NativeInterface.External_UJOYAutoLogin();
        host.settle();
        host.command("page viewProtocolFinish {}");
        host.settle();
        host.command("tap " + button);
        host.settle();
        JSONObject login = answer("OnLogin");
        assertEquals(1, login.getInt("error"));
        UnityPlayer.messages.clear();
        return login.getString("userId");
    }

    /** The text of the last message Unity got by that method. */
    static JSONObject answer(String method) throws Exception {
        // Scans from the end, so messages sent after the wanted one do not matter. For example,
        // with [OnLogout(...), OnLogin(...)], answer("OnLogout") finds index 0. It throws
        // AssertionError listing all messages if none matches.
        List<String> messages = UnityPlayer.messages;
        for (int i = messages.size() - 1; i >= 0; i--) {
            String prefix = "(Singleton)_NativeInterface." + method + "(";
            if (messages.get(i).startsWith(prefix)) {
                return new JSONObject(messages.get(i).substring(prefix.length(), messages.get(i).length() - 1));
            }
        }
        throw new AssertionError("no " + method + " in " + messages);
    }

    void openUserCentre() throws Exception {
        NativeInterface.External_UJOYPresentUserCenter();
        host.settle();
        assertEquals(WebViewActivity.class, host.top().getClass());
    }

    /** What the app last sent to the user centre's page, as the callback's JSON argument. */
    JSONObject pageAnswer(String callback) throws Exception {
        // Only the last evaluated script is seen, so a later evaluation hides an earlier answer. A
        // script such as javascript:cb({...}) yields the JSON between the parentheses.
        WebView webView = Host.findWebView(host.top().getWindow().getDecorView());
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "javascript:" + callback + "(";
        assertTrue(script, script.startsWith(prefix));
        return new JSONObject(script.substring(prefix.length(), script.length() - 1));
    }

    static String bound(JSONObject answer, String type) throws Exception {
        // Walks data.bind_info for the entry of that type and returns its is_bind string, "0" or
        // "1". It throws if the type is absent.
        for (int i = 0; i < answer.getJSONObject("data").getJSONArray("bind_info").length(); i++) {
            JSONObject info = answer.getJSONObject("data").getJSONArray("bind_info").getJSONObject(i);
            if (info.getString("type").equals(type)) return info.getString("is_bind");
        }
        throw new AssertionError("no " + type + " in " + answer);
    }

    static File picture() throws Exception {
        // Writes fixed PNG bytes into the secure data path as shot.png; each call rewrites the
        // same file. Flag 0 is Base64.DEFAULT.
        File file = new File(com.welmelin.fci.NativeInterface.External_SecureDataPath(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(android.util.Base64.decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0));
        }
        return file;
    }

    @Test
    public void theUserCentreOpensAfterALoginAndAnswersThePageWithTheBindInfo() throws Exception {
        start();
        NativeInterface.External_UJOYPresentUserCenter();
        host.settle();
        // Before a login, the user centre only shows a toast and MainActivity stays on top.
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, host.top().getClass());

        signIn("iv_guest_login");
        openUserCentre();
        WebView page = Host.findWebView(host.top().getWindow().getDecorView());
        // The page's WebView must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        // The answer is read without a settle, so initPageInfo must have evaluated its callback by
        // the time command returns.
        host.command("page initPageInfo {\"callback\":\"cb\"}");
        JSONObject answer = pageAnswer("cb");
        assertEquals("1", answer.getString("result"));
        assertEquals("0", bound(answer, "fb"));
        assertTrue(answer.getJSONObject("data").getString("loginPath").contains("/login/dirLogin?"));
    }

    @Test
    public void bindingFacebookFromThePageBindsOnTheServerAndAnswersThePage() throws Exception {
        // A device of its own: its Facebook stand-in account is bound to no user of the other tests yet.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(System.nanoTime()));
        login("iv_guest_login");
        openUserCentre();
        host.command("page bindAccount {\"type\":\"fb\",\"callback\":\"bound\"}");
        host.settle();
        JSONObject answer = pageAnswer("bound");
        assertEquals("1", answer.getString("result"));
        // Facebook is now bound, while Twitter stays unbound.
        assertEquals("1", bound(answer, "fb"));
        assertEquals("0", bound(answer, "tw"));
    }

    @Test
    public void switchingToGoogleFromThePageTellsUnityTheNewLogin() throws Exception {
        String guest = login("iv_guest_login");
        openUserCentre();
        host.command("page switchAccount {\"type\":\"gp\",\"callback\":\"cb\"}");
        host.settle();
        // Switching to Google tells Unity through OnLogout with type SwitchAccount, the new user
        // type and a userId other than the guest's. The page gets bind info with gp bound.
        JSONObject logout = answer("OnLogout");
        assertEquals(1, logout.getInt("error"));
        assertEquals("SwitchAccount", logout.getString("logoutType"));
        assertEquals("GOOGLE_TYPE", logout.getString("userType"));
        assertNotEquals(guest, logout.getString("userId"));
        assertEquals("1", bound(pageAnswer("cb"), "gp"));
    }

    @Test
    public void thePageCopiesTextOpensTheBrowserClosesAndLogsOut() throws Exception {
        login("iv_guest_login");
        openUserCentre();
        host.command("page copyText {\"content\":\"QQ9FTHQL\"}");
        ClipboardManager clipboard = (ClipboardManager) host.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("QQ9FTHQL", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // peekNextStartedActivity leaves the intent queued; the settle after it lets the host take
        // it.
        host.command("page openBrowser {\"url\":\"https://example.org/help\"}");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/help", browser.getDataString());
        host.settle();
        host.command("page openBrowser {\"url\":\"https://example.org/help\",\"loginDir\":1}");
        String dirLogin = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getDataString();
        assertTrue(dirLogin, dirLogin.contains("/login/dirLogin?") && dirLogin.contains("forward=https%3A%2F%2Fexample.org%2Fhelp"));
        host.settle();
        host.command("page closeWebview {}");
        assertTrue(host.top().isFinishing());
        host.settle();

        openUserCentre();
        Activity userCentre = host.top();
        // Logging out from the page finishes the user centre and sends OnLogout with error 1.
        // Opening the centre again then meets the login toast.
        host.command("page logout {}");
        host.settle();
        assertTrue(userCentre.isFinishing());
        assertEquals(1, answer("OnLogout").getInt("error"));
        NativeInterface.External_UJOYPresentUserCenter();
        host.settle();
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureThePageAsksForWhoseFileIsNotFoundAnswersThePageWithNone() throws Exception {
        login("iv_guest_login");
        openUserCentre();
        WebView page = Host.findWebView(host.top().getWindow().getDecorView());
        List<Uri[]> answers = new ArrayList<>();
        // answers::add stands in for the page's file callback. The tap on text1 picks from what
        // the chooser showed, and the result returns a content URI whose file is not found, so the
        // callback gets null exactly once.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, answers::add, null);
        host.settle();
        host.command("tap text1");
        host.settle();
        shadowOf(host.top()).callOnActivityResult(0, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void bindingTwitterThroughTheSdkReportsTheTwitterFlag() throws Exception {
        login("iv_guest_login");
        final Map<String, String> result = new HashMap<>();
        // Binds through the SDK API directly. The callback copies the data and adds the result
        // code as "code".
        AppDelegater.getRiverSDKApi().sqSDKBindPlatform(host.top(), UserType.TWITTER_TYPE, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                result.putAll(data);
                result.put("code", String.valueOf(code));
            }
        });
        host.settle();
        assertEquals("1", result.get("code"));
        assertEquals("1", result.get("is_tw_bind"));
        assertEquals("0", result.get("is_fb_bind"));
    }

    @Test
    public void aPictureSharedToFacebookEarnsTheRewardAndAMissingOneFails() throws Exception {
        login("iv_fb_login");
        NativeInterface.External_UJOYFacebookShare(picture().getPath(), "ach1", "s1", "r1", "10");
        host.settle();
        JSONObject shared = answer("OnFacebookShare");
        assertEquals(1, shared.getInt("error"));
        // A Facebook share of an existing picture answers error 1 with the reward message; a
        // missing file answers error 0.
        assertEquals("share reward sent", shared.getString("msg"));

        NativeInterface.External_UJOYFacebookShare(picture().getPath() + ".missing", "ach1", "s1", "r1", "10");
        host.settle();
        assertEquals(0, answer("OnFacebookShare").getInt("error"));
    }

    @Test
    public void aShareBeforeALoginIsRefusedAndTheGameHearsIt() throws Exception {
        start();
        NativeInterface.External_UJOYFacebookShare(picture().getPath(), "ach1", "s1", "r1", "10");
        host.settle();
        JSONObject shared = answer("OnFacebookShare");
        // Without a login, the share is refused with error 0 and a hint.
        assertEquals(0, shared.getInt("error"));
        assertEquals("log in to share", shared.getString("msg"));
    }

    @Test
    public void aLargeSquarePictureIsSharedScaledDownAndUnderOneMegabyte() throws Exception {
        login("iv_fb_login");
        File file = new File(com.welmelin.fci.NativeInterface.External_SecureDataPath(), "large.png");
        // Seeded noise compresses poorly, so the 2000 by 2000 PNG is large on disk.
        int[] noise = new java.util.Random(1).ints(2000 * 2000).toArray();
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(noise, 2000, 2000, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        NativeInterface.External_UJOYFacebookShare(file.getPath(), "ach3", "s1", "r1", "10");
        host.settle();
        // After the share, the file on disk has been rewritten at width 1000 and at most 1048576
        // bytes; inJustDecodeBounds reads only the size.
        assertEquals(1, answer("OnFacebookShare").getInt("error"));
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(1000, bounds.outWidth);
        assertTrue(file.length() + " bytes", file.length() <= 1024 * 1024);
    }

    @Test
    public void aPictureSharedToKakaoGoesToKakaoTalkAndEarnsTheReward() throws Exception {
        login("iv_guest_login");
        NativeInterface.External_UJOYKakaoShare(picture().getPath(), "ach2", "s1", "r1", "10");
        // Polls up to 100 times, idling the main looper and sleeping 50 ms each time (about five
        // seconds), until an activity start is queued.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent kakao = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The share goes out as ACTION_SEND to the Kakao Talk package, with text naming the
        // achievement.
        assertEquals(Intent.ACTION_SEND, kakao.getAction());
        assertEquals("com.kakao.talk", kakao.getPackage());
        assertTrue(kakao.getStringExtra(Intent.EXTRA_TEXT).contains("achievement ach2"));
        host.settle();
        JSONObject shared = answer("OnKakaoShare");
        assertEquals(1, shared.getInt("error"));
        assertEquals("share reward sent", shared.getString("msg"));
    }

    @Test
    public void theMeRequestAnswersTheSignedInFacebookAccountsFields() throws Exception {
        login("iv_fb_login");
        NativeInterface.External_UJOYFacebookMeRequest("r1", "token", "{\"fields\":\"id,name\"}");
        host.settle();
        JSONObject me = answer("OnFacebookMeRequest");
        // Here the request id is echoed and error is a string, with "0" meaning success, unlike
        // the share answers.
        assertEquals("r1", me.getString("requestId"));
        assertEquals("0", me.getString("error"));
        assertFalse(me.getString("id").isEmpty());
        assertFalse(me.getString("name").isEmpty());
    }

    @Test
    public void theMeRequestNeedsAFacebookLoginAndParametersAsAJsonObject() throws Exception {
        start();
        NativeInterface.External_UJOYFacebookMeRequest("r0", "token", "{\"fields\":\"id\"}");
        // Before a Facebook login the answer is "-2", and no settle is needed to read it.
        assertEquals("-2", answer("OnFacebookMeRequest").getString("error"));

        signIn("iv_fb_login");
        // Malformed parameters answer "-1" with the request id, and that is the only message sent.
        NativeInterface.External_UJOYFacebookMeRequest("r2", "token", "{\"fields\":");
        host.settle();
        JSONObject bad = answer("OnFacebookMeRequest");
        assertEquals("r2", bad.getString("requestId"));
        assertEquals("-1", bad.getString("error"));
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void thePushServiceIsRegisteredAndTakesATokenAndAMessage() throws Exception {
        start();
        Context app = RuntimeEnvironment.getApplication();
        // The service must be registered in the manifest for the MESSAGING_EVENT action of this
        // package.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(SdkFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        SdkFirebaseMessagingService service = Robolectric.buildService(SdkFirebaseMessagingService.class).create().get();
        service.onNewToken("push-token-1");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("onNewToken:push-token-1")));
        // A message carrying only SEND_ID shows no notification.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("SEND_ID", "7")));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }
}
