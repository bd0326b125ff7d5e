/*
 * Routes purchase, product query, activity-result and dispose calls from the app to one of three
 * store billing handlers. The handlers are loaded by class name through reflection when the
 * singleton is first built, so a platform whose library is absent maps to null and fails the
 * ConfigHelper check. A purchase validates the platform and activity, remembers the action, then
 * builds an ActionChain whose steps depend on the purchase type and runs it from the platform
 * config. The remembered action decides which handler later receives onActivityResult and dispose,
 * so those calls reach a handler only after a startPurchase has passed validation.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.purchase.actions.ActionChain;
import com.lanrato.riversdk.core.purchase.actions.ConsumeAction;
import com.lanrato.riversdk.core.purchase.actions.DeliverAction;
import com.lanrato.riversdk.core.purchase.actions.GetOrderIdAction;
import com.lanrato.riversdk.core.purchase.actions.InAppPurchaseAction;
import com.lanrato.riversdk.core.purchase.actions.InitAction;
import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.actions.QueryProductAction;
import com.lanrato.riversdk.core.purchase.actions.QueryPurchasesAction;
import com.lanrato.riversdk.core.purchase.actions.SubsInitAction;
import com.lanrato.riversdk.core.purchase.actions.SubsPurchaseAction;
import com.lanrato.riversdk.core.purchase.actions.SubsQueryAction;
import com.lanrato.riversdk.core.purchase.model.PurchasePlatformInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RiverPurchaseHandler {

    private static final String TAG = "RiverPurchaseHandler";

    /**
     * Written once inside the synchronized block in getInstance; volatile so other threads see a
     * fully built instance in the unsynchronized first check.
     */
    private static volatile RiverPurchaseHandler instance;

    private static final String ONESTORE_FULL_CLASS_PATH = "com.lanrato.riversdk.functions.onestore.billing.handler.OneStorePurchaseHandler";

    private static final String GOOGLEPLAY_FULL_CLASS_PATH = "com.lanrato.riversdk.functions.googleplay.handler.GooglePlayPurchaseHandler";

    private static final String HUAWEI_FULL_CLASS_PATH = "com.lanrato.riversdk.functions.huawei.billing.HuaweiPurchaseHandler";

    /**
     * Filled by init from HANDLER_CLASS_LIST; a value is null when its class could not be loaded
     * or created, which checkedJar treats as a missing library.
     */
    private static final Map<PurchasePlatformInfo.Platform, PurchaseHandler> HANDLER_MAP = new HashMap<>();

    /**
     * Ordered pairs of platform and handler class name, added in the static block before any
     * instance exists.
     */
    private static final List<Pair<PurchasePlatformInfo.Platform, String>> HANDLER_CLASS_LIST = new ArrayList<>();

    /** 支付管理类中，当前所选执行的支付类型 */
    private PurchaseAction purchaseAction;

    static {
        HANDLER_CLASS_LIST.add(new Pair<>(PurchasePlatformInfo.Platform.ONESTORE, ONESTORE_FULL_CLASS_PATH));
        HANDLER_CLASS_LIST.add(new Pair<>(PurchasePlatformInfo.Platform.GOOGLEPLAY, GOOGLEPLAY_FULL_CLASS_PATH));
        HANDLER_CLASS_LIST.add(new Pair<>(PurchasePlatformInfo.Platform.HUAWEI, HUAWEI_FULL_CLASS_PATH));
    }

    /**
     * Private so the only instance comes from getInstance, which means the handler map is filled
     * once.
     */
    private RiverPurchaseHandler() {
        init();
    }

    public static RiverPurchaseHandler getInstance() {
        if (null == instance) {
            synchronized (RiverPurchaseHandler.class) {
                if (null == instance) {
                    instance = new RiverPurchaseHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the reflection result for each listed platform, null included; a failure for one
     * platform only leaves null under that platform and the loop goes on with the rest.
     */
    private void init() {
        for (Pair<PurchasePlatformInfo.Platform, String> item : HANDLER_CLASS_LIST) {
            PurchaseHandler handler = reflectHandler(item.second);
            HANDLER_MAP.put(item.first, handler);
        }
    }

    /***
     * 支付外部调用接口（支持OneStore，Google Play，华为）
     */
    public void startPurchase(Activity activity, PurchaseAction action) {
        // Validation fails when the platform is null, its config is not marked configured, its
        // handler was not loaded, or the activity is invalid; the listener then gets status 0 and
        // no chain starts.
        if (!new ConfigHelper(HANDLER_MAP).checked(action.getPlatform())
                || !CommonUtils.isValidActivity(activity)) {
            String message = "params is empty or the "+action.getPlatform().name()+" jar is not found!";
            action.getPurchaseListener().onFailure(0, message);
            return;
        }

        // The weak reference is read back at once while the activity parameter still holds the
        // activity, so the chain receives this same activity; ActionChain keeps its own weak
        // reference.
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        // Stored only after validation passes, so onActivityResult and dispose are routed to this
        // purchase's platform handler.
        this.purchaseAction = action;

        PurchasePlatformInfo.PlatformConfig platformConfig = PurchasePlatformInfo.configs.get(action.getPlatform());
        PurchaseHandler purchaseHandler = HANDLER_MAP.get(action.getPlatform());
        // Purchase type 1 runs the one-time product chain and 2 the subscription chain; any other
        // value starts no chain and calls no listener.
        if (action.getPurchaseInfo().getPurchaseType() == 1) {
            // 处理应用内购买行为
            purchaseWithActionChain(weakReference.get(),
                    platformConfig,
                    purchaseHandler,
                    action);

        } else if (action.getPurchaseInfo().getPurchaseType() == 2) {
            // 处理订阅购买行为
            subPurchaseWithActionChain(weakReference.get(),
                    platformConfig,
                    purchaseHandler,
                    action);
        }

    }

    /**
     * 通过ActionChain处理CP一次性商品的购买流程
     */
    private void purchaseWithActionChain(Activity activity,
                                         PurchasePlatformInfo.PlatformConfig platformConfig,
                                         PurchaseHandler purchaseHandler,
                                         PurchaseAction purchaseAction) {
        // Steps run in this order, each passing its result to the next through
        // ActionChain.proceed: init, query existing purchases, query the product, get an order id
        // from the server, buy, consume, deliver.
        List<PurchaseNameAction> actionList = new ArrayList<>();
        actionList.add(new InitAction("InitAction"));
        actionList.add(new QueryPurchasesAction("QueryPurchasesAction"));
        actionList.add(new QueryProductAction("QueryAction"));
        actionList.add(new GetOrderIdAction("GetOrderIdAction"));
        actionList.add(new InAppPurchaseAction("InAppPurchaseAction"));
        actionList.add(new ConsumeAction("ConsumeAction"));
        actionList.add(new DeliverAction("DeliverAction"));

        // Index 0 starts at the first step, which after addPreAction is the first pre-action if
        // any were given.
        ActionChain chain = new ActionChain(activity, actionList, 0, purchaseHandler, purchaseAction);

        // 在action之前添加 preAction 回调
        chain.addPreAction(purchaseAction.getPreActions());

        // 在action之后添加 afterAction 回调
        chain.addAfterAction(purchaseAction.getAfterActions());

        // The platform config is the data handed to the first step.
        chain.proceed(platformConfig);
    }

    /**
     * 通过ActionChain处理CP订阅商品的购买流程
     */
    private void subPurchaseWithActionChain(Activity activity,
                                         PurchasePlatformInfo.PlatformConfig platformConfig,
                                         PurchaseHandler purchaseHandler,
                                         PurchaseAction purchaseAction) {
        // Same shape as the one-time chain but with subscription init, query and purchase steps
        // and no consume step, so delivery directly follows the subscription purchase.
        List<PurchaseNameAction> actionList = new ArrayList<>();
        actionList.add(new InitAction("InitAction"));
        actionList.add(new SubsInitAction("SubsInitAction"));
        actionList.add(new SubsQueryAction("SubsQueryAction"));
        actionList.add(new GetOrderIdAction("GetOrderIdAction"));
        actionList.add(new SubsPurchaseAction("SubsPurchaseAction"));
        actionList.add(new DeliverAction("DeliverAction"));

        ActionChain chain = new ActionChain(activity, actionList, 0, purchaseHandler, purchaseAction);

        // 在action之前添加 preAction 回调
        chain.addPreAction(purchaseAction.getPreActions());

        // 在action之后添加 afterAction 回调
        chain.addAfterAction(purchaseAction.getAfterActions());

        chain.proceed(platformConfig);
    }
    /***
     * 查询商品详情接口（支持OneStore，Google Play，华为）
     */
    public void queryProductDetails(Activity activity, QueryProductDetailsAction action) {
        // Uses the same validation as startPurchase but does not store the action, so a query
        // alone does not change where onActivityResult goes.
        if (!new ConfigHelper(HANDLER_MAP).checked(action.getPlatform())
                || !CommonUtils.isValidActivity(activity)) {
            String message = "params is empty or the "+action.getPlatform().name()+" jar is not found!";
            action.getQueryListener().onFailure(0, message);
            return;
        }

        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        PurchaseHandler purchaseHandler = HANDLER_MAP.get(action.getPlatform());
        // Product ids and the query listener go straight to the platform handler; no ActionChain
        // is involved.
        purchaseHandler.getSkuDetails(weakReference.get(), action.getProductIds(), action.getQueryListener());
    }

    /**
     * Activity 回调处理支付结果
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returns silently when no purchase has started yet or the remembered platform no longer
        // passes the check, so the result is dropped.
        if (purchaseAction == null
                || !new ConfigHelper(HANDLER_MAP).checked(purchaseAction.getPlatform())) {
            return;
        }
        HANDLER_MAP.get(purchaseAction.getPlatform())
                .onActivityResult(activity, requestCode, resultCode, data);
    }

    /***
     * 注销清理相关资源
     */
    public void dispose(Context context) {
        // Disposes only the handler of the most recently started purchase; handlers of other
        // platforms are not touched.
        if (purchaseAction == null
                || !new ConfigHelper(HANDLER_MAP).checked(purchaseAction.getPlatform())) {
            return;
        }
        HANDLER_MAP.get(purchaseAction.getPlatform())
                .dispose(context);
    }

    /**
     * Creates the handler through its no-argument constructor; a missing class, a class that
     * cannot be instantiated or an inaccessible constructor is logged and yields null.
     */
    private PurchaseHandler reflectHandler(String className) {
        PurchaseHandler handler = null;
        try {
            Class clazz = Class.forName(className);
            Object object = clazz.newInstance();
            handler = (PurchaseHandler) object;
        } catch (ClassNotFoundException e) {
            LogHelper.e(TAG, "reflectHandler error:" + e.getMessage());
        } catch (InstantiationException e) {
            LogHelper.e(TAG, "reflectHandler error:" + e.getMessage());
        } catch (IllegalAccessException e) {
            LogHelper.e(TAG, "reflectHandler error:" + e.getMessage());
        }
        return handler;
    }

    private static class ConfigHelper {
        private Map<PurchasePlatformInfo.Platform, PurchaseHandler> handlerMap;

        public ConfigHelper(Map<PurchasePlatformInfo.Platform, PurchaseHandler> handlerMap) {
            this.handlerMap = handlerMap;
        }

        /**
         * Checks in order: a non-null platform, a configured entry in
         * PurchasePlatformInfo.configs, then a loaded handler; the first failing check logs and
         * returns false.
         */
        public boolean checked(PurchasePlatformInfo.Platform platform) {
            if (platform == null) {
                return false;
            }
            if (!PurchasePlatformInfo.configs.get(platform).isConfigured()) {
                LogHelper.e(TAG, "请配置 " + platform + " API KEY!!");
                return false;
            }

            if (!checkedJar(platform)) {
                return false;
            }

            return true;
        }

        public boolean checkedJar(PurchasePlatformInfo.Platform platform) {
            if (handlerMap.get(platform) == null) {
                LogHelper.e(TAG, "未找到 " + platform + " 的JAR包！");
                return false;
            }
            return true;
        }
    }
}
