/*
 * Wraps SharedPreferences in static typed getters and setters, most of them in two forms: one for
 * the default preferences file and one for a named file opened in private mode. Every setter goes
 * through a saveValue overload, which picks the file (a null or empty name falls back to the
 * default file), writes the value, and flushes with apply on API 9 and later or with commit before
 * that. Getters read the chosen file directly and return the caller's default when the key is
 * absent. setBundle copies a Bundle's String, Integer and Boolean entries into a named file, and
 * getAllString reads a whole file back as strings.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 用于存储数据的工具类
 *
 */

public class ApplicationPrefUtils {
    public static final String TAG = "ApplicationPrefUtils";

    /**
     * The app's default file, used by every overload that takes no xmlName.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * MODE_PRIVATE restricts the named file to this app.
     */
    private static SharedPreferences getSharedPreferences(Context context, String xmlFileName) {
        return context.getSharedPreferences(xmlFileName, Context.MODE_PRIVATE);
    }

    public static void setBoolean(Context context, String key, boolean b) {
        // Passing null as the name makes saveValue use the default file.
        saveValue(context, null, key, Boolean.valueOf(b));
    }

    public static void setBoolean(Context context, String xmlName, String key, boolean b) {
        saveValue(context, xmlName, key, Boolean.valueOf(b));
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a value of another type, so
     * each key must be read with the type it was written with.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences p = getSharedPreferences(context);
        return p.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String xmlName, String key,
                                     boolean defaultValue) {
        SharedPreferences p = getSharedPreferences(context, xmlName);
        return p.getBoolean(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        saveValue(context, null, key, value);
    }

    public static void setString(Context context, String xmlName, String key, String value) {
        saveValue(context, xmlName, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences p = getSharedPreferences(context);
        return p.getString(key, defaultValue);
    }

    public static String getString(Context context, String xmlName, String key,
                                   String defaultValue) {
        SharedPreferences p = getSharedPreferences(context, xmlName);
        return p.getString(key, defaultValue);
    }

    /**
     * Long values exist only in the named-file form.
     */
    public static void setLong(Context context, String xmlName, String key, long value) {
        saveValue(context, xmlName, key, Long.valueOf(value));
    }

    public static long getLong(Context context, String xmlName, String key, long defaultValue) {
        SharedPreferences p = getSharedPreferences(context, xmlName);
        return p.getLong(key, defaultValue);
    }

    /**
     * 获取reportQueue所有的数据
     *
     * @param context     上下文
     * @param reportQueue 存储信息的xmlName
     * @return 返回Map数据，key为存储的key，value为对应的字符串值（默认""）
     */
    public static LinkedHashMap<String, String> getAllString(Context context, String reportQueue) {
        SharedPreferences p = getSharedPreferences(context, reportQueue);
        // getAll gives keys in no defined order, so the LinkedHashMap keeps that iteration order,
        // not the order in which keys were written.
        Set<String> items = p.getAll().keySet();
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        for (Iterator<String> iterator = items.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            // getString throws ClassCastException for a non-String value, so this works only on a
            // file whose values are all strings.
            map.put(key, p.getString(key, ""));
        }
        return map;
    }

    public static void setInt(Context context, String key, int value) {
        saveValue(context, null, key, Integer.valueOf(value));
    }

    public static void setInt(Context context, String xmlName, String key, int value) {
        saveValue(context, xmlName, key, Integer.valueOf(value));
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences p = getSharedPreferences(context);
        return p.getInt(key, defaultValue);
    }

    public static int getInt(Context context, String xmlName, String key, int defaultValue) {
        SharedPreferences p = getSharedPreferences(context, xmlName);
        return p.getInt(key, defaultValue);
    }

    public static void setBundle(Context context, String xmlName, Bundle value) {
        if (value != null) {
            // Empty bundles and empty names are ignored, so setBundle never reaches the
            // default-file fallback in saveValue.
            if (value.size() > 0 && StringVerifyUtil.isNotEmpty(xmlName)) {
                saveValue(context, xmlName, value);
            }
        }
    }

    public static void remove(Context context, String key) {
        // An empty key returns without opening the editor.
        if (StringVerifyUtil.isEmpty(key)) {
            return;
        }
        SharedPreferences p = getSharedPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        // A missing key leads to no write at all, so neither apply nor commit runs.
        if (p.contains(key)) {
            editor.remove(key);
            // apply writes to disk asynchronously and returns at once; commit, used only before
            // API 9, writes synchronously.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    public static void remove(Context context, String xmlName, String key) {
        if (StringVerifyUtil.isEmpty(xmlName) || StringVerifyUtil.isEmpty(key)) {
            return;
        }
        SharedPreferences p = getSharedPreferences(context, xmlName);
        SharedPreferences.Editor editor = p.edit();
        if (p.contains(key)) {
            editor.remove(key);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    /**
     * Removes every key in the default file, including keys that other code stored there.
     */
    public static void clear(Context context) {
        SharedPreferences p = getSharedPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        editor.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static void clear(Context context, String xmlName) {
        // An empty name returns early, so this overload never wipes the default file.
        if (StringVerifyUtil.isEmpty(xmlName)) {
            return;
        }
        SharedPreferences p = getSharedPreferences(context, xmlName);
        SharedPreferences.Editor editor = p.edit();
        editor.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * A null value is ignored rather than removing the key. Types other than String, Integer,
     * Boolean, Long and Float put nothing, yet apply or commit still runs on the empty edit.
     */
    private static void saveValue(Context context, String xmlName, String key, Object value) {
        if (value != null) {
            // A null or empty name selects the default file; e.g. setString(context, key, value)
            // passes null and writes there.
            SharedPreferences p = (StringVerifyUtil.isEmpty(xmlName) ? getSharedPreferences(context)
                : getSharedPreferences(context, xmlName));
            SharedPreferences.Editor editor = p.edit();

            if (value instanceof String) {
                editor.putString(key, value.toString());
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Integer) value).intValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Long) {
                editor.putLong(key, ((Long) value).longValue());
            } else if (value instanceof Float) {
                editor.putFloat(key, ((Float) value).floatValue());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    private static void saveValue(Context context, String xmlName, Bundle value) {
        if (value != null && value.size() > 0) {
            SharedPreferences p = (StringVerifyUtil.isEmpty(xmlName) ? getSharedPreferences(context)
                : getSharedPreferences(context, xmlName));
            SharedPreferences.Editor editor = p.edit();
            Set<String> keys = value.keySet();
            // Only String, Integer and Boolean entries are copied; any other type, such as Long,
            // is skipped without notice.
            for (String key : keys) {
                Object obj = value.get(key);
                if (obj instanceof String) {
                    editor.putString(key, obj.toString());
                } else if (obj instanceof Integer) {
                    editor.putInt(key, ((Integer) obj).intValue());
                } else if (obj instanceof Boolean) {
                    editor.putBoolean(key, ((Boolean) obj).booleanValue());
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

}
