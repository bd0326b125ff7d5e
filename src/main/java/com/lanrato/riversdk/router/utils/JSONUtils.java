/*
 * Converts objects to JSON text via Gson; null yields an empty string.
 */
package com.lanrato.riversdk.router.utils;

import com.google.gson.Gson;

public class JSONUtils {

	public final static String obj2Json(Object object) {
		if (object == null){
		    return "";
		}
		Gson gson = new Gson();
		return gson.toJson(object);
	}

}
