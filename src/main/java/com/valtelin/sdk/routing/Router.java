/*
 * Public facade that forwards each call to the RouterImpl singleton, so callers use one Router
 * while all routing state lives in RouterImpl. init must run before paths are built, services
 * fetched or navigation started.
 */
package com.valtelin.sdk.routing;

import android.content.Context;

import com.valtelin.sdk.router.RouteCallback;
import com.valtelin.sdk.request5.RouteRequest;

public class Router {

    public static Router getInstance() {
        return RouterHolder.INSTANCE;
    }

    public void init(Context application) {
        RouterImpl.getInstance().init(application);
    }

    public RouteRequest buildPath(String path) {
        return RouterImpl.getInstance().buildPath(path);
    }

    public RouteRequest buildPathGroup(String path, String group) {
        return RouterImpl.getInstance().buildPathGroup(path, group);
    }

    public <T> T getService(Class<? extends T> service) {
        return RouterImpl.getInstance().getService(service);
    }


    public Object navigate(Context context, RouteRequest card, int requestCode, RouteCallback callback) {
        return RouterImpl.getInstance().navigate(context, card, requestCode, callback);
    }

    /**
     * Locks the Router, which is separate from the lock RouterImpl.destroy takes on its own
     * instance.
     */
    public synchronized void destroy() {
        RouterImpl.getInstance().destroy();
    }

    /**
     * Loaded on the first getInstance call, so the single Router is created lazily and
     * thread-safely by the JVM.
     */
    private static class RouterHolder {
        private final static Router INSTANCE = new Router();
    }
}
