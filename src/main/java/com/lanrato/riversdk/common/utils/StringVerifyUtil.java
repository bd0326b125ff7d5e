package com.lanrato.riversdk.common.utils;

/**
 * 字符串校验工具类，所有方法对 null 安全
 */
public class StringVerifyUtil {

    /**
     * True for null or "". A string of spaces is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 注册时两次输入的密码是否一致。Either one null or empty counts as not legal.
     */
    public static boolean isPasswdLegal(String passwd, String passwdConfirm) {
        return isNotEmpty(passwd) && passwd.equals(passwdConfirm);
    }
}
