/*
 * Drives the SDK's login flow through a Host that takes command lines ("tap", "type", "page",
 * "back" and bridge call names), and checks the outcome through UnityPlayer.messages, the top
 * activity or dialog, toasts and the SDK's saved-account store. A game server process is started
 * once for the class. Before each test, the UserInformation singleton is cleared by reflection and
 * the host is launched. Helpers run lines one by one with a settle after each, reach the login
 * screen through the privacy dialog, register accounts and wait out the welcome banner before the
 * next step.
 */
package com.welmelin.fci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.view.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Auto login with the privacy page, the login and register screens, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Bridge call names sent as host command lines; run mixes them freely with tap, type and page
     * lines.
     */
    static final String AUTO_LOGIN = "ujoy.NativeInterface.External_UJOYAutoLogin";
    static final String LOGOUT = "ujoy.NativeInterface.External_UJOYLogout";
    /**
     * JUnit builds a new LoginTest for each test, so each test gets its own Host. Statics such as
     * UnityPlayer.messages and the SDK singletons carry over between tests and are reset in
     * freshInstall.
     */
    Host host = new Host();

    @BeforeClass
    public static void server() {
        // Runs once per class, so every test talks to the same server and accounts registered
        // earlier stay there; unique keeps the names from colliding.
        GameServerProcess.start(false);
    }

    /** A fresh install runs in a fresh process: the SDK's user singleton, holding the first app, is made anew. */
    @Before
    public void freshInstall() throws Exception {
        // Cleared before the launch, so anything the launch sends stays in the list; the test that
        // asserts an empty list also relies on the launch sending nothing to Unity.
        UnityPlayer.messages.clear();
        // setAccessible lets the write go through even if the field is not public; nulling it is
        // what stops the earlier test's user object being reused.
        Field user = UserInformation.class.getDeclaredField("instance");
        user.setAccessible(true);
        user.set(null, null);
        // Granted before launch, so the SDK's start already sees external storage as writable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.launch();
    }

    /**
     * Each line goes to host.command followed by host.settle, so the next line acts on whatever
     * screen the previous one left. Tests that need two actions without a settle between them call
     * host.command directly.
     */
    void run(String... lines) throws Exception {
        for (String line : lines) {
            host.command(line);
            host.settle();
        }
    }

    /** The first auto login: the privacy page, accepted, leads to the login screen. */
    void openLoginScreen() throws Exception {
        // The auto login raises the privacy dialog, the tap accepts it, and the page line delivers
        // viewProtocolFinish with an empty JSON object; only after all three is SDKLoginActivity
        // expected on top.
        run(AUTO_LOGIN, "tap btn_accept", "page viewProtocolFinish {}");
        assertEquals(SDKLoginActivity.class, host.top().getClass());
    }

    /**
     * Appends System.nanoTime in base 36, for example 35 gives "z" and 36 gives "10", so each run
     * registers a name the shared server has not seen.
     */
    static String unique(String name) {
        return name + Long.toString(System.nanoTime(), 36);
    }

    /**
     * btn_register is tapped twice, once before the fields are filled and once after; empty or
     * mismatched values are passed as given so the hint test can reuse it.
     */
    void register(String name, String pwd, String confirmation) throws Exception {
        run("tap btn_register", "type et_account " + name, "type et_password " + pwd,
                "type et_confirm_password " + confirmation, "tap btn_register");
    }

    /** The welcome banner stays three seconds, then slides away and the login screen closes. */
    void waitForWelcome() throws Exception {
        // The 3300 ms real sleep covers the three-second stay with a margin; the two passTime
        // calls then advance the host's clock for the slide-out and the close of the login screen,
        // and settle runs what they queued.
        assertTrue(Host.topDialog() instanceof WelcomeDialog);
        Thread.sleep(3300);
        host.passTime(1);
        host.passTime(1);
        host.settle();
    }

    /**
     * Reads only the newest message and fails unless it calls that method, so a later unrelated
     * message breaks it; an empty list throws. The JSON is everything after the prefix except the
     * last character, e.g. (Singleton)_NativeInterface.OnLogin({"error":1}) yields {"error":1}.
     */
    static JSONObject last(String method) throws Exception {
        String message = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        String prefix = "(Singleton)_NativeInterface." + method + "(";
        assertTrue(message, message.startsWith(prefix));
        return new JSONObject(message.substring(prefix.length(), message.length() - 1));
    }

    /**
     * Casts the found view to TextView, so an id naming another kind of view throws
     * ClassCastException.
     */
    String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** The texts of the popup on top. */
    static String texts() {
        // Host.texts fills the list from the popup's content view, and List.toString gives the
        // form the tests compare, such as [tvAccount=x, ivDelete=Delete].
        List<String> texts = new ArrayList<>();
        Host.texts(Host.topPopup().getContentView(), texts);
        return texts.toString();
    }

    @Test
    public void autoLoginAsksForPrivacyOnceThenLogsInStraight() throws Exception {
        run(AUTO_LOGIN);
        // On a fresh install the first auto login shows the privacy dialog instead of logging in.
        assertTrue(Host.topDialog() instanceof GlobalWebPrivacyDialog);
        run("tap btn_accept", "page viewProtocolFinish {}");
        String name = unique("j9");
        // Registering logs the new account in at once; the tests read error 1 as success.
        register(name, "pw9", "pw9");
        JSONObject login = last("OnLogin");
        assertEquals(1, login.getInt("error"));
        // getString throws JSONException for a missing key, so each key must be present as well as
        // non-empty.
        for (String key : new String[]{"userId", "uid", "sign", "timeStamp"}) {
            assertTrue(key, login.getString(key).length() > 0);
        }
        assertEquals("android", login.getString("device"));
        assertEquals("dbcv", login.getString("gameCode"));
        assertEquals("Welcome back, " + name, text("tv_welcome"));
        waitForWelcome();
        assertEquals(MainActivity.class, host.top().getClass());

        // The second auto login must skip both the privacy page and the login screen and return
        // the same userId; this shows that the acceptance and the account persisted within the
        // install.
        UnityPlayer.messages.clear();
        run(AUTO_LOGIN);
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals(login.getString("userId"), last("OnLogin").getString("userId"));
        assertEquals("Welcome back, " + name, text("tv_welcome"));
    }

    @Test
    public void decliningThePrivacyPageSendsNothingAndTheNextAutoLoginAsksAgain() throws Exception {
        // Declining sends nothing at all to Unity, and the acceptance is not recorded, so the next
        // auto login shows the dialog again.
        run(AUTO_LOGIN, "tap btn_decline");
        assertNull(Host.topDialog());
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals(0, UnityPlayer.messages.size());
        run(AUTO_LOGIN);
        assertTrue(Host.topDialog() instanceof GlobalWebPrivacyDialog);
    }

    @Test
    public void theLoginScreenLogsInWithTheSavedAccount() throws Exception {
        openLoginScreen();
        String name = unique("j10");
        register(name, "pw10", "pw10");
        waitForWelcome();
        // Privacy is already accepted, so auto login after logout goes straight to the login
        // screen with the last account prefilled.
        run(LOGOUT, AUTO_LOGIN);
        assertEquals(name, text("et_account"));
        UnityPlayer.messages.clear();
        run("tap btn_login");
        assertEquals(1, last("OnLogin").getInt("error"));
        assertEquals("NORMAL_TYPE", last("OnLogin").getString("userType"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndLogsNobodyIn() throws Exception {
        openLoginScreen();
        register(unique("pw"), "right", "right");
        waitForWelcome();
        run(LOGOUT, AUTO_LOGIN);
        UnityPlayer.messages.clear();
        // Only the password is overwritten; the account name is still the prefilled one.
        run("type et_password wrong", "tap btn_login");
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        // The server's message is shown as a toast, no OnLogin is sent, and the login screen stays
        // open.
        assertEquals(0, UnityPlayer.messages.size());
        assertEquals(SDKLoginActivity.class, host.top().getClass());
    }

    @Test
    public void emptyFieldsAndAMismatchedConfirmationOnlyShowTheirHints() throws Exception {
        openLoginScreen();
        // The checks run in order: account before password, password before confirmation, so each
        // call shows exactly one hint.
        run("tap btn_login");
        assertEquals("Please enter your account.", ShadowToast.getTextOfLatestToast());
        run("type et_account someone", "tap btn_login");
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        register("", "a", "a");
        assertEquals("Please enter your account.", ShadowToast.getTextOfLatestToast());
        register("someone", "", "");
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        register("someone", "one", "two");
        assertEquals("The two passwords do not match.", ShadowToast.getTextOfLatestToast());
        // None of these attempts reached Unity.
        assertEquals(0, UnityPlayer.messages.size());
    }

    @Test
    public void guestAndFacebookLoginReachTheGame() throws Exception {
        openLoginScreen();
        run("tap iv_guest_login");
        assertEquals("ANYNOMOUS_TYPE", last("OnLogin").getString("userType"));
        waitForWelcome();
        run(LOGOUT, AUTO_LOGIN, "tap iv_fb_login");
        JSONObject login = last("OnLogin");
        assertEquals(1, login.getInt("error"));
        assertEquals("FACEBOOK_TYPE", login.getString("userType"));
    }

    @Test
    public void backingOutOfTheLoginScreenWhileTheGuestLoginIsSentLeavesNoDialogOverTheGame() throws Exception {
        openLoginScreen();
        // With no settle between the tap and back, the back press lands while the guest login
        // request is still outstanding; settle then lets both finish.
        host.command("tap iv_guest_login");
        host.command("back");
        host.settle();
        assertEquals(MainActivity.class, host.top().getClass());
        assertNull(Host.topDialog());
    }

    @Test
    public void theSavedAccountsListShowsTheAccountsAndDeletesOne() throws Exception {
        openLoginScreen();
        String first = unique("a");
        String second = unique("b");
        register(first, "p1", "p1");
        waitForWelcome();
        run(LOGOUT, AUTO_LOGIN);
        register(second, "p2", "p2");
        waitForWelcome();
        run(LOGOUT, AUTO_LOGIN, "tap iv_more_account");
        // The list shows the most recently used account first: second, registered later, is above
        // first.
        assertEquals("[tvAccount=" + second + ", ivDelete=Delete, tvAccount=" + first + ", ivDelete=Delete]", texts());
        // The tap hits the top row, which removes second.
        run("tap ivDelete");
        assertEquals("[tvAccount=" + first + ", ivDelete=Delete]", texts());
        // Choosing the remaining row closes the popup and fills both fields. With one account
        // left, the more-accounts button is gone from the view tree.
        run("tap tvAccount");
        assertNull(Host.topPopup());
        assertEquals(first, text("et_account"));
        assertEquals("p1", text("et_password"));
        assertNull(Host.findByName(host.top().getWindow().getDecorView(), "iv_more_account"));
    }

    @Test
    public void savedAccountsKeepAHyphenAndDeletingOneKeepsTheAccountItBegins() throws Exception {
        openLoginScreen();
        String name = unique("c");
        // name-2 is saved first, so the later name is a prefix of it; deleting name must leave
        // name-2 and its password intact in the store.
        register(name + "-2", "p-2", "p-2");
        waitForWelcome();
        run(LOGOUT, AUTO_LOGIN);
        register(name, "p1", "p1");
        waitForWelcome();
        run(LOGOUT, AUTO_LOGIN, "tap iv_more_account");
        assertEquals("[tvAccount=" + name + ", ivDelete=Delete, tvAccount=" + name + "-2, ivDelete=Delete]", texts());
        run("tap ivDelete");
        List<UserInfo> saved = GlobalLoginDao.getInstance().getAllAccountInfo(RuntimeEnvironment.getApplication());
        assertEquals(1, saved.size());
        assertEquals(name + "-2", saved.get(0).getUsername());
        assertEquals("p-2", saved.get(0).getPwd());
    }

    @Test
    public void tappingLogInTwiceLeavesNoProgressDialogBehind() throws Exception {
        openLoginScreen();
        // The account does not exist. The first tap is not settled, so the second tap is sent
        // while the first request may still be pending; afterwards no SDKProgressDialog may still
        // be showing.
        run("type et_account " + unique("nobody"), "type et_password pw");
        host.command("tap btn_login");
        run("tap btn_login");
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SDKProgressDialog && d.isShowing()));
    }

    @Test
    public void logoutAfterALoginAnswersTheGameAndTheNextAutoLoginAsksAgain() throws Exception {
        openLoginScreen();
        run("tap iv_guest_login");
        waitForWelcome();
        run(LOGOUT);
        // After a real login, logout answers error 1. The next auto login opens the login screen
        // rather than logging in again.
        assertEquals(1, last("OnLogout").getInt("error"));
        run(AUTO_LOGIN);
        assertEquals(SDKLoginActivity.class, host.top().getClass());
    }

    @Test
    public void logoutWithoutALoginAnswersErrorZeroWithTheHint() throws Exception {
        // freshInstall cleared the user singleton, so no one is logged in here.
        run(LOGOUT);
        JSONObject answer = last("OnLogout");
        assertEquals(0, answer.getInt("error"));
        assertEquals("Please log in first.", answer.getString("msg"));
    }
}
