/*
 * Callback contract that mirrors the Android activity lifecycle plus onActivityResult. Each method
 * receives the activity the event belongs to, so one listener can follow several activities.
 */
package com.valtelin.sdk.activity;

import android.app.Activity;
import android.content.Intent;

public interface ActivityLifecycleListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);
}
