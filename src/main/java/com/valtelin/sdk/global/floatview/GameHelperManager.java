/*
 * Holds the helper activity only through a WeakReference, so this manager never keeps a closed
 * screen in memory. release drops the reference first and then finishes the activity if it is
 * still alive; a second release does nothing.
 */
package com.valtelin.sdk.global.floatview;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the open game helper screen, so that it is released together with the game's activity
 * (GlobalSDKApi.onDestroy).
 */
public final class GameHelperManager {

    private WeakReference<Activity> helper;

    void attach(Activity activity) {
        helper = new WeakReference<>(activity);
    }

    public void release() {
        Activity activity = helper == null ? null : helper.get();
        helper = null;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
