/*
 * Creates objects and reads static fields by class name through reflection, using setAccessible so
 * that private members can be reached. Each method catches both exceptions and LinkageError. A
 * class that is absent, or fails to load or initialise, therefore yields null or an empty map
 * instead of crashing.
 */
package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射工具类。A missing class, field or constructor gives null (or an empty map), not a throw;
 * the cause is logged.
 */
public class ReflectUtil {
    public static final String TAG = "ReflectUtil";

    /**
     * 通过无参构造方法创建对象
     */
    public static Object getObject(String classPath) {
        // Empty type and argument arrays select the no-argument constructor, even a private one.
        return getObject(classPath, new Class[0], new Object[0]);
    }

    /**
     * 通过指定参数类型的构造方法创建对象, types and args in the same order.
     */
    public static Object getObject(String classPath, Class<?>[] types, Object[] args) {
        try {
            Constructor<?> constructor = Class.forName(classPath).getDeclaredConstructor(types);
            constructor.setAccessible(true);
            // An exception thrown by the constructor itself arrives as InvocationTargetException
            // and is caught like the lookup errors.
            return constructor.newInstance(args);
        } catch (Exception | LinkageError e) {
            LogHelper.e(TAG, "getObject " + classPath + " failed", e);
            return null;
        }
    }

    /**
     * 读取类的静态字段值, as its String form.
     */
    public static String reflectGetValue(String classPath, String fieldName) {
        try {
            Field field = Class.forName(classPath).getDeclaredField(fieldName);
            field.setAccessible(true);
            // get(null) works only for a static field; an instance field throws, which gives null.
            // A field holding null also gives null, so null alone does not tell a failure from an
            // unset field.
            Object value = field.get(null);
            return value == null ? null : value.toString();
        } catch (Exception | LinkageError e) {
            LogHelper.e(TAG, "reflectGetValue " + classPath + "." + fieldName + " failed: " + e);
            return null;
        }
    }

    /**
     * 读取类的所有静态字段: field name -> value. Instance fields are skipped.
     */
    public static Map<String, Object> getAllFileldAndValue(String classPath) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            for (Field field : Class.forName(classPath).getDeclaredFields()) {
                // Instance fields are skipped because get(null) would throw for them and end the
                // whole loop.
                if (Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    map.put(field.getName(), field.get(null));
                }
            }
        } catch (Exception | LinkageError e) {
            LogHelper.e(TAG, "getAllFileldAndValue " + classPath + " failed: " + e);
        }
        // A failure partway through keeps the fields already read, so the map may be partial.
        return map;
    }
}
