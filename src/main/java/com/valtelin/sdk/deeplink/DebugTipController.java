/*
 * Keeps a process-wide debug flag and, while it is on, shows a debug tip dialog on the main thread
 * 400 ms after showDebugTip is called.
 */
package com.valtelin.sdk.deeplink;

import android.app.Activity;

import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.core.view.DebugTipDialog;

/**
 * Debug模式弹窗控制器。
 */
public class DebugTipController {

    private static volatile boolean debugEnabled;

    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * debugEnabled 开启时，延迟 400ms 弹出 DebugTipDialog。
     */
    public static void showDebugTip(final Activity activity) {
        // The flag is read at call time; turning it off during the 400 ms wait does not cancel the
        // pending dialog.
        if (!debugEnabled) return;
        ExecutorManager.getInstance().runDelayedOnMainThread(new Runnable() {
            @Override
            public void run() {
                new DebugTipDialog(activity).show();
            }
        }, 400L);
    }

}
