/*
 * Forwards SDK log calls to android.util.Log under one shared tag, behind a global on/off switch.
 * init sets the static tag and switch, and every v, d, i, w and e overload funnels into logMsg,
 * which returns early when logging is off and otherwise calls the Log method for that level. Lines
 * read ---title---content, or ---title---throwable:  [content] when a throwable is given. Both
 * fields are static, so init changes behaviour for every caller in the process and should run
 * before any logging.
 */
package com.lanrato.riversdk.common.log;

import android.util.Log;

public final class LogHelper {
    /**
     * Read by logMsg on every call; it starts true, so logging is on until init passes false.
     */
    private static boolean DEBUG = true;
    /**
     * Used as the tag of every Log call; it is public, so code can also replace it without going
     * through init.
     */
    public static String LOG_TAG = "SDKLog";

    /**
     * 初始化LOG TAG
     *
     * @param logTag
     */
    public static void init(String logTag, boolean logEnable) {
        // The new tag applies to all later messages from every class, since the field is static.
        LOG_TAG = logTag;
        if (logEnable) {
            DEBUG = true;
        } else {
            DEBUG = false;
        }
    }

    public static void v(String title, String msg) {
        v(title, msg, null);
    }

    public static void v(String title, String msg, Throwable tr) {
        logMsg(title, msg, Log.VERBOSE, tr);
    }

    public static void d(String title, String msg) {
        d(title, msg, null);
    }

    public static void d(String title, String msg, Throwable tr) {
        logMsg(title, msg, Log.DEBUG, tr);
    }

    public static void i(String title, String msg) {
        i(title, msg, null);
    }

    public static void i(String title, String msg, Throwable tr) {
        logMsg(title, msg, Log.INFO, tr);
    }

    public static void w(String title, String msg) {
        w(title, msg, null);
    }

    public static void w(String title, String msg, Throwable tr) {
        logMsg(title, msg, Log.WARN, tr);
    }

    /**
     * Logs only the throwable at WARN; content is empty, so the line ends with an empty pair of
     * brackets.
     */
    public static void w(String title, Throwable tr) {
        w(title, "", tr);
    }

    public static void e(String title, String msg) {
        e(title, msg, null);
    }

    public static void e(String title, String msg, Throwable tr) {
        logMsg(title, msg, Log.ERROR, tr);
    }

    public static void e(String title, Throwable tr) {
        e(title, "", tr);
    }

    /**
     * 如果是Debug Level，直接打印日志
     *
     * @param title
     * @param content
     * @param level
     */
    private static void logMsg(String title, String content, int level, Throwable tr) {
        // Returns before any string concatenation, so disabled logging costs only this check.
        if (!DEBUG) {
            return;
        }
        switch (level) {
            case Log.VERBOSE:
                if (tr == null) {
                    Log.v(LOG_TAG, "---" + title + "---" + content);
                } else {
                    // Only tr.toString() is logged, which is the class name and message, not the
                    // stack trace; e.g. title "net", content "retry" and an IOException("timeout")
                    // give ---net---java.io.IOException: timeout:  [retry].
                    Log.v(LOG_TAG, "---" + title + "---" + tr.toString() + ":  [" + content + "]");
                }
                break;
            case Log.DEBUG:
                if (tr == null) {
                    Log.d(LOG_TAG, "---" + title + "---" + content);
                } else {
                    Log.d(LOG_TAG, "---" + title + "---" + tr.toString() + ":  [" + content + "]");
                }
                break;
            case Log.INFO:
                if (tr == null) {
                    Log.i(LOG_TAG, "---" + title + "---" + content);
                } else {
                    Log.i(LOG_TAG, "---" + title + "---" + tr.toString() + ":  [" + content + "]");
                }
                break;
            case Log.WARN:
                if (tr == null) {
                    Log.w(LOG_TAG, "---" + title + "---" + content);
                } else {
                    Log.w(LOG_TAG, "---" + title + "---" + tr.toString() + ":  [" + content + "]");
                }
                break;
            case Log.ERROR:
                if (tr == null) {
                    Log.e(LOG_TAG, "---" + title + "---" + content);
                } else {
                    Log.e(LOG_TAG, "---" + title + "---" + tr.toString() + ":  [" + content + "]");
                }
                break;
            // Every public method above passes one of the five levels handled above, so this
            // VERBOSE fallback is reached only by another level value such as ASSERT.
            default:
                if (tr == null) {
                    Log.v(LOG_TAG, "---" + title + "---" + content);
                } else {
                    Log.v(LOG_TAG, "---" + title + "---" + tr.toString() + ":  [" + content + "]");
                }
                break;
        }
    }
}
