/*
 * Public entry point that forwards every call to the RouterCore singleton and keeps no state of
 * its own. init must run first, or buildCard, getService and navigate only log an error and return
 * an empty card or null. destroy resets that state until init is called again.
 */
package com.valtelin.sdk.navigation;

import android.content.Context;

import com.valtelin.sdk.routing.NavigationCallback;
import com.valtelin.sdk.postcard.Postcard;

/**
 * RiverRouter 路由入口（对外API门面）
 * 持有 RouterCore 单例，提供路由初始化、导航、服务获取入口
 */
public class RiverRouter {
    /**
     * The holder class is loaded only on the first getInstance call, so the single instance is
     * created lazily and only once, through the JVM's class initialization.
     */
    private static class RiverRouterHolder {
        private static final RiverRouter instance = new RiverRouter();
    }

    public static RiverRouter getInstance() {
        return RiverRouterHolder.instance;
    }

    /**
     * 初始化路由
     */
    public void init(Context application) {
        RouterCore.getInstance().init3(application);
    }

    // ===== 导航 =====

    public Postcard buildCard(String path) {
        return RouterCore.getInstance().buildCard(path);
    }

    public Postcard buildCard(String path, String group) {
        return RouterCore.getInstance().buildCard(path, group);
    }

    /**
     * 获取跨模块服务实例
     */
    public <T> T getService(Class<? extends T> service) {
        return RouterCore.getInstance().getService(service);
    }

    public Object navigate(Context context, Postcard card, int requestCode, NavigationCallback callback) {
        return RouterCore.getInstance().navigate(context, card, requestCode, callback);
    }

    // ===== 销毁 =====

    public synchronized void destroy() {
        RouterCore.getInstance().destroy();
    }
}
