/*
 * Schedules local notifications as AlarmManager broadcasts to NotificationReceiver and tracks the
 * ids of scheduled ones in default shared preferences, stored as a JSON array string under
 * KEY_NOTIFICATION_IDS. addLocalNotification sets the alarm and records its id; the receiver drops
 * the id once the notification is shown, and the clear methods cancel alarms by rebuilding the
 * matching PendingIntent and removing ids. The stored list is what lets clearLocalNotifications
 * reach each pending alarm.
 */
package com.welmelin.fci.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationHelper {
	public static final String NotificationHelperAction = "com.ujoy.dbcv.Notification.Now";
	public static final String KEY_NOTIFICATION_IDS = "KEY_NOTIFICATION_IDS";

	/**
	 * The linear scan keeps ids unique: with [3,7] stored, adding 7 changes nothing and adding 5
	 * saves [3,7,5].
	 */
	private static void saveNewNotificationId(Context context, int id) throws JSONException {
		JSONArray ids = loadNotificationIds(context);
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getInt(i) == id) {
				return;
			}
		}
		ids.put(id);
		saveNotificationIds(context, ids);
	}

	static void removeNotificationId(Context context, int id) throws JSONException {
		JSONArray ids = loadNotificationIds(context);
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getInt(i) == id) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					ids.remove(i);
				}
				saveNotificationIds(context, ids);
				break;
			}
		}
	}

	private static void saveNotificationIds(Context context, JSONArray ids) {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = defaultSharedPreferences.edit();
		edit.putString(KEY_NOTIFICATION_IDS, ids.toString());
		edit.apply();
	}

	private static JSONArray loadNotificationIds(Context context) throws JSONException {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key yields an empty array; a stored string that is not a JSON array throws
		// JSONException.
		return new JSONArray(defaultSharedPreferences.getString(KEY_NOTIFICATION_IDS, "[]"));
	}

	public static void addLocalNotification(Context context, NotificationMessage notificationMessage) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent notificationIntent = new Intent(context, NotificationReceiver.class);
		notificationIntent.putExtra("title", notificationMessage.title);
		notificationIntent.putExtra("id", notificationMessage.id);
		notificationIntent.putExtra("msg", notificationMessage.message);
		notificationIntent.putExtra("number", notificationMessage.number);
		notificationIntent.setAction(NotificationHelperAction);
		// The notification id is the request code, so each id gets its own PendingIntent, and
		// cancelling needs that same id. Adding an id again replaces the pending one's extras.
		PendingIntent broadcast = PendingIntent.getBroadcast(context, notificationMessage.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC reads fireDate as wall-clock milliseconds since the epoch and does not wake the
		// device; a time already past, such as the default 0, fires right away.
		alarmManager.set(AlarmManager.RTC, notificationMessage.fireDate, broadcast);
		// A failure to record the id is only printed; the alarm stays set, but
		// clearLocalNotifications will not find it.
		try {
			saveNewNotificationId(context, notificationMessage.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void clearCurrentNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	public static void clearLocalNotification(Context context, int notificationId) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent notificationIntent = new Intent(context, NotificationReceiver.class);
		notificationIntent.setAction(NotificationHelperAction);
		// Extras are left out because PendingIntent matching ignores them; the same component,
		// action and request code find the alarm set by addLocalNotification.
		PendingIntent broadcast = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			alarmManager.cancel(broadcast);
			removeNotificationId(context, notificationId);
		} catch (Exception e) {
			Log.e("Notification", "AlarmManager update was not canceled. ", e);
		}
	}

	public static void clearLocalNotifications(Context context) throws JSONException {
		clearCurrentNotification(context);
		JSONArray ids = loadNotificationIds(context);
		// Walks backwards so removing index i does not shift the entries not yet visited.
		for (int i = ids.length() - 1; i >= 0; i--) {
			try {
				// Each id is cancelled on its own and its failures ignored, so one bad entry does
				// not stop the rest.
				clearLocalNotification(context, (Integer) ids.get(i));
			} catch (Exception ignore) {
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				ids.remove(i);
			}
		}
		// Saving the local array here overwrites whatever the per-id calls wrote.
		saveNotificationIds(context, ids);
	}
}
