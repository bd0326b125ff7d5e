/*
 * Resolves route paths and service classes to destinations and performs the navigation. init
 * stores the application and fills RouterCenter's group and service indexes from generated
 * classes; build makes a Card from a path, taking the group from the first path segment;
 * navigation then runs warpCard, which loads a route group into RouterCenter.routes on first use
 * and creates and caches service instances, before doNavigation returns the service or starts an
 * activity on the main thread. init, warpCard and destroy share this instance's lock, and hasInit
 * gates build and both navigation methods.
 */
package com.lanrato.riversdk.router;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.core.NavigationCallback;
import com.lanrato.riversdk.router.core.RouterCenter;
import com.lanrato.riversdk.router.core.model.Card;
import com.lanrato.riversdk.router.template.IRouteGroup;
import com.lanrato.riversdk.router.template.IRouteRoot;
import com.lanrato.riversdk.router.template.IServices;
import com.lanrato.riversdk.router.template.IServicesGroup;
import com.lanrato.riversdk.router.utils.ClassUtils;

/**
 * SDK 路由中心实现类，包含路由查找、服务加载以及路由切换等功能
 */
public final class RiverRouterImpl {
    /**
     * Becomes true just before init loads the route tables.
     */
    private volatile static boolean hasInit = false;  // SDK路由是否初始化成功
    /**
     * Used to initialize services created in warpCard and as the fallback when navigation gets a
     * null context; destroy leaves it set.
     */
    private volatile static Application context;   // SDK中的全局Context
    /**
     * Bound to the main looper when the class loads, so runnables posted from other threads run on
     * the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    // 单例模式，静态内部类的方式实现
    private static class RiverRouterImplHolder {
        private final static RiverRouterImpl routerImpl = new RiverRouterImpl();
    }
    public static RiverRouterImpl getInstance() {
        return RiverRouterImpl.RiverRouterImplHolder.routerImpl;
    }
    // 初始化 SDK 路由，加载所有的路由表
    public synchronized void init(Application application) {
        Log.i("RiverRouter::", "init");
        // The flag and context are set before loadRoutes runs, so it sees both. The tables are
        // loaded before init returns and under the lock that warpCard takes.
        hasInit = true;
        context = application;
        loadRoutes(context);
    }

    // 加载所有的路由信息
    private void loadRoutes(Context appContext) {
        Log.i("RiverRouter::", "loadRoutes");
        // init sets the flag before calling this.
        if (false == hasInit) {
            Log.e("RiverRouter::", "Invoke init(context) first!");
            return;
        }

        try {
            // Classes are matched by name prefix: service group classes fill servicesIndex and
            // root classes fill groupsIndex, and other names are skipped. An exception from any
            // class ends the scan, leaving the entries loaded so far in place.
            for (String className : ClassUtils.getFileNameByPackageName(appContext, "com.lanrato.riversdk.router.routes")) {
                if (className.startsWith("com.lanrato.riversdk.router.routes.RiverRouter$$Serivces")) {
                    // 加载服务组对应的路由元数据
                    IServicesGroup servicesGroup = (IServicesGroup) (Class.forName(className).getConstructor().newInstance());
                    servicesGroup.loadInto(RouterCenter.servicesIndex);
                } else if (className.startsWith("com.lanrato.riversdk.router.routes.RiverRouter$$Root")) {
                    // 加载root元数据
                    IRouteRoot iRouteRoot = (IRouteRoot) (Class.forName(className).getConstructor().newInstance());
                    iRouteRoot.loadInto(RouterCenter.groupsIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据path构建路由卡片
    public Card build(String path) {
        Log.i("RiverRouter::", "build path=" + path);
        if (false == hasInit) {
            Log.e("RiverRouter::", "Invoke init(context) first!");
            return null;
        }
        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("RiverRouter::path is invalid!");
        }
        // A path whose group cannot be derived still yields a Card, with a null group.
        return new Card(path, getGroup(path));
    }

    // 为路由卡片添加组别
    public Card build(String path, String group) {
        Log.i("RiverRouter::", "build path=" + path + " group=" + group);
        if (false == hasInit) {
            Log.e("RiverRouter::", "Invoke init(context) first!");
            return null;
        }
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(group)) {
            throw new RuntimeException("RiverRouter::path or group is invalid!");
        }
        return new Card(path, group);
    }

    // 获取默认的group组别，即path的第一层
    private String getGroup(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            Log.e("RiverRouter::", "RiverRouter::Get the default group failed, the path must be start with '/' and contain more than 2 '/'!");
        }
        try {
            // indexOf starts at 1 to skip the leading slash. For "/user/profile" it finds 5,
            // giving "user"; for "/user" it returns -1, so substring throws and null is returned;
            // for "//x" the group is empty and null is returned as well.
            String defaultGroup = path.substring(1, path.indexOf("/", 1));
            if (TextUtils.isEmpty(defaultGroup)) {
                throw new RuntimeException("RiverRouter::Get the default group failed! There's nothing between 2 '/'!");
            } else {
                return defaultGroup;
            }
        } catch (Exception e) {
            Log.w("RiverRouter::", "Failed to Get default group! " + e.getMessage());
            return null;
        }
    }

    // 在配置好的参数上创建跳转实例
    @SuppressWarnings("unchecked")
    public <T> T navigation(Class<? extends T> service) {
        Log.i("RiverRouter::", "navigation service=" + ((null == service) ? "" : service.getName()));
        if (false == hasInit) {
            Log.e("RiverRouter::", "Invoke init(context) first!");
            return null;
        }
        return doNavigation(service);
    }

    // 在配置好的参数上创建跳转实例
    @SuppressWarnings("unchecked")
    private <T> T doNavigation(Class<? extends T> service) {
        T result = null;
        try {
            // Service routes are looked up in servicesIndex by the class's full name; any
            // exception, including one thrown by warpCard, is logged and yields null.
            Card postcard = findService(service.getName());
            if (null != postcard) {
                warpCard(postcard);
                // warpCard sets a service only for CUSTOM_SERVICE routes; because the cast to T is
                // unchecked, a wrong type surfaces as a ClassCastException only where the caller
                // uses the result.
                result = (T) postcard.getServices();
            }
        } catch (Exception ex) {
            Log.w("RiverRouter::", ex.getMessage());
        }
        return result;
    }

    // 根据设置的路径名称查找路由信息
    private Card findService(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            Log.i("RiverRouter::", "serviceName is empty!!");
            return null;
        }

        RouteInfo routeInfo = RouterCenter.servicesIndex.get(serviceName);  // 根据服务名称路由信息
        if (null == routeInfo) {
            return null;
        } else {
            // A new Card built from the stored path and group, so warpCard resolves it through the
            // same route tables as path navigation.
            return new Card(routeInfo.getPath(), routeInfo.getGroup());
        }
    }

    // 在配置好的参数上创建跳转
    public Object navigation(Context context, Card card, int requestCode, NavigationCallback callback) {
        Log.i("RiverRouter::", "card=" + (card == null ? "null" : card.toString()) + "requestCode=" + requestCode);
        // Unlike build and the service lookup, which return null before init, this overload
        // throws.
        if (false == hasInit) {
            throw new RuntimeException("Invoke init(context) first!");
        }

        // 验证Card信息
        try {
            // warpCard throws when no route matches or the group class fails to load; either case
            // is reported to notFound and null is returned without navigating.
            warpCard(card);
        } catch (Exception ex) {
            Log.w("RiverRouter::", ex.getMessage());
            // 出现异常，代表没有匹配到路由
            Log.w("RiverRouter::", "There's no route matched!\n" +
                    " Path = [" + card.getPath() + "]\n" +
                    " Group = [" + card.getGroup() + "]");
            if (null != callback) {
                callback.notFound(card);
            }
            return null;
        }

        // onFound runs on the calling thread before any activity is started; onSuccess comes later
        // from startActivity.
        if (null != callback) {
            callback.onFound(card);
        }

        return doNavigation(context, card, requestCode, callback);
    }

    // 补全卡片的路由信息，必要时加载分组路由和初始化服务
    private synchronized void warpCard(Card card) {
        // The lock serializes lazy group loading and service creation with init and destroy, so
        // concurrent navigations cannot load the same group or create the same service twice.
        if (null == card) {
            throw new RuntimeException("RiverRouter::card is null!");
        }

        RouteInfo routeInfo = RouterCenter.routes.get(card.getPath());   //  从路由表中获取路由信息
        // Example: a first navigation to "/user/profile" misses routes, finds the "user" group
        // class, loads all of its routes, removes "user" from groupsIndex and recurses, and the
        // second pass finds the route. If the path is still missing, the group is gone from the
        // index, so the recursion throws instead of looping.
        if (null == routeInfo) {
            // 从分组文件中获取路由信息
            Class group = RouterCenter.groupsIndex.get(card.getGroup());
            if (null == group) {
                throw new RuntimeException("RiverRouter::There is no route match the path [" + card.getPath() + "], in group [" + card.getGroup() + "]");
            } else {
                // 加载到内存上
                try {
                    IRouteGroup iGroupInstance = (IRouteGroup) group.getConstructor().newInstance();
                    iGroupInstance.loadInto(RouterCenter.routes);
                    RouterCenter.groupsIndex.remove(card.getGroup());
                } catch (Exception e) {
                    throw new RuntimeException("RiverRouter::Fatal exception when loading group meta. [" + e.getMessage() + "]");
                }
                warpCard(card);
            }
        } else {
            // Set value.
            card.setDestination(routeInfo.getDestination());
            card.setType(routeInfo.getType());

            switch (routeInfo.getType()) {
                case CUSTOM_SERVICE:
                    Class destination = routeInfo.getDestination();
                    IServices service = RouterCenter.services.get(destination);
                    // Services are cached per destination class and initialized with the
                    // application context from init. If construction or init fails, nothing is
                    // cached, the card gets a null service and the next lookup tries again.
                    if (null == service) {
                        try {
                            IServices iServices = (IServices) destination.getConstructor().newInstance();
                            iServices.init(context);
                            RouterCenter.services.put(destination, iServices);
                            service = iServices;
                        } catch (Exception e) {
                            Log.e("RiverRouter::", "Init services failed! " + e.getMessage());
                            service = null;
                        }
                    }
                    card.setServices(service);
                    break;
            }
        }
    }

    // 在配置好的参数上创建跳转
    private Object doNavigation(final Context context, final Card card, final int requestCode, final NavigationCallback callback) {
        Context currentContext = context;
        // A null context falls back to the application from init; warpInent then adds
        // FLAG_ACTIVITY_NEW_TASK, and a requestCode of 0 or more starts nothing.
        if (null == currentContext) {
            currentContext = RiverRouterImpl.context;
        }

        // Service routes return the service here; activity routes return null because the start
        // may happen later on the main thread; other types do nothing.
        switch (card.getType()) {
            case CUSTOM_SERVICE:
                return card.getServices();
            case ACTIVITY:
                // 在主线程中启动Activity
                final Context newContext = currentContext;

                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(newContext, card, warpInent(newContext, card), requestCode, callback);
                    }
                });
                break;
        }
        return null;
    }

    // 设置活动Activity的配置信息，一般用于activity跳转，重点处理
    private Intent warpInent(Context context, Card card) {
        Intent intent = new Intent(context, card.getDestination());
        // 设置参数和Flag
        int flags = card.getFlags();
        // -1 means no flags were set. Explicit flags replace everything; a non-Activity context
        // still gets NEW_TASK with them.
        if (-1 != flags) {
            intent.setFlags(context instanceof Activity ? flags : flags | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (!(context instanceof Activity)) {    // 非Activity的上下文，需要标记为task
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context, such as the Application fallback.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // 检测Actions动作
        String action = card.getAction();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        return intent;
    }

    // 启动一个activity活动
    private void startActivity(Context context, Card card, Intent intent, int requestCode, NavigationCallback callback) {
        // Values of 0 and above need an Activity context. Otherwise only a warning is logged,
        // nothing is started and the callback hears no success.
        if (requestCode >= 0) {  // 需要使用活动返回结果
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                Log.w("RiverRouter::", "Must use [navigation(activity, ...)] to support [startActivityForResult]");
                return;
            }
        } else {
            context.startActivity(intent);
        }

        // onSuccess means only that the start call was made; when the start was posted, it runs on
        // the main thread after navigation has returned.
        if (null != callback) {
            callback.onSuccess(card);
        }
    }

    // 在主线程中运行
    private void runInMainThread(Runnable runnable) {
        // Off the main thread the runnable is queued and runs after navigation has returned; on
        // the main thread the activity starts before navigation returns.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    // 销毁 router sdk
    public synchronized void destroy() {
        Log.i("RiverRouter::", "destroy");
        // Clearing the flag makes build and both navigation methods refuse again until init is
        // called once more; the stored context is kept.
        hasInit = false;
        RouterCenter.clear();
    }
}
