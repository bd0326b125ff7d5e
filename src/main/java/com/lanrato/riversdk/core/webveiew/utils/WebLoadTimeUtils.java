/*
 * Process-wide singleton that records the timestamps of each WebView loading stage and logs how
 * long each stage took. Most stage methods store their timestamp and subtract the stored timestamp
 * of the stage before, so the intended order is setWebStartInitTime, getFirstLoadTimeDiff,
 * getLoginTimeDiff, getPageStartLoadTimeDiff, getPageFinishTimeDiff; getPageStartShowTimeDiff
 * needs only the init time and stores nothing. The "get" methods return nothing and only write to
 * the log when isLog is on. Every field starts at 0, so skipping a stage makes the next difference
 * equal to that stage's raw timestamp.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * webload加载时间计算
 */
public class WebLoadTimeUtils {
    public static final String TAG = "WebLoadTimeUtils";
    private boolean isLog = true;//打印时间的开关

    private long webStartInitTime;
    private long pageStartLoadTime;
    private long pageFinishTime;
    private long loginFinishTime;
    private long firstLoadTime;


    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile WebLoadTimeUtils instance = null;

    private WebLoadTimeUtils() {
    }

    public static WebLoadTimeUtils getInstance() {
        if (instance == null) {
            synchronized (WebLoadTimeUtils.class) {
                // A second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new WebLoadTimeUtils();
                }
            }
        }
        return instance;
    }

    /**
     * webView开始初始化
     *
     * @param time webView开始初始化的时间
     */
    public void setWebStartInitTime(long time) {
        webStartInitTime = time;
        if (isLog) {
            LogHelper.i(TAG, "setWebStartInitTime" + "---" + "webview开始初始化的时间" + "---" +
                    stampToDate(time));
        }
    }


    /**
     * 获取初始化webview到开始加载网页需要的时长
     *
     * @param firstLoadUrl 加载的url
     * @param firstLoadTime 开始加载的时间
     */
    public void getFirstLoadTimeDiff(String firstLoadUrl, long firstLoadTime) {
        this.firstLoadTime=firstLoadTime;
           // For example, an init time of 1000 and a first load time of 1350 log a difference of
           // 350 ms.
           long firstLoadTimeDiff = firstLoadTime - webStartInitTime;
        if (isLog) {
            LogHelper.i(TAG, "getFirstLoadTimeDiff" + "---" + "加载的url" + "---" + firstLoadUrl);
            LogHelper.i(TAG, "getFirstLoadTimeDiff" + "---" + "webview初始化到http请求开始时长" + "---" +
                    firstLoadTimeDiff + "ms");
        }
    }

    /**
     * 获取登录页面到主页loading页面的时间差
     *
     * @param loginFinishTime 登录完成的时间
     */
    public void getLoginTimeDiff( long loginFinishTime) {
        this.loginFinishTime=loginFinishTime;
        // Measured from the first load time stored by getFirstLoadTimeDiff, not from the WebView
        // init time.
        long loginTimeDiff = loginFinishTime - firstLoadTime;
        if (isLog) {
            LogHelper.i(TAG, "getLoginTimeDiff" + "---" + "登录跳转需要的时长" + "---" + loginTimeDiff + "ms");
        }
    }

    /**
     * 获取主页面开始加载的时间差
     *
     * @param startLoadUrl 加载的url
     * @param pageStartLoadTime 主页面开始加载的时间
     */
    public void getPageStartLoadTimeDiff( String startLoadUrl, long pageStartLoadTime) {
        this.pageStartLoadTime = pageStartLoadTime;
        long pageStartLoadTimeDiff = pageStartLoadTime - loginFinishTime;
        if (isLog) {
            LogHelper.i(TAG, "getPageStartLoadTimeDiff" + "---" + "加载的url" + "---" + startLoadUrl);

            LogHelper.i(TAG, "getPageStartLoadTimeDiff" + "---" + "登录完成至页面开始加载的时长" + "---" +
                    pageStartLoadTimeDiff + "ms");
        }
    }


    /**
     * 获取从初始化webview开始到页面开始展示的时间差
     *
     * @param pageStartShowTime 页面整体展示的时间
     */
    public void getPageStartShowTimeDiff( long pageStartShowTime) {
        // The show time is not stored; this difference always runs from the WebView init time.
        long pageStartShowTimeDiff = pageStartShowTime - webStartInitTime;
        if (isLog) {
            LogHelper.i(TAG, "getPageStartShowTimeDiff" + "---" + "白屏时长" + "---" +
                    pageStartShowTimeDiff + "ms");
        }
    }


    /**
     * 获取主页面加载完成的时间
     *
     * @param pageFinishTime 页面加载完成的时间
     */
    public void getPageFinishTimeDiff( long pageFinishTime) {
        this.pageFinishTime = pageFinishTime;
        long pageFinishTimeDiff = pageFinishTime - pageStartLoadTime;
        // The total spans the whole flow; for example, init at 1000 and finish at 4200 log 3200
        // ms.
        long totalTime = pageFinishTime - webStartInitTime;
        if (isLog) {
            LogHelper.i(TAG, "getPageFinishTimeDiff" + "---" + "登录后主页面加载完成需要的时长" + "---" +
                    pageFinishTimeDiff + "ms");
            LogHelper.i(TAG, "getPageFinishTimeDiff" + "---" + "整个加载过程总共时长" + "---" + totalTime + "ms" + "---" +
                    stampToDate(pageFinishTime));
        }
    }

    // 将时间戳转为字符串
    public static String stampToDate(long timeStamp) {
        String simeStampString;
        // A 10-digit value is treated as seconds and multiplied by 1000; every other length,
        // including 13-digit millisecond values, is used unchanged as milliseconds.
        if (String.valueOf(timeStamp).length() == 10) {
            //10位时间戳是秒级的
            simeStampString = String.valueOf(timeStamp * 1000);
        } else {
            simeStampString = String.valueOf(timeStamp);
        }
        // A new SimpleDateFormat is built on every call because the class is not thread-safe; it
        // formats in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        long millis = Long.valueOf(simeStampString);
        return simpleDateFormat.format(new Date(millis));
    }
}
