/*
 * Hands the update check to UpdateManager.checkUpdate, passing the application context of the
 * given one plus the URL and three dialog texts unchanged.
 */
package com.valtelin.sdk.helper;

import android.content.Context;

/**
 * Starts the SDK/game update check (UpdateManager) with the dialog texts to show.
 */
public class SdkUpdateChecker {

    private SdkUpdateChecker() {
    }

    public static void check(Context context, String url, String title, String message, String confirmText) {
        // context must not be null, because getApplicationContext is called on it.
        UpdateManager.checkUpdate(context.getApplicationContext(), url, title, message, confirmText);
    }
}
