/*
 * Static helpers that read screen size, orientation and system bar state from a Context or
 * Activity, and change cutout and navigation bar settings on a Window. Sizes come from two
 * sources: the Resources display metrics, which describe the app's area and may leave out the
 * system bars, and the default display's real size, which covers the whole panel.
 * getRealScreenSize falls back to the metrics when there is no window service. Bar heights are
 * looked up by name among the framework's dimension resources. isNavBarVisible compares where the
 * content view ends on screen with the real screen size. The class holds no state.
 */
package com.valtelin.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen sizes, orientation, system bars and dp/px conversion.
 */
public class DisPlayUtil {

    private DisPlayUtil() {
    }

    /** dp to px, rounded. */
    public static int dip2px(Context context, float dp) {
        // density is px per dp; for example it is 1 at mdpi and 3 at xxhdpi.
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px. Negative values are truncated toward
        // zero instead.
        return (int) (dp * density + 0.5f);
    }

    /** A size given in dp, as px for layout params. */
    public static int toDp(Context context, int dp) {
        // Despite the name, both overloads return pixels: the value passes straight through
        // dip2px.
        return dip2px(context, dp);
    }

    public static int toDp(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static boolean isScreenPortrait(Context context) {
        // Any orientation other than portrait, including undefined, gives false, so
        // isScreenPortrait and isScreenLandscape can both be false at once.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Width of the app's display area in px. */
    public static int getDeviceWidth(Context context) {
        // These metrics follow the app's current resources, so the value swaps with orientation
        // and can leave out the system bars; getRealScreenSize gives the full panel.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the app's display area in px. */
    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** @return {width, height} of the whole screen in px, system bars included */
    @SuppressWarnings("deprecation")
    public static int[] getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window service the app-area metrics are used, so in that case the result may
        // not include the bars.
        if (wm == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return new int[]{dm.widthPixels, dm.heightPixels};
        }
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return new int[]{point.x, point.y};
    }

    /** "widthxheight" of the whole screen in px. */
    public static String getScreenResolution(Context context) {
        int[] size = getRealScreenSize(context);
        return size[0] + "x" + size[1];
    }

    public static int getScreenDensityDpi() {
        // Reads the system resources rather than the app's, so app-level configuration overrides
        // do not affect it.
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    /** Screen diagonal in inches, one decimal, as text (e.g. "6.5"). */
    @SuppressWarnings("deprecation")
    public static String getScreenPhysicSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // getRealMetrics fills the new object with full-panel values, including its xdpi and
            // ydpi.
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            // This fallback replaces dm with the app's own metrics object, which is then only
            // read.
            dm = context.getResources().getDisplayMetrics();
        }
        // Each axis is converted to inches on its own dpi, and the diagonal follows from
        // Pythagoras. For 1080x2400 at 400 dpi: 2.7 and 6.0 inches, so sqrt(7.29 + 36) = 6.58.
        double x = Math.pow(dm.widthPixels / (double) dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / (double) dm.ydpi, 2);
        double inches = Math.sqrt(x + y);
        // Rounds to one decimal: 6.58 * 10 = 65.8, which rounds to 66, and 66 / 10.0 gives "6.6".
        return String.valueOf(Math.round(inches * 10) / 10.0);
    }

    /** Refresh rate of the activity's display in Hz; 0 without an activity. */
    @SuppressWarnings("deprecation")
    public static float getScreenRefreshRate(Activity activity) {
        if (activity == null) {
            return 0f;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        return display == null ? 0f : display.getRefreshRate();
    }

    private static int getDimenPx(Context context, String name) {
        Resources res = context.getResources();
        // The lookup searches the framework's "android" package. It returns 0 when this system has
        // no dimension by that name, and the height is then reported as 0 px.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusHeight(Context context) {
        return getDimenPx(context, "status_bar_height");
    }

    public static int getNavBarHeight(Context context) {
        // Any orientation other than portrait uses the landscape dimension name.
        return getDimenPx(context, isScreenPortrait(context) ? "navigation_bar_height" : "navigation_bar_height_landscape");
    }

    /** @return true when the device shows a software navigation bar */
    public static boolean isSupportNavBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // If the framework resource is missing, the device counts as having no software navigation
        // bar.
        return id > 0 && res.getBoolean(id);
    }

    @SuppressWarnings("deprecation")
    public static boolean isStatusBarVisible(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        // Only the window's FLAG_FULLSCREEN is checked. A status bar that was hidden through
        // system UI visibility flags still reports as visible here.
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /** @return true when the navigation bar takes screen space in the activity's window */
    @SuppressWarnings("deprecation")
    public static boolean isNavBarVisible(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int visibility = decor.getSystemUiVisibility();
        // When the hide flag is set explicitly, the answer is known without measuring anything.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            return false;
        }
        int[] real = getRealScreenSize(activity);
        View content = decor.findViewById(android.R.id.content);
        // Before the first layout pass the content view has height 0, so the answer falls back to
        // whether the device has a software bar at all.
        if (content == null || content.getHeight() == 0) {
            return isSupportNavBar(activity);
        }
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        // The bar takes up space when the content stops short of the bottom or right edge of the
        // screen. For example, with a real size of 1080x2400 and content at y 80 with height 2190,
        // the content ends at 2270, which is less than 2400, so the result is true.
        return location[1] + content.getHeight() < real[1] || location[0] + content.getWidth() < real[0];
    }

    /** @return true for a left-to-right layout */
    public static boolean isLTR(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
    }

    /** Lets the window draw into the display cutout (notch) area, on API 28+. */
    public static void adaptDisplayCutoutMode(Window window) {
        // layoutInDisplayCutoutMode exists only from API 28, so older systems are left unchanged.
        if (window == null || Build.VERSION.SDK_INT < 28) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // Writing the attributes back is what makes the window apply the changed cutout mode.
        window.setAttributes(lp);
    }

    /** Hides the navigation bar (immersive sticky) on the window. */
    @SuppressWarnings("deprecation")
    public static void hideNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        // With the two LAYOUT flags, content is laid out as if the bar were hidden, so it does not
        // jump when the bar shows. IMMERSIVE_STICKY lets a swipe reveal the bar for a moment
        // before it hides again.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideNavigationBar(Activity activity) {
        if (activity != null) {
            // A null activity is ignored, the same as a null window in the overload.
            hideNavigationBar(activity.getWindow());
        }
    }
}
