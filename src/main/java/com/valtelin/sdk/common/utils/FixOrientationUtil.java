/*
 * The workaround acts only when the system is exactly API 26 and the activity's theme is
 * translucent or floating. It then sets the activity's private ActivityInfo orientation to
 * UNSPECIFIED by reflection. Any failure of the reflection is swallowed, and the declared
 * orientation stays as it is.
 */
package com.valtelin.sdk.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * Android 8.0 (API 26) throws "Only fullscreen opaque activities can request orientation" when a
 * translucent activity has a fixed orientation. Called before super.onCreate, this clears the
 * manifest orientation of such an activity so it can start; the activity sets its orientation
 * afterwards.
 */
public class FixOrientationUtil {

    private FixOrientationUtil() {
    }

    public static void FixOrientionBug(Activity activity) {
        // The test uses != rather than <, so API 27 and later also return at once, as do all
        // earlier levels.
        if (activity == null || Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isTranslucent(activity)) {
            return;
        }
        try {
            // getDeclaredField on Activity itself finds the field whatever subclass is passed. If
            // the field is absent it throws, and the catch absorbs that.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            if (info != null) {
                // Only the in-memory ActivityInfo of this activity instance is changed; the
                // manifest itself stays as it is.
                info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        } catch (Exception ignored) {
            // not reachable on this system: left as it is
        }
    }

    private static boolean isTranslucent(Activity activity) {
        // The attributes are resolved against the activity's current theme, which is why the call
        // must run after the theme is set.
        TypedArray ta = activity.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent,
                android.R.attr.windowIsFloating});
        try {
            // Index 0 and index 1 follow the order of the attribute array. Either flag counts, and
            // an attribute the theme lacks reads as false.
            return ta.getBoolean(0, false) || ta.getBoolean(1, false);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            ta.recycle();
        }
    }
}
