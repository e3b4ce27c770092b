/*
 * Static helpers an SDK calls for small device and UI chores: counting elapsed days, looking up
 * the advertising ID through GoogleAdvertisingApi, resolving storage directories with an
 * external-then-internal fallback, checking that an Activity is alive before a dialog is
 * dismissed, using the clipboard, debouncing taps, and exiting the process after a delay. Most
 * methods stand alone. getCacheDirectory chains getExternalDirectory and getInternalDirectory,
 * dismissDialog relies on dismissDialogSafely, and exitApp hands its work to ExecutorManager's
 * shared pool. The only shared mutable state is lastClickTime, which isDoubleClick reads and then
 * overwrites.
 */
package com.valtelin.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.MutableContextWrapper;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.GoogleAdvertisingApi;

import java.io.File;
import java.lang.reflect.Method;

public class CommonUtils {
    public static final String TAG = "CommonUtils";
    private static final int ONE_SECOND_MS = 1000;
    /**
     * Time of the previous isDoubleClick call in epoch milliseconds; it starts at 0, so the first
     * call always reports a slow tap.
     */
    private static long lastClickTime;

    public static int daysSince(long timestampMs) {
        long current = System.currentTimeMillis();
        // Integer division truncates toward zero: a timestamp 36 hours old gives 1, and a
        // timestamp less than a day in the future gives 0 rather than a negative value.
        long value = (current - timestampMs) / (24 * 3600 * 1000L);
        // Narrows the long day count to an int.
        return Long.valueOf(value).intValue();
    }

    public static final String currentTimeString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Identical to currentTimeString: epoch milliseconds as a decimal string.
     */
    public static final String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static boolean isAdTrackingEnabled(Context context) {
        Boolean gaidAvailable = GoogleAdvertisingApi.isPlayTrackingEnabled(context.getApplicationContext());
        // A null result from the advertising API, meaning the state is unknown, is treated as
        // tracking disabled.
        if (gaidAvailable == null) {
            return false;
        }
        return gaidAvailable;
    }

    public static File getInternalDirectory(Context context, String path) {
        File appCacheDir = null;
        // A blank path selects the app cache directory; any other path becomes a subfolder of the
        // private files directory, not of the cache.
        if (StringUtils.isBlank(path)) {
            appCacheDir = context.getCacheDir();
        } else {
            appCacheDir = new File(context.getFilesDir(), path);
        }
        // A failed mkdirs is only logged; the File is returned anyway and may not exist on disk.
        if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
            LogHelper.e(TAG, "getInternalDirectory fail ,the reason is make directory fail !");
        }
        return appCacheDir;
    }

    public static boolean isValidActivityContext(Context context) {
        if (context == null)
            return false;

        Context baseContext;
        // Only one MutableContextWrapper layer is unwrapped; any other non-Activity wrapper fails
        // the instanceof test below and yields false.
        if (context instanceof MutableContextWrapper) {
            baseContext = ((MutableContextWrapper) context).getBaseContext();
        } else {
            baseContext = context;
        }

        return baseContext instanceof Activity && isValidActivity((Activity) baseContext);
    }

    public static String getAdvertisingId(Context context) {
        // Returns an empty string when the Play services class named here cannot be loaded or the
        // lookup fails.
        return reflectAdvertisingId(context, "com.google.android.gms.ads.identifier.AdvertisingIdClient");
    }

    public static boolean isValidActivity(Activity activity) {
        if (activity == null) {
            LogHelper.e(TAG, "isValidActivity Activity is null!");
            return false;
        }
        boolean isValid;
        // Either flag marks the Activity as unusable for UI work such as showing or dismissing
        // dialogs.
        if (activity.isFinishing() || activity.isDestroyed()) {
            isValid = false;
            LogHelper.e(TAG, "isValidActivity Activity is invalid. " + activity + " isFinishing-->" + activity.isFinishing()
                    + " isDestroyed-->" + activity.isDestroyed());
        } else {
            isValid = true;
        }
        return isValid;
    }

    private static String reflectAdvertisingId(Context context, String reflectAdvertisingId) {
        String advertisingId = "";
        try {
            // Only checks that the class can be loaded; a ClassNotFoundException skips the
            // reflective call and leaves the empty default.
            Class.forName(reflectAdvertisingId);
            // The ID is read reflectively through GoogleAdvertisingApi.getPlayAdId with the
            // application context. Any exception, including one thrown inside that method, is
            // logged and turns into "".
            Method method = GoogleAdvertisingApi.class.getDeclaredMethod("getPlayAdId", Context.class);
            advertisingId = (String) method.invoke(GoogleAdvertisingApi.class, context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getAdvertisingId services not available " + e.getMessage());
        }
        return advertisingId;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Passes when either the process calling in over IPC or this app's own process holds the
        // permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static File getExternalDirectory(Context context, String path) {
        File appCacheDir = null;
        String state = Environment.getExternalStorageState();

        // When external storage is not mounted, nothing is created and null is returned, which
        // lets getCacheDirectory fall back to internal storage.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (StringUtils.isBlank(path)) {
                appCacheDir = context.getExternalCacheDir();
            } else {
                // A non-blank path is passed as the type argument, which gives a subfolder of the
                // app's external files directory.
                appCacheDir = context.getExternalFilesDir(path);
            }
            if (appCacheDir == null) {
                // Fallback for when the framework returns null: for example, package "com.x" and
                // path "img" give <external root>/Android/data/com.x/cache/img.
                appCacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/" + path);
            }
            if (!appCacheDir.exists()) {
                if (!appCacheDir.mkdirs()) {
                    LogHelper.e(TAG, "getExternalDirectory fail ,the reason is make directory fail !");
                }
            }
        } else {
            LogHelper.e(TAG, "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return appCacheDir;
    }

    public static void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public static File getCacheDirectory(Context context, String path) {
        // getExternalDirectory returns null only when external storage is not mounted, so internal
        // storage is used only in that case.
        File appCacheDir = getExternalDirectory(context, path);
        if (appCacheDir == null) {
            appCacheDir = getInternalDirectory(context, path);
        }

        if (appCacheDir == null) {
            LogHelper.e(TAG, "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        } else {
            // Tries creation again because both sub-methods return the directory even when mkdirs
            // failed.
            if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                LogHelper.e(TAG, "getCacheDirectory fail ,the reason is make directory fail !");
            }
        }
        return appCacheDir;
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            // Unwraps one ContextWrapper layer of the dialog's context to find the owning
            // Activity.
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Dismissal is skipped while the Activity is finishing or destroyed; a dialog
                // attached to a non-Activity context is dismissed without this check.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dismissDialogSafely(dialog);
                }
            } else {
                dismissDialogSafely(dialog);
            }
        }
    }

    private static void dismissDialogSafely(Dialog dialog) {
        try {
            // Any exception thrown by dismiss is swallowed, so callers never see it.
            dialog.dismiss();
        } catch (Exception e) {
            //ignore it
        }
    }

    /** Same as isDoubleClick: true for a tap less than a second after the previous one. */
    public static boolean isFastClick() {
        return isDoubleClick();
    }

    public static boolean isDoubleClick() {
        long curTimeMs = System.currentTimeMillis();
        // Example: a previous tap at 10000 ms and this one at 10800 ms give 800 < 1000, so the
        // result is true.
        boolean isDoubleClick = (curTimeMs - lastClickTime) < ONE_SECOND_MS;
        // Updated on every call, even a fast one, so taps arriving every 800 ms keep returning
        // true indefinitely.
        lastClickTime = curTimeMs;
        return isDoubleClick;
    }

    public static void copyToClipboard(Context context, String text) {
        // Text that StringUtils treats as blank leaves the clipboard unchanged.
        if (StringUtils.isNotBlank(text)) {
            ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text label", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    public static void exitApp() {
        // Returns immediately; the exit happens about 1.5 s later on a pool thread.
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so the process ends even if the sleep is interrupted.
                    System.exit(0);
                }
            }
        });
    }

    /**
     * 获取剪切板内容
     */
    public static String getClipboardText(Context context) {
        String content = "";
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = clipboardManager.getPrimaryClip();
            // Only the first clip item is read; a missing clip, an empty clip or an item without
            // text leaves the result as "".
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null && item.getText() != null) {
                    content = item.getText().toString();
                }
            }
            return content;
        } catch (Exception e) {
            // Any exception is logged, and the empty default is returned.
            LogHelper.e(TAG, "getClipboardContent error!", e);
        }
        return content;
    }

    public static String getEmptyId(Context context) {
        // Ignores the context and returns an empty string on every call.
        return "";
    }
}
