/*
 * Records whether the activity's window has a display cutout and how far it reaches in from the
 * left or right edge. initCheckNotchScreen posts a check to the decor view; when that runs it sets
 * isNotch and the static notchSizeHorizontal, which read false and 0 before then, below API 28, or
 * with no cutout. getInstance does not use its activity, so a caller must still run
 * initCheckNotchScreen before the getters mean anything. getStatusHeight reads the system status
 * bar dimension apart from the cutout.
 */
package com.alvelor.mysdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.List;

/**
 * Finds whether the screen has a notch (display cutout, API 28+) once the activity's window is
 * attached, and how far the cutout reaches into the side of a landscape screen.
 */
public class NotchScreenManager {
    private static final String TAG = "NotchScreenManager";
    private static NotchScreenManager sInstance;

    private boolean isNotch = false;
    /**
     * Static so getNotchSize_Horizontal can be read without getting the instance.
     */
    private static int notchSizeHorizontal = 0;

    private NotchScreenManager() {
    }

    public static synchronized NotchScreenManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new NotchScreenManager();
        }
        return sInstance;
    }

    /**
     * The cutout is only known once the decor view is attached, so the check runs from a post on
     * the decor view.
     */
    public void initCheckNotchScreen(final Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decorView.getRootWindowInsets();
                // Insets are null when the view is not attached; that case counts as no notch.
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout == null) {
                    isNotch = false;
                    notchSizeHorizontal = 0;
                    return;
                }
                List<Rect> rects = cutout.getBoundingRects();
                isNotch = rects != null && !rects.isEmpty();
                // Landscape example: a cutout on the left with safe insets left 96 and right 0
                // gives 96; the larger side is kept whichever edge it is on.
                notchSizeHorizontal = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
                Log.v(TAG, "isNotch:" + isNotch + ", horizontal:" + notchSizeHorizontal);
            }
        });
    }

    public boolean isNotch() {
        return isNotch;
    }

    /**
     * Width the cutout takes from the left or right edge, in px; 0 without a notch.
     */
    public static int getNotchSize_Horizontal() {
        return notchSizeHorizontal;
    }

    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
