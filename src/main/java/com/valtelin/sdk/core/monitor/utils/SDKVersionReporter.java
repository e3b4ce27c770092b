/*
 * Builds a map from SDK names to version strings for reporting. getSDKVersion reads the store
 * channel from the SDKInformation data bundle, turns it into a PlatformInfo.Platform, and runs the
 * one store-specific lookup that matches it. The other lookups read a static version field by
 * reflection or read a manifest meta-data entry, and most of them fall back to an empty string on
 * failure. The map receives four puts: the two constant keys, the channel string, and the current
 * ad platform's name, each paired with its version.
 */
package com.valtelin.sdk.core.monitor.utils;

import android.content.Context;

import com.valtelin.sdk.config3.LaasGlobalKeys;
import com.valtelin.sdk.platform.AdPlatformManager;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.util.ManifestUtil;
import com.valtelin.sdk.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SDKVersionReporter {
    public static final String FACEBOOK = "facebook";
    public static final String FIREBASE = "firebase";

    /**
     * Reads from the AdPlatformManager singleton on every call; getSDKVersion calls the same
     * singleton separately to get the key this value is stored under.
     */
    private static String getAdSDKVersion() {
        return AdPlatformManager.getInstance().getCurrentPlatform().getSDKVersion();
    }

    private static String getAmazonVersion() {
        // A null result from ReflectUtil, such as when the class or field cannot be read, becomes
        // "" so the map never holds null for this store.
        String version = ReflectUtil.getStaticFieldValue("com.amazon.device.iap.PurchasingService", "SDK_VERSION");
        return version == null ? "" : version;
    }

    private static String getAptoideVersion() {
        String version = ReflectUtil.getStaticFieldValue("com.appcoins.billing.sdk.BuildConfig", "VERSION_NAME");
        return version == null ? "" : version;
    }

    private static String getFacebookVersion() {
        try {
            // Loading the class by name at runtime avoids a compile-time dependency on that
            // library. Each of the four caught failures prints a stack trace and falls through to
            // "", but a static field that holds null is returned as null.
            Class fbClazz = Class.forName("com.facebook.FacebookSdkVersion");
            Field buildField = fbClazz.getField("BUILD");
            return (String) buildField.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e2) {
            e2.printStackTrace();
        }
        return "";
    }

    private static String getFirebaseVersion() {
        // The value is a constant and is not read from any class or manifest at runtime.
        return "21.0.0";
    }

    private static String getGooglePlayBillingVersion(Context context) {
        return ManifestUtil.getMetaDataString(context, "com.google.android.play.billingclient.version", "");
    }

    private static String getHWVersion() {
        String version = "";
        try {
            // This lookup catches any Exception, so a missing class, a missing or non-public
            // field, or a non-String value all yield "".
            Class fbClazz = Class.forName("com.huawei.android.hms.agent.HMSAgent");
            Field buildField = fbClazz.getField("CURVER");
            version = (String) buildField.get(null);
            return version;
        } catch (Exception e) {
            return "";
        }
    }

    private static String getOneStoreVersion() {
        String version = ReflectUtil.getStaticFieldValue("com.onestore.iap.sdk.BuildConfig", "VERSION_NAME");
        return version == null ? "" : version;
    }

    public static Map<String, Object> getSDKVersion() {
        String googleBillingClientVersion;
        // The channel string picks the platform and is also the map key for the store version. For
        // example, a channel that maps to SAMSUNG stores the reflected Samsung library version
        // under that same channel string.
        String channel = SDKInformation.getInstance().getDataBundle().getStringData(LaasGlobalKeys.STORE);
        PlatformInfo.Platform current = PlatformInfo.Platform.getPlatByPublishPlatName(channel);
        // The store SDK whose version is reported depends on the publish platform
        switch (current) {
            case GOOGLEPLAY:
                googleBillingClientVersion = getGooglePlayBillingVersion(LAASGlobalApplicationProxy.getContext());
                break;
            case ONESTORE:
                googleBillingClientVersion = getOneStoreVersion();
                break;
            case HUAWEI:
                googleBillingClientVersion = getHWVersion();
                break;
            case SAMSUNG:
                googleBillingClientVersion = getSamsungVersion();
                break;
            case AMAZON:
                googleBillingClientVersion = getAmazonVersion();
                break;
            case APTOIDE:
                googleBillingClientVersion = getAptoideVersion();
                break;
            // Platforms without a case still get an entry: "" under the channel key.
            default:
                googleBillingClientVersion = "";
                break;
        }
        Map<String, Object> params = new HashMap();
        params.put(FACEBOOK, getFacebookVersion());
        params.put(FIREBASE, getFirebaseVersion());
        // HashMap accepts a null key, so a null channel is stored under null rather than throwing.
        params.put(channel, googleBillingClientVersion);
        params.put(AdPlatformManager.getInstance().getCurrentPlatform().getName(), getAdSDKVersion());
        return params;
    }

    private static String getSamsungVersion() {
        String version = ReflectUtil.getStaticFieldValue("com.samsung.android.sdk.iap.lib.BuildConfig", "VERSION_NAME");
        return version == null ? "" : version;
    }

    /**
     * Kept as an empty public method, so calling it has no effect.
     */
    @Deprecated
    public static void trackSDKVersion() {
    }
}
