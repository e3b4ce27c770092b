/*
 * Static helpers over the app's current Activity, as held by LAASGlobalApplicationProxy, and over
 * a shared map of click times. Most liveness checks funnel into isActivityAlive, which unwraps
 * ContextWrapper chains through findActivity; canFinish and finishAllActivities build on it so
 * that the task root is spared. The timestamp methods all return epoch seconds as text, except
 * currentTimestamp, which gives milliseconds. Identifier lookups delegate to CommonUtils, while
 * getOaid reaches the HMS client only by reflection, so this class loads without that library.
 */
package com.valtelin.sdk.json;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.util.CommonUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity state checks, the current page, click throttling, request timestamps, and the
 * advertising identifiers for SDKInformation: the Google advertising ID, its limit-tracking flag,
 * and on Huawei devices the OAID (read through the HMS identifier client when it is present).
 */
public class ActivityUtils {

    /**
     * Loaded by name in getOaid, so no compile-time dependency on the HMS library is needed.
     */
    private static final String HMS_ID_CLIENT = "com.huawei.hms.ads.identifier.AdvertisingIdClient";
    /** Taps on one key closer together than this count as a fast (repeated) click. */
    private static final long FAST_CLICK_INTERVAL_MS = 1000;
    /**
     * Maps each key to its last click time in ms. It is guarded by the class lock through the
     * synchronized isFastClick and clearFastClick, and it grows by one entry per distinct key
     * until cleared.
     */
    private static final Map<String, Long> lastClickTimes = new HashMap<>();

    private ActivityUtils() {
    }

    /** The Activity behind a context: the context itself or the base of a wrapper chain. */
    private static Activity findActivity(Context context) {
        Context c = context;
        while (c != null) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            if (c instanceof ContextWrapper) {
                Context base = ((ContextWrapper) c).getBaseContext();
                // A wrapper whose base is itself would loop forever, so the walk stops here
                // instead.
                if (base == c) {
                    return null;
                }
                c = base;
            } else {
                // A Context that is not a wrapper cannot lead to an Activity.
                return null;
            }
        }
        return null;
    }

    /** @return true when the context is (or wraps) an Activity that is not finishing or destroyed */
    public static boolean isActivityAlive(Context context) {
        Activity activity = findActivity(context);
        // A null context, or a chain with no Activity in it, yields false.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * isAlive and the five methods after it are aliases that give exactly the same result.
     */
    public static boolean isAlive(Context context) {
        return isActivityAlive(context);
    }

    public static boolean isValid(Context context) {
        return isActivityAlive(context);
    }

    public static boolean isActivityValid(Context context) {
        return isActivityAlive(context);
    }

    public static boolean isActivityAvailable(Context context) {
        return isActivityAlive(context);
    }

    public static boolean isValidActivity(Context context) {
        return isActivityAlive(context);
    }

    public static boolean isActive(Context context) {
        return isActivityAlive(context);
    }

    /** @return true for an Activity, or a wrapper whose base context is an Activity */
    public static boolean isActivityContext(Context context) {
        if (context instanceof Activity) {
            return true;
        }
        // Unlike findActivity, this looks only one wrapper deep: a wrapper around a wrapper around
        // an Activity returns false.
        return context instanceof ContextWrapper
                && ((ContextWrapper) context).getBaseContext() instanceof Activity;
    }

    /**
     * An SDK page may close itself; the task's root activity (the game) is never finished this way.
     */
    public static boolean canFinish(Activity activity) {
        // The && short-circuits, so a null or dead activity gives false before isTaskRoot is ever
        // called on it.
        return isActivityAlive(activity) && !activity.isTaskRoot();
    }

    /** Closes the SDK pages the flow ran in (never the game's root activity). */
    public static void finishAllActivities(Activity activity) {
        if (canFinish(activity)) {
            activity.finish();
        }
        Activity current = LAASGlobalApplicationProxy.getCurrentActivity();
        // The current activity may be a different page from the one passed in. Comparing by
        // reference avoids finishing the same page twice, and canFinish handles a null current
        // activity.
        if (current != activity && canFinish(current)) {
            current.finish();
        }
    }

    /** The current activity, else the application's context. */
    public static Context activityContextFallback() {
        Activity current = LAASGlobalApplicationProxy.getCurrentActivity();
        if (current != null) {
            return current;
        }
        return LAASGlobalApplicationProxy.getContext();
    }

    /** Simple class name of the current activity, or "" when none is known. */
    public static String currentPageName() {
        Activity current = LAASGlobalApplicationProxy.getCurrentActivity();
        return current == null ? "" : current.getClass().getSimpleName();
    }

    /**
     * @return true when the same key was clicked less than a second ago; each call records the
     * time of this click
     */
    public static synchronized boolean isFastClick(String key) {
        long now = System.currentTimeMillis();
        // put records this click and returns the previous time in one step, so even a fast click
        // moves the window forward. For example, taps at 0, 800 and 1600 ms give false, true,
        // true.
        Long last = lastClickTimes.put(key, now);
        return last != null && now - last < FAST_CLICK_INTERVAL_MS;
    }

    public static synchronized void clearFastClick() {
        lastClickTimes.clear();
    }

    /** Refusing the privacy terms exits the app. */
    public static void handlePrivacyRefused() {
        CommonUtils.exitApp();
    }

    /** Request timestamp: seconds since the epoch, as text. */
    public static String getTimeStamp() {
        // Integer division truncates, so 1700000000999 ms becomes 1700000000.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * getTimestamp through getTimeFromServer are aliases of getTimeStamp; getTimeFromServer also
     * reads the local clock, not a server.
     */
    public static String getTimestamp() {
        return getTimeStamp();
    }

    public static String timeStamp() {
        return getTimeStamp();
    }

    public static String currentTimeStamp() {
        return getTimeStamp();
    }

    public static String getTimeFromServer() {
        return getTimeStamp();
    }

    /** Milliseconds since the epoch, as text (for logs). */
    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getAdvertisingId(Context context) {
        return CommonUtils.getAdvertisingId(context);
    }

    /** The id this context's device is known by: its advertising id. */
    public static String resolveId(Context context) {
        return getAdvertisingId(context);
    }

    /** An unknown tracking state counts as limited (as in CommonUtils.isAdTrackingEnabled). */
    public static boolean isLimitAdTrackingEnabled(Context context) {
        return !CommonUtils.isAdTrackingEnabled(context);
    }

    /**
     * Returns "" when the HMS identifier client is absent or fails.
     */
    public static String getOaid(Context context) {
        try {
            Class<?> client = Class.forName(HMS_ID_CLIENT);
            Method getInfo = client.getMethod("getAdvertisingIdInfo", Context.class);
            // The method is static, hence the null receiver; the application context is passed in
            // place of the caller's context.
            Object info = getInfo.invoke(null, context.getApplicationContext());
            if (info == null) {
                return "";
            }
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
