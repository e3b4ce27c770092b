/*
 * Maps a platform key to a class name and instantiates that class by reflection. The result is
 * either an SdkApi, returned inside an SdkApiWrapper, or a BaseSdkApplication. A static
 * initializer fills both maps once, when the class loads, before any factory call. With a null or
 * empty platform, candidates are tried in insertion order and the first object of the right type
 * is returned. Otherwise only the named key is tried, and failure throws. Adding a platform means
 * adding matching entries to both maps.
 */
package com.valtelin.sdk.transfer;

import com.valtelin.sdk.platform.BaseSdkApplication;
import com.valtelin.sdk.platform.SdkApi;
import com.valtelin.sdk.platform.SdkApiWrapper;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.util.ReflectUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class RiverSDKTransfer {

    private static final String TAG = "RiverSDKTransfer";

    /**
     * LinkedHashMap keeps insertion order, which sets fallback priority: "global" first, then
     * "LAASGlobalg9", then "LAASGlobalj7".
     */
    private static final Map<String, String> API_CLASS_NAMES = new LinkedHashMap<>(8);
    private static final Map<String, String> APPLICATION_CLASS_NAMES = new LinkedHashMap<>(8);

    static {
        registerApiClasses();
        registerApplicationClasses();
    }

    private static void registerApiClasses() {
        API_CLASS_NAMES.put("global", "com.valtelin.sdk.global.GlobalSDKApi");
        API_CLASS_NAMES.put("LAASGlobalg9", "com.valtelin.sdk.LAASGlobal9SDKApi");
        API_CLASS_NAMES.put("LAASGlobalj7", "com.valtelin.sdk.GlobalLAASGlobalJ7SDKApi");
    }

    private static void registerApplicationClasses() {
        APPLICATION_CLASS_NAMES.put("global", "com.valtelin.sdk.global.GlobalSDKApplication");
        APPLICATION_CLASS_NAMES.put("LAASGlobalg9", "com.valtelin.sdk.LAASGlobal9Application");
        APPLICATION_CLASS_NAMES.put("LAASGlobalj7", "com.valtelin.sdk.LAASGlobalj7.JPApplication");
    }

    public static SdkApi createApi(String platform) {
        if (platform == null || platform.isEmpty()) {
            for (String candidate : API_CLASS_NAMES.keySet()) {
                String candidateClassName = API_CLASS_NAMES.get(candidate);
                if (candidateClassName == null || candidateClassName.isEmpty()) {
                    continue;
                }
                Object object = ReflectUtil.newInstance(candidateClassName);
                // instanceof is false for null, so a class that fails to instantiate or has the
                // wrong type moves on to the next candidate.
                if (object instanceof SdkApi) {
                    SdkApi sdkApi = (SdkApi) object;
                    LogHelper.i(TAG, "Fallback API implementation selected: " + candidateClassName);
                    return new SdkApiWrapper(sdkApi);
                }
            }
            // Reached only after every candidate has been skipped.
            throw new RuntimeException("RiverSDK: platform is empty and no available API implementation was found.");
        }

        // An unknown platform key gives a null class name here.
        String className = API_CLASS_NAMES.get(platform);
        Object object = ReflectUtil.newInstance(className);
        if (object == null) {
            throw new RuntimeException(className + " SDK:Create " + platform + " SDK Base Api Object Failed");
        }
        // Unlike the fallback path, there is no type check here, so an object of another type
        // throws ClassCastException.
        SdkApi sdkApi = (SdkApi) object;
        return new SdkApiWrapper(sdkApi);
    }

    public static BaseSdkApplication createApplication(String platform) {
        if (platform == null || platform.isEmpty()) {
            for (String candidate : APPLICATION_CLASS_NAMES.keySet()) {
                String candidateClassName = APPLICATION_CLASS_NAMES.get(candidate);
                if (candidateClassName == null || candidateClassName.isEmpty()) {
                    continue;
                }
                Object object = ReflectUtil.newInstance(candidateClassName);
                if (object instanceof BaseSdkApplication) {
                    LogHelper.i(TAG, "Fallback Application implementation selected: " + candidateClassName);
                    return (BaseSdkApplication) object;
                }
            }
            throw new RuntimeException("RiverSDK: platform is empty and no available Application implementation was found.");
        }

        // Same lookup as createApi, but against the application map.
        String className = APPLICATION_CLASS_NAMES.get(platform);
        Object object = ReflectUtil.newInstance(className);
        if (object == null) {
            throw new RuntimeException(className + " SDK:Create " + platform + " Application Object Failed");
        }
        // The result is returned directly, with no wrapper.
        return (BaseSdkApplication) object;
    }

}
