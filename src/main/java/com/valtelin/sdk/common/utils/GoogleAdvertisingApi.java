/*
 * Both public methods load the client class by name and call its static getAdvertisingIdInfo by
 * reflection. They then read one property of the returned object by method name, also by
 * reflection. Any Throwable, such as a missing class or method or a failure inside the client,
 * becomes the neutral answer: "" for the id and null for the tracking flag.
 */
package com.valtelin.sdk.common.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads Google Play's advertising id through play-services-ads-identifier's AdvertisingIdClient
 * when the game ships it (looked up by name, so the SDK runs without it). Must not be called on
 * the main thread.
 */
public class GoogleAdvertisingApi {

    private static final String CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    private GoogleAdvertisingApi() {
    }

    private static Object getInfo(Context context) throws Exception {
        Class<?> client = Class.forName(CLIENT);
        Method getInfo = client.getMethod("getAdvertisingIdInfo", Context.class);
        // The receiver is null because getAdvertisingIdInfo is static. Exceptions thrown inside it
        // arrive wrapped in InvocationTargetException.
        return getInfo.invoke(null, context);
    }

    /** @return the advertising id, or "" when it can't be read */
    public static String getPlayAdId(Context context) {
        try {
            Object info = getInfo(context);
            if (info == null) {
                return "";
            }
            // The method is looked up on the runtime class of info, so no compile-time dependency
            // on the Info type is needed.
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : String.valueOf(id);
        } catch (Throwable e) {
            // Catching Throwable also covers NoClassDefFoundError and other linkage errors raised
            // while the client loads.
            return "";
        }
    }

    /** @return true when ad tracking is allowed, false when limited, null when unknown */
    public static Boolean isPlayTrackingEnabled(Context context) {
        try {
            Object info = getInfo(context);
            if (info == null) {
                return null;
            }
            Object limited = info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
            // The answer inverts the limit flag: isLimitAdTrackingEnabled true means tracking is
            // not enabled, so false. A result that is not a Boolean gives null.
            return limited instanceof Boolean ? !((Boolean) limited) : null;
        } catch (Throwable e) {
            return null;
        }
    }
}
