/*
 * Shows toasts from literal text, a string resource id or a resource name, but only when the
 * context is an Activity that CommonUtils.isValidActivity accepts. Empty text, an empty name or a
 * rejected context shows nothing. The two-argument text and name forms pass Gravity.NO_GRAVITY to
 * their gravity variants.
 */
package com.valtelin.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;

public class ToastUtil {

    /**
     * Any non-Activity context, such as the application context, is rejected.
     */
    private static boolean isValidContext(Context ctx) {
        return (ctx instanceof Activity && CommonUtils.isValidActivity((Activity) ctx));
    }

    public static void toastByData(Context ctx, String data) {
        toastByData(ctx, data, Gravity.NO_GRAVITY);
    }

    /**
     * Gravity is applied with zero x and y offsets.
     */
    public static void toastByData(Context ctx, String data, int gravity) {
        if (StringUtils.isNotEmpty(data) && isValidContext(ctx)) {
            Toast toast = Toast.makeText(ctx, data, Toast.LENGTH_SHORT);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        }
    }

    /**
     * Shows a LENGTH_LONG toast and leaves gravity unset.
     */
    public static void toastByDataDefaultGravity(Context ctx, String toast) {
        if (StringUtils.isNotEmpty(toast) && isValidContext(ctx)) {
            Toast.makeText(ctx, toast, Toast.LENGTH_LONG).show();
        }
    }

    public static void toastByID(Context ctx, int resId) {
        // Only -1 is treated as "no resource"; any other id, including 0, is passed to Toast.
        if (resId != -1 && isValidContext(ctx)) {
            Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void toastByResName(Context ctx, String resName) {
        toastByResName(ctx, resName, Gravity.NO_GRAVITY);
    }

    /**
     * The name is resolved through ResourceUtils.getString first; the resolved text itself is not
     * checked for emptiness.
     */
    public static void toastByResName(Context ctx, String resName, int gravity) {
        if (StringUtils.isNotEmpty(resName) && isValidContext(ctx)) {
            String data = ResourceUtils.getString(ctx, resName);
            Toast toast = Toast.makeText(ctx, data, Toast.LENGTH_SHORT);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        }
    }
}
