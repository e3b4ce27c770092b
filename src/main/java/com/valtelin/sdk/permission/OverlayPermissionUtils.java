/*
 * Checks the overlay permission in two ways: the platform check for the calling app, and the
 * app-ops mode for any other package. It also opens the settings page where the permission is
 * granted.
 */
package com.valtelin.sdk.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;

/**
 * The "draw over other apps" permission of a package: checking it and opening the system page that
 * grants it.
 */
public final class OverlayPermissionUtils {

    private OverlayPermissionUtils() {
    }

    /**
     * Whether the package may draw overlay windows.
     */
    public static boolean hasOverlayPermission(Context context, String packageName) {
        // A null package name counts as the calling app.
        if (packageName == null || packageName.equals(context.getPackageName())) {
            return Settings.canDrawOverlays(context);
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int uid;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            uid = info.uid;
        } catch (Exception e) {
            // If the package cannot be looked up, the current binder caller's uid is used together
            // with the given package name.
            uid = Binder.getCallingUid();
        }
        // Only MODE_ALLOWED gives true; the default, ignored and errored modes all give false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uid, packageName)
                == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Opens the system settings page where the user grants the overlay permission to the package.
     */
    public static void requestOverlayPermission(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + packageName));
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
