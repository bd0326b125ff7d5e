/*
 * Checks what the SDK does at launch, and the Unity bridge calls that need only the launch,
 * against a game server started once with a version property. Results are read from the
 * Robolectric log, the top dialog or activity, started intents, UnityPlayer.messages, the recorded
 * AppsFlyer events, the server's log file and files in app storage. Each test launches for itself,
 * so the link test can start through SplashActivity instead. waitFor repeats settle until a
 * condition holds, because server answers and uploads arrive on other threads.
 */
package com.welmelin.fci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.model.UserInformation;
import com.unity3d.player.UnityPlayer;
import com.welmelin.fci.ujoy.NativeInterface;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * SDK init at start and the Unity calls that need only init: role report, AppsFlyer events, language,
 * cloud upload, inbound links. The server here knows of a newer version, 71458.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    Host host = new Host();

    @BeforeClass
    public static void server() {
        // Set before start, so the server reads it.
        System.setProperty("gameserver.version", "71458");
        GameServerProcess.start(false);
    }

    @Before
    public void grantStorage() {
        // Only messages are cleared here; the user singleton is not reset in this class.
        UnityPlayer.messages.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Plays the device until the condition holds (server answers and uploads come back on other threads). */
    void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 40 settles, and none if the condition already holds. The final assert checks once
        // more and fails without a message if it is still false.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean logged(String text) {
        // Log items without a message are skipped; any substring match counts.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg != null && item.msg.contains(text));
    }

    @Test
    public void initReportsTheInstallAndOffersTheNewerVersion() throws Exception {
        host.launch();
        // The whole init log line is matched as one string, so a change in spacing fails it.
        assertTrue(logged("----------sqSDKInit-------------com.ujoy.dbcv  :121  :1 :global :android"));
        assertNotNull(AppDelegater.getQCloudSDKApi());
        // Both the install record and the update dialog must appear before the title is read.
        waitFor(() -> logged("install recorded") && Host.topDialog() != null);
        assertEquals("New version available", ((TextView) host.find("alertTitle")).getText().toString());

        // button1 is the positive button of an Android alert dialog; it must start a view of the
        // app's Play Store page.
        host.command("tap button1");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ujoy.dbcv", store.getDataString());
    }

    @Test
    public void theInstalledNewestVersionGetsNoUpdateDialog() throws Exception {
        // Sets the installed versionCode to the server's, so the status answer carries UPDATE 0
        // and no dialog is shown.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.ujoy.dbcv").versionCode = 71458;
        host.launch();
        waitFor(() -> logged("getGameVersionUpdateStatus callbackSuccess"));
        assertTrue(logged("\"UPDATE\":0"));
        assertNull(Host.topDialog());
    }

    @Test
    public void reportingTheServerSendsTheRoleToAddServer() throws Exception {
        host.launch();
        // The path is relative to the working directory. Counting lines first means only lines
        // written after the call are searched.
        Path serverLog = Paths.get("target/server/server.log");
        long before = Files.readAllLines(serverLog).size();
        NativeInterface.External_UJOYReportServerCode("s7", "r42", "Hero", "12", "3", "Seven");
        // No one is logged in: the server knows no user, and the SDK only logs its answer.
        waitFor(() -> logged("sqSDKReportServerCode onFailure"));
        assertTrue(Files.readAllLines(serverLog).stream().skip(before).anyMatch(line ->
                line.contains("add_server") && line.contains("gameServerId=s7 roleId=r42 roleName=Hero")));
        // The failed report sends nothing to Unity.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void levelAndEventReachAppsFlyerWithTheirValues() throws Exception {
        host.launch();
        // The recorded events live on the AppsFlyerLib singleton and outlast earlier tests, so
        // they are cleared after the launch.
        AppsFlyerLib.getInstance().events.clear();
        NativeInterface.External_UJOYReportLevel(12);
        NativeInterface.External_UJOYTrackEvent("stage", "{\"stage\":\"3\"}");
        // The level goes out as af_level_achieved with an af_level value. The event's JSON object
        // becomes its value map, in call order.
        assertEquals(Arrays.asList("af_level_achieved {af_level=12}", "stage {stage=3}"), AppsFlyerLib.getInstance().events);
    }

    @Test
    public void anEventWithBadJsonSendsNothing() throws Exception {
        host.launch();
        AppsFlyerLib.getInstance().events.clear();
        // "{stage" is not valid JSON, so no event is recorded.
        NativeInterface.External_UJOYTrackEvent("stage", "{stage");
        assertTrue(AppsFlyerLib.getInstance().events.isEmpty());
    }

    @Test
    public void settingTheLanguageStoresTheLocale() throws Exception {
        host.launch();
        // Code 3 must set the app locale to Traditional Chinese on the top activity and the
        // language to zh-TW.
        NativeInterface.External_UJOYSetLanguage(3);
        assertEquals(3, UserInformation.getInstance().getAppLocale());
        assertEquals(Locale.TRADITIONAL_CHINESE, host.top().getResources().getConfiguration().locale);
        assertEquals("zh-TW", UserInformation.getInstance().getAppLanguage());
    }

    @Test
    public void anUploadAnswersWithThePathAndAMissingFileWithNothing() throws Exception {
        host.launch();
        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "log.txt");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("crash".getBytes());
        }
        NativeInterface.External_QCloudUpload("logs", "day1/log.txt", log.getPath());
        // Uploading a path that does not exist answers OnUpload with an empty argument.
        NativeInterface.External_QCloudUpload("logs", "day1/gone.txt", log.getPath() + ".missing");
        // The two answers come from other threads in no fixed order, hence contains rather than
        // position.
        waitFor(() -> UnityPlayer.messages.size() == 2);
        assertTrue(UnityPlayer.messages.contains("(Singleton)_NativeInterface.OnUpload(" + log.getPath() + ")"));
        assertTrue(UnityPlayer.messages.contains("(Singleton)_NativeInterface.OnUpload()"));
        // The uploaded file lands under filesDir/qcloud-bucket/<bucket>/<key>, and nothing is
        // written for the missing one.
        File bucket = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qcloud-bucket/logs/day1");
        assertEquals("crash", new String(Files.readAllBytes(new File(bucket, "log.txt").toPath())));
        assertFalse(new File(bucket, "gone.txt").exists());
    }

    @Test
    public void anOpenedAppLinkIsKept() throws Exception {
        // The link comes as al_applink_data with a target_url and is opened at SplashActivity with
        // code -1, without a prior launch.
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://dbcv.example/invite?code=7");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dbcv.example/invite?code=7"))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("al_applink_data", appLink);
        host.open(link, -1);
        host.settle();
        // The splash hands over to MainActivity. The target URL is stored with the deep-link flag
        // set to 1.
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals("https://dbcv.example/invite?code=7", UserInformation.getInstance().getDeepLinkURL());
        assertEquals(1, UserInformation.getInstance().getDeeplinkFlag());
    }
}
