/*
 * Routes social-center requests to a per-platform SocialHandler, which it loads by reflection from
 * a class name. The singleton fills a shared map once, on the first getInstance call, pairing each
 * Platform with the handler built from its class path, or with null when that class cannot be
 * loaded. showSocialCenter remembers the action, checks the platform's configuration and handler
 * through ConfigHelper, and forwards to the handler. onActivityResult and dispose later reuse that
 * remembered action to reach the same handler, so they do nothing until showSocialCenter has been
 * called with a non-null action and activity.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.SocialPlatformInfo;
import com.lanrato.riversdk.core.social.model.SocialPlatformInfo.Platform;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 详细说明：社交中心接口总入口类，采用反射的方式，获取各平台的handler，并让其执行对应的方法
 */
public class RiverSocialHandler {
    private static final String TAG = "RiverSocialHandler";

    /**
     * Volatile so that double-checked getInstance never gives another thread a partly built
     * instance.
     */
    private static volatile RiverSocialHandler instance;

    /**
     * Static and shared; init fills it and may store null values for platforms whose class failed
     * to load, which is exactly what ConfigHelper.checked(Platform) tests for.
     */
    protected static final Map<Platform, SocialHandler> handlerMap = new HashMap<Platform, SocialHandler>();

    //desc:平台handler类全路径映射表，用于反射创建各平台的handler
    public static final String FACEBOOK_FULL_CLASS_PATH = "";
    public static final String KAKAO_FULL_CLASS_PATH = "";
    public static final String TWITTER_FULL_CLASS_PATH = "";
    public static final String LINE_FULL_CLASS_PATH = "";
    public static final String NAVER_FULL_CLASS_PATH = "com.lanrato.riversdk.functions.naver.handler.NaverSocialHandler";
    /**
     * init loads handlers in this list's order; a later pair for the same platform would overwrite
     * the earlier map entry.
     */
    protected static final List<Pair<Platform, String>> handlerClassList = new ArrayList<Pair<Platform, String>>();

    static {
        handlerClassList.add(new Pair<Platform, String>(Platform.FACEBOOK, FACEBOOK_FULL_CLASS_PATH));
        handlerClassList.add(new Pair<Platform, String>(Platform.TWITTER, TWITTER_FULL_CLASS_PATH));
        handlerClassList.add(new Pair<Platform, String>(Platform.LINE, LINE_FULL_CLASS_PATH));
        handlerClassList.add(new Pair<Platform, String>(Platform.KAKAO, KAKAO_FULL_CLASS_PATH));
        handlerClassList.add(new Pair<Platform, String>(Platform.NAVER, NAVER_FULL_CLASS_PATH));
    }

    /**
     * Last action given to showSocialCenter, stored before the config check, so onActivityResult
     * and dispose route to its platform even when that check failed; they re-check only that a
     * handler exists.
     */
    private SocialAction socialAction;


    //desc:构造方法私有化，只能通过getInstance()获取实例
    private RiverSocialHandler() {
        init();
    }

    //desc:此双重校验的单例模式，线程安全，高效
    public static RiverSocialHandler getInstance() {
        if (instance == null) {
            synchronized (RiverSocialHandler.class) {
                if (instance == null) {
                    instance = new RiverSocialHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Public and re-runnable: each call reflects every class again and replaces the map entries
     * with fresh instances.
     */
    public void init() {
        for (Pair<Platform, String> item : handlerClassList) {
            SocialHandler handler = reflectHandler(item.second);
            handlerMap.put(item.first, handler);
        }
    }

    /**
     * 打开社交中心
     *
     * @param activity
     * @param socialAction
     */
    public void showSocialCenter(Activity activity, final SocialAction socialAction) {
        if (socialAction == null || activity == null) {
            return;
        }
        // The listener callbacks may run after the activity has closed; reading it through a weak
        // reference keeps them from holding it alive.
        final WeakReference<Activity> weakReference = new WeakReference<Activity>(activity);
        this.socialAction = socialAction;
        ConfigHelper configHelper = new ConfigHelper(handlerMap);
        // False for a null platform, for a platform whose config was never set, or for one with no
        // loaded handler; the last two are logged.
        if (configHelper.checked(socialAction)) {
            SocialHandler handler = handlerMap.get(socialAction.getPlatform());
            // Always non-null, because SocialPlatformInfo.configs has an entry for every Platform
            // constant; its fields come from the SocialPlatformInfo setters.
            SocialPlatformInfo.PlatformConfig platformConfig = SocialPlatformInfo.configs.get(socialAction.getPlatform());
            // Failure, error and cancel each show a toast; success is ignored here.
            handler.showSocialCenter(weakReference.get(), platformConfig, new SocialListener<Bundle>() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    ToastUtil.toastByData(weakReference.get(), msg);
                }

                @Override
                public void onError(int errorCode, String msg, Map<String, Object> ext) {
                    ToastUtil.toastByData(weakReference.get(), msg);
                }

                @Override
                public void onCancel() {
                    ToastUtil.toastByData(weakReference.get(), "user cancel!");
                }

                @Override
                public void onSuccess(Bundle data) {
                }
            });
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ConfigHelper configHelper = new ConfigHelper(handlerMap);
        // Tests only that a handler exists, not the configured flag.
        if (socialAction != null && configHelper.checked(socialAction.getPlatform())) {
            SocialHandler handler = handlerMap.get(socialAction.getPlatform());
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void dispose(Context context) {
        ConfigHelper configHelper = new ConfigHelper(handlerMap);
        if (socialAction != null && configHelper.checked(socialAction.getPlatform())) {
            SocialHandler handler = handlerMap.get(socialAction.getPlatform());
            handler.dispose(context);
        }
    }

    /**
     * The class needs an accessible no-argument constructor; a missing class, a failed
     * instantiation or an access failure is logged and yields null.
     */
    protected SocialHandler reflectHandler(String handlerClassPath) {
        SocialHandler handler = null;
        try {
            Class<?> clazz = Class.forName(handlerClassPath);
            handler = (SocialHandler) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            LogHelper.e(TAG, "reflectHandler error:" + e.getMessage());
        } catch (InstantiationException e) {
            LogHelper.e(TAG, "reflectHandler error:" + e.getMessage());
        } catch (IllegalAccessException e) {
            LogHelper.e(TAG, "reflectHandler error:" + e.getMessage());
        }
        return handler;
    }

    /**
     * Stateless wrapper over the shared map; callers create a new one for each check.
     */
    protected static class ConfigHelper {
        private Map<Platform, SocialHandler> handlerMap;

        public ConfigHelper(Map<Platform, SocialHandler> handlerMap) {
            this.handlerMap = handlerMap;
        }

        public boolean checked(SocialAction socialAction) {
            Platform platform = socialAction.getPlatform();

            if (platform == null) {
                return false;
            }
            SocialPlatformInfo.PlatformConfig config = SocialPlatformInfo.configs.get(platform);
            // Never null here, since every Platform has a config; the flag turns true only through
            // a SocialPlatformInfo setter.
            if (!config.isConfigured()) {
                LogHelper.e(TAG, "请配置 " + platform + " 所需参数!!");
                return false;
            }

            if (!checked(platform)) {
                return false;
            }

            return true;
        }

        public boolean checked(Platform platform) {
            SocialHandler handler = handlerMap.get(platform);
            if (handler == null) {
                LogHelper.e(TAG, "未找到 " + platform + " 的JAR包！");
                return false;
            }
            return true;
        }


    }
}
