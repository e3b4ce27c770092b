/*
 * A static forwarder whose one method returns exactly what ActivityUtils.isActivityValid gives for
 * the same context.
 */
package com.valtelin.sdk.helper;

import android.content.Context;

import com.valtelin.sdk.json.ActivityUtils;

/**
 * Activity state check (see ActivityUtils).
 */
public class ActivityHelper {

    /**
     * The private constructor means the class is never instantiated and is used only through its
     * static method.
     */
    private ActivityHelper() {
    }

    /** @return true when the context is an Activity that is neither finishing nor destroyed */
    public static boolean isActivityValid(Context context) {
        return ActivityUtils.isActivityValid(context);
    }
}
