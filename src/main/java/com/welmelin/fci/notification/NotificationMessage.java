/*
 * Holds one local notification parsed from a JSON object; missing fields fall back to the initial
 * values, such as number 1 and fireDate 0, and malformed JSON throws JSONException.
 */
package com.welmelin.fci.notification;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessage {
	int id = 0;
	String title = "";
	String message = "";
	int number = 1;
	long fireDate = 0;

	public NotificationMessage(String json) throws JSONException {
		parseFromJson(json);
	}

	public void parseFromJson(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		id = object.optInt("id", 0);
		title = object.optString("title", "");
		message = object.optString("message", "");
		number = object.optInt("number", 1);
		fireDate = object.optLong("fireDate", 0);
	}
}
