/*
 * Wraps an Android Bundle behind typed getters and setters that return a fixed fallback instead of
 * failing. For an empty or absent key, the getters return null, "", false or -1, or the caller's
 * default. The Serializable setter ignores empty keys and null values, while the string, boolean
 * and int puts pass straight through to the bundle. putBundle merges in another bundle, and clear
 * empties this one.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.io.Serializable;

/**
 * 主要用于支持sdk中序列化数据
 *
 */
public class DataBundle implements Serializable {

	private static final long serialVersionUID = 328173821738921798L;
	/**
	 * The bundle is created in the constructor and no shown method replaces it, so for instances
	 * built that way the data null checks below never trigger.
	 */
	private Bundle data = null;
	
	public DataBundle() {
		if(data == null){
			data = new Bundle();
		}
	}
	
	public Serializable getSerializableData(String key){
		if(StringVerifyUtil.isEmpty(key)){
			return null;
		}
		if(data != null && data.containsKey(key)){
			return data.getSerializable(key);
		}
		
		return null;
	}
	
	public void setSerializableData(String key, Serializable value){
		if(data == null || StringVerifyUtil.isEmpty(key) || value == null ){
			return;
		}
		data.putSerializable(key, value);
	}
	
	public String getStringData(String key){
		if(StringVerifyUtil.isEmpty(key)){
			return "";
		}
		if(data != null && data.containsKey(key)){
			// Any stored type is turned into text with toString. For example, 5 stored with
			// putIntData comes back as "5", and a key stored with a null value gives "".
			return data.get(key) == null ? "" : data.get(key).toString();
		}
		
		return "";
	}
	
	public String getStringData(String key, String defaultValue){
		if(StringVerifyUtil.isEmpty(key)){
			return defaultValue;
		}
		if(data != null && data.containsKey(key)){
			return data.get(key) != null ? data.get(key).toString() : defaultValue;
		}
		
		return defaultValue;
	}
	
	public void putStringData(String key, String value){
		if(data != null){
			data.putString(key, value);
		}
	}
	
	public void putBoolData(String key, boolean value){
		if(data != null){
			data.putBoolean(key, value);
		}
	}
	
	public boolean getBoolData(String key){
		if(StringVerifyUtil.isEmpty(key)){
			return false;
		}
		if(data != null && data.containsKey(key)){
			return data.getBoolean(key);
		}
		return false;
	}
	
	public boolean getBoolData(String key, boolean defaultValue){
		if(StringVerifyUtil.isEmpty(key)){
			return defaultValue;
		}
		if(data != null && data.containsKey(key)){
			return data.getBoolean(key, defaultValue);
		}
		return defaultValue;
	}
	
	/**
	 * -1 also stands for a missing key, so a stored -1 cannot be told apart from an absent one.
	 */
	public int getIntData(String key){
		if(StringVerifyUtil.isEmpty(key)){
			return -1;
		}
		if(data != null && data.containsKey(key)){
			// Bundle.getInt returns 0 when the key holds a value of another type, so such a key
			// gives 0 here, not -1.
			return data.getInt(key);
		}
		
		return -1;
	}
	
	public int getIntData(String key, int defaultValue){
		if(StringVerifyUtil.isEmpty(key)){
			return defaultValue;
		}
		if(data != null && data.containsKey(key)){
			return data.getInt(key, defaultValue);
		}
		
		return defaultValue;
	}
	
	public void putIntData(String key, int value){
		if(data != null){
			data.putInt(key, value);
		}
	}

	/**
	 * A null or empty bundle is skipped. Keys already present are overwritten by the incoming
	 * values.
	 */
	public void putBundle(Bundle bundle) {
		if(data == null || bundle == null || bundle.size() == 0){
			return;
		}
		data.putAll(bundle);
	}

	public void clear(){
		if(data != null){
			data.clear();
		}
	}
}
