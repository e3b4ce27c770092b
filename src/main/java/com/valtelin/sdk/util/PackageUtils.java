/*
 * Tries a vendor permission editor intent first and falls back to the platform's application
 * details page. Each start is wrapped in its own try, so a device that has neither screen logs the
 * failure instead of throwing ActivityNotFoundException to the caller.
 */
package com.valtelin.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.valtelin.sdk.common.log.LogHelper;

/**
 * Opens the system settings page of an installed app, where the user can grant it permissions
 * (on MIUI, its permission editor first).
 */
public class PackageUtils {

    private static final String TAG = "PackageUtils";

    private PackageUtils() {
    }

    /** Opens the permission settings of the given package. */
    public static void openPackageSettings(Context context, String packageName) {
        // A null context or an empty package name ends the call silently, and no intent is
        // started.
        if (context == null || StringUtils.isEmpty(packageName)) {
            return;
        }
        Intent miui = new Intent("miui.intent.action.APP_PERM_EDITOR");
        miui.putExtra("extra_pkgname", packageName);
        // NEW_TASK lets a non-activity context, such as the application, start these screens.
        miui.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(miui);
            // Returning here keeps the details page from opening on top of the editor that just
            // started.
            return;
        } catch (Exception e) {
            LogHelper.w(TAG, "no MIUI permission editor: " + e.getMessage());
        }
        // The package: URI names the app whose details page opens.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(details);
        } catch (Exception e) {
            LogHelper.e(TAG, "openPackageSettings failed: " + e.getMessage());
        }
    }

    /** Opens the settings of a store app (same page as openPackageSettings). */
    public static void openStoreSettings(Context context, String packageName) {
        openPackageSettings(context, packageName);
    }
}
