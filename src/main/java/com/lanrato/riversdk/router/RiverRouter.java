/*
 * Public entry point of the router: a lazily created singleton whose methods each forward straight
 * to the RiverRouterImpl singleton, where all state and checks live.
 */
package com.lanrato.riversdk.router;

import android.app.Application;
import android.content.Context;

import com.lanrato.riversdk.router.core.NavigationCallback;
import com.lanrato.riversdk.router.core.model.Card;

/**
 * SDK 路由中心类，提供 SDK 内部的服务发现功能，增强组件间的通信功能
 */
public class RiverRouter {    
    // 单例模式，静态内部类的方式实现
    private static class RiverRouterHolder {
        /**
         * The holder class loads on the first getInstance call, and class initialization creates
         * the instance once, even across threads.
         */
        private final static RiverRouter router = new RiverRouter();
    }
    public static RiverRouter getInstance() {
        return RiverRouterHolder.router;
    }
    // 初始化 SDK 路由，加载所有的路由表
    public void init(Application context) {
        RiverRouterImpl.getInstance().init(context);
    }
    // 根据path构建路由卡片
    public Card build(String path) {
        return RiverRouterImpl.getInstance().build(path);
    }
    // 为路由卡片添加组别
    public Card build(String path, String group) {
        return RiverRouterImpl.getInstance().build(path, group);
    }
    // 在配置好的参数上创建跳转实例
    public <T> T navigation(Class<? extends T> service) {
        return RiverRouterImpl.getInstance().navigation(service);
    }
    // 在配置好的参数上创建跳转
    public Object navigation(Context context, Card card, int requestCode, NavigationCallback callback) {
        // Returns the service object for a service route and null for an activity route, whose
        // start may happen later on the main thread.
        return RiverRouterImpl.getInstance().navigation(context, card, requestCode, callback);
    }
    // 销毁 router sdk
    public synchronized void destroy() { RiverRouterImpl.getInstance().destroy(); }
}
