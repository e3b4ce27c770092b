/*
 * Forwards each activity start to the monitor's UI show tracking. Every other lifecycle callback
 * is left empty.
 */
package com.valtelin.sdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by RiverDataMonitor.init: reports each activity that comes into view as a shown UI.
 * RiverDataMonitor.trackUIShow keeps only the classes named in its UI show list and not in its
 * ignore list. Foreground and background are reported through the application proxy instead.
 */
class RiverActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Started, rather than created or resumed, is the hook. Android calls it each time the
        // activity becomes visible, so an activity that comes back from being stopped is reported
        // again.
        RiverDataMonitor.getInstance().trackUIShow(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
