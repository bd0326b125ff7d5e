/*
 * Handles Firebase Cloud Messaging callbacks by logging each new registration token and passing
 * received messages to the base service without further handling. A private helper builds and
 * posts a notification. Tapping it starts an activity through an intent that carries the message
 * data as string extras and an optional action. The notification channel id comes from a string
 * resource that is looked up by name, and a channel with that id is created on Android 8.0 and
 * later before the notification is posted.
 */
package com.lanrato.riversdk.core.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class SdkFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = SdkFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is only logged here; nothing in this class stores or uploads it.
        LogHelper.d(TAG, "onNewToken:" + token);


    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(Context context,String title,String messageBody, String action, Map<String,String> data) {
        Intent intent = new Intent();
        // When the action is empty, no action or category is set, so the intent carries only its
        // flags and extras.
        if (!TextUtils.isEmpty(action)){
            intent.setAction(action);
            // Adds the default category so the intent can match activity filters that declare it.
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        // Each data entry becomes a string extra under the same key, so data must not be null.
        for (String key : data.keySet()) {
            bundle.putString(key,data.get(key));
        }
        intent.putExtras(bundle);
        // With FLAG_ONE_SHOT, the pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        // The channel id is resolved from a string resource found by name at run time, not from a
        // compiled constant.
        String channelId = context.getString(ResourceUtils.getStringId(context,"r1_firbase_default_notification_channel_id"));
        int icon = PackageUtil.getIconResID(context);
        LogHelper.d(TAG, "icon:" + icon);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the one shown before it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
