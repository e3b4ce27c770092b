/*
 * areNotificationsEnabled is the single check, and the other two checks are aliases of it.
 * requestNotificationPermission uses that check and a persisted "already asked" flag to choose
 * between the system dialog and the settings page. openNotificationSettings is the shared path to
 * settings, with an app-details fallback.
 */
package com.valtelin.sdk.helper;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may post notifications, asking for the permission, and opening the app's
 * notification settings.
 */
public class NotificationPermissionUtils {

    /**
     * This code is passed to requestPermissions, so the activity's permission result arrives under
     * this value.
     */
    private static final int REQUEST_CODE_NOTIFICATION = 0x6E01;
    private static final String PREFS_NAME = "notification_permission_utils";
    /**
     * The flag stays false until the first dialog is shown. Only after that can a missing
     * rationale be read as the dialog no longer appearing.
     */
    private static final String KEY_REQUESTED = "post_notifications_requested";

    private NotificationPermissionUtils() {
    }

    /** @return true when the user lets the app post notifications */
    public static boolean areNotificationsEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // The app-level switch is checked first. When the user has blocked notifications, the
        // result is false on every Android version.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null || !nm.areNotificationsEnabled()) {
            return false;
        }
        // Before API 33 there is no runtime permission, so the app-level switch alone decides.
        // From 33 on, the POST_NOTIFICATIONS grant is also needed.
        return Build.VERSION.SDK_INT < 33
                || context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This alias returns the same result as areNotificationsEnabled.
     */
    public static boolean isNotificationEnabled(Context context) {
        return areNotificationsEnabled(context);
    }

    /**
     * This is another alias with the same result as areNotificationsEnabled.
     */
    public static boolean isEnabled(Context context) {
        return areNotificationsEnabled(context);
    }

    /**
     * Shows the system's notification permission dialog (Android 13+); below 13, or when the
     * dialog can no longer be shown, opens the notification settings instead.
     */
    public static void requestNotificationPermission(Activity activity) {
        // Nothing happens when notifications already work, so callers may call this freely.
        if (activity == null || areNotificationsEnabled(activity)) {
            return;
        }
        // This branch is taken only when the missing runtime permission is the cause. Below 33, or
        // with the permission granted but the app switch off, only settings can help.
        if (Build.VERSION.SDK_INT >= 33
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Trace: on the first call the flag is false, so the dialog is shown. After one denial
            // the rationale is true, so the dialog is shown again. After a denial where the
            // rationale is false, settings open instead of a dialog that would not appear.
            if (prefs.getBoolean(KEY_REQUESTED, false)
                    && !activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                openNotificationSettings(activity);
            } else {
                // The flag is written before the request is made, so the next call knows the
                // dialog has been shown at least once.
                prefs.edit().putBoolean(KEY_REQUESTED, true).apply();
                activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION);
            }
        } else {
            openNotificationSettings(activity);
        }
    }

    /** Opens this app's notification settings page (the app details page as a fallback). */
    public static void openNotificationSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        // If no activity handles the notification-settings action, startActivity throws and the
        // general app-details page for this package is opened instead.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(details);
        }
    }
}
