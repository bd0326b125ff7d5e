/*
 * Turns an alarm broadcast from NotificationHelper into a shown notification, using its title,
 * msg, number and id extras, then removes that id from the stored list of pending notifications.
 */
package com.welmelin.fci.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.welmelin.fci.MainActivity;

import org.json.JSONException;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) return;
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent mainActivityIntent = new Intent(context.getApplicationContext(), MainActivity.class);
			// The icon is looked up by name at run time; getIdentifier returns 0 if no drawable
			// named app_icon exists.
			int iconId = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
			Notification.Builder builder = new Notification.Builder(context);
			builder.setContentTitle(intent.getStringExtra("title"));
			builder.setContentText(intent.getStringExtra("msg"));
			builder.setAutoCancel(true);
			builder.setSmallIcon(iconId);
			// 应用图标右上角的数字
			builder.setNumber(intent.getIntExtra("number", 1));
			// With these flags, a tap brings an existing MainActivity to the top instead of
			// stacking a new one.
			mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			builder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
			// The alarm id doubles as the notification id, so a later notification with the same
			// id replaces this one.
			notificationManager.notify(intent.getIntExtra("id", 0), builder.build());
			try {
				NotificationHelper.removeNotificationId(context, intent.getIntExtra("id", 0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
