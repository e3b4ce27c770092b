/*
 * Passes each lifecycle callback it overrides to one LAASGlobalApplicationProxy instance, so the
 * SDK's startup, resources, configuration and memory handling all live in the proxy, not in this
 * Application subclass.
 */
package com.valtelin.sdk.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class LAASGlobalApplication extends Application {
    //代理LAASGlobalApplicationProxy，将真正方法转发到代理类中处理
    private final LAASGlobalApplicationProxy applicationProxy = new LAASGlobalApplicationProxy();

    @Override
    protected void attachBaseContext(Context base) {
        // The proxy runs first because the context it returns, not the raw base, is what super
        // stores as the Application's base context.
        super.attachBaseContext(applicationProxy.attachBaseContext(this, base));
    }

    @Override
    public Resources getResources() {
        // The framework's resources are fetched first and then passed through the proxy, whose
        // result is what callers of getResources receive.
        return applicationProxy.getResources(this, super.getResources());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In each forwarding callback super runs first, so the framework has finished its own
        // handling before the proxy acts.
        super.onConfigurationChanged(newConfig);
        applicationProxy.onConfigurationChanged(this, newConfig);
    }

    /*
     * 应用启动时回调。
     * */

    @Override
    public void onCreate() {
        super.onCreate();
        applicationProxy.onCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        applicationProxy.onLowMemory(this);
    }

    /**
     * 应用终止时回调
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        applicationProxy.onTerminate(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        applicationProxy.onTrimMemory(this, level);
    }
}
