package com.welmelin.fci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import iap.iapbase.IAPBase;

/** The app layer's jobs: start, device queries, album, local notifications, IAP routing. */
@RunWith(RobolectricTestRunner.class)
public class AppLayerTest {
    /**
     * JUnit builds a new test instance for each test method, so each test starts with a fresh Host
     * whose back stack is empty.
     */
    Host host = new Host();

    @BeforeClass
    public static void server() {
        // The server is started once for the whole class; start returns at once when something
        // already answers on its port.
        GameServerProcess.start(false);
    }

    @Before
    public void clearMessages() {
        // messages is static, so without this a test's toString assertion would also see the
        // messages of earlier tests.
        UnityPlayer.messages.clear();
    }

    /** Starts the game with the storage permission already granted: SplashActivity goes straight on. */
    void startGame() throws Exception {
        // The permission is granted before launch, so SplashActivity shows no explanation dialog
        // and no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.launch();
    }

    @Test
    public void firstLaunchExplainsThePermissionAndStartsTheGameAfterTheAnswer() throws Exception {
        // Without the permission, launch stops at the explanation dialog, and button1 is its
        // positive button.
        host.launch();
        assertEquals("Storage permission", ((TextView) host.find("alertTitle")).getText().toString());
        host.command("tap button1");
        host.settle();
        assertEquals(SplashActivity.class, host.top().getClass());
        // A plain deny leaves the rationale flag set, so the app is expected to explain a second
        // time.
        host.command("deny");
        host.settle();
        assertEquals("Permission denied", ((TextView) host.find("alertTitle")).getText().toString());
        host.command("tap button1");
        host.settle();
        // "deny never" clears the rationale flag, and after that answer the app is expected to go
        // on to MainActivity anyway.
        host.command("deny never");
        host.settle();
        assertEquals(MainActivity.class, host.top().getClass());

        // A second Host runs in the same application, so the denied permission and the cleared
        // rationale flag carry over: the app must go straight to MainActivity and show no dialog.
        Host later = new Host();
        later.launch();
        assertEquals(MainActivity.class, later.top().getClass());
        assertEquals(null, Host.topDialog());
    }

    @Test
    public void anInterruptedPermissionRequestCountsAsADenial() throws Exception {
        host.launch();
        host.command("tap button1");
        host.settle();
        Activity splash = host.top();
        // A permission result with empty name and result arrays stands for a request the user left
        // without answering; the app must handle it as a denial and move on.
        shadowOf(splash).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(splash).getLastRequestedPermission().requestCode, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[0])
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[0]));
        host.settle();
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void deviceQueriesAnswerFromTheRunningActivity() throws Exception {
        startGame();
        assertEquals("2.0.4.71457", NativeInterface.External_GetAppVersion());
        File file = new File(NativeInterface.External_SecureDataPath(), "save.dat");
        new FileOutputStream(file).close();
        // The file exists, a missing sibling does not, and the parent directory must not count as
        // an asset.
        assertTrue(NativeInterface.External_DoesAssetExist(file.getPath()));
        assertFalse(NativeInterface.External_DoesAssetExist(file.getPath() + ".missing"));
        assertFalse(NativeInterface.External_DoesAssetExist(file.getParent()));
    }

    @Test
    public void savingAPictureToTheAlbumBroadcastsTheOutcome() throws Exception {
        startGame();
        File picture = new File(NativeInterface.External_SecureDataPath(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The public Pictures directory is made to exist first; the assertions below expect
        // exactly one file in it after the two saves.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        NativeInterface.External_SaveToAlbum(picture.getPath(), "saved", "failed");
        // An empty path must produce the failure event; the two events are expected in call order,
        // success first.
        NativeInterface.External_SaveToAlbum("", "saved", "failed");
        assertEquals("[(Singleton)_NativeInterface.BroadcastEvent(saved), (Singleton)_NativeInterface.BroadcastEvent(failed)]",
                UnityPlayer.messages.toString());
        File[] album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, album.length);
        assertTrue(album[0].getName().endsWith("shot.png"));
    }

    @Test
    public void aLocalNotificationIsPostedWhenDueAndClearingCancelsIt() throws Exception {
        startGame();
        // Alarms are due 60 s after the wall clock. Id 4 is cleared before any time passes, so
        // only the alarm for id 3 stays scheduled.
        long due = System.currentTimeMillis() + 60_000;
        NativeInterface.External_AddLocalNotification("{\"id\":3,\"title\":\"Energy\",\"message\":\"full\",\"fireDate\":" + due + "}");
        NativeInterface.External_AddLocalNotification("{\"id\":4,\"title\":\"Chest\",\"message\":\"open\",\"fireDate\":" + due + "}");
        NativeInterface.External_ClearNotification(4);
        AlarmManager alarms = (AlarmManager) host.top().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // After 30 s the host clock is 30 000 ms ahead, short of the 60 000 ms needed, so nothing
        // is posted; 40 s more makes it 70 000 ms and the alarm for id 3 fires.
        host.passTime(30);
        NotificationManager notifications = (NotificationManager) host.top().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        host.passTime(40);
        Notification posted = shadowOf(notifications).getNotification(3);
        assertEquals("Energy", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("full", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // No time passes after this call, so id 5 stays a scheduled alarm; clearing everything
        // must remove it and also the notification already shown for id 3.
        NativeInterface.External_AddLocalNotification("{\"id\":5,\"title\":\"t\",\"message\":\"m\",\"fireDate\":" + due + "}");
        NativeInterface.External_ClearLocalNotifications();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void addingANotificationAgainShowsItsNewText() throws Exception {
        startGame();
        long due = System.currentTimeMillis() + 60_000;
        NativeInterface.External_AddLocalNotification("{\"id\":6,\"title\":\"Energy\",\"message\":\"half\",\"fireDate\":" + due + "}");
        // Adding the same id a second time must replace the first entry, so the notification shown
        // after 70 s carries the second message.
        NativeInterface.External_AddLocalNotification("{\"id\":6,\"title\":\"Energy\",\"message\":\"full\",\"fireDate\":" + due + "}");
        host.passTime(70);
        NotificationManager notifications = (NotificationManager) host.top().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("full", shadowOf(notifications).getNotification(6).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aPurchaseForAChannelNobodyRegisteredFails() throws Exception {
        startGame();
        IAPHelper.IAP_Init();
        // No IAP handler was registered for the channel "nobody", so the purchase must fail at
        // once, leave MainActivity on top and keep it as IAPBase's current activity.
        IAPHelper.IAP_Purchase("{\"channel\":\"nobody\",\"productId\":\"gem_60\"}");
        assertEquals("[(Singleton)_IAPManager.OnPurchaseFailed()]", UnityPlayer.messages.toString());
        assertEquals(MainActivity.class, host.top().getClass());
        assertTrue(IAPBase.Instance().CurrentActivity() instanceof MainActivity);
    }
}
