/*
 * Builds the plugin by reflection from a fixed class name, seeds it with device data, and supplies
 * a config whose environment follows the debug flag. The listener it creates only logs; when
 * AdPlatformManager.register wraps it, callbacks are still notified. build returns null when the
 * plugin cannot be created.
 */
package com.valtelin.sdk.platform;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valtelin.sdk.settings.SdkConfig;
import com.valtelin.sdk.settings.ConversionListener;
import com.valtelin.sdk.settings.SdkPlugin;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.ReflectUtil;
import com.valtelin.sdk.ad.LogLevel;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.deeplink.DebugTipController;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdjustPlatformFactory implements PlatformFactory {

    public static final String LOG_TAG = "AdjustPlaformFactory";
    /**
     * operation environment, production：online, sandbox：debug.
     */
    public static final String ENVIRONMENT_KEY = "environment";
    public static final String SANDBOX_VALUE = "sandbox";
    public static final String PRODUCTION_VALUE = "production";
    private static final String ADJUST_PLATFORM_CLASS = "com.valtelin.sdk.ad.AdjustPlatform";

    /**
     * Runs on the executor, so gpId may be attached after build has returned; it uses the SDK
     * uuid, or the push token when the uuid is empty.
     */
    private void addGpId(final SdkPlugin platform, final Context context) {
        ExecutorManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                String gpId = SDKInformation.getInstance().getUuid();
                if (TextUtils.isEmpty(gpId)) {
                    gpId = SDKInformation.getInstance().getPushToken(context);
                }
                platform.addPublicData(PlatformConstants.GP_ID_KEY, gpId);
            }
        });
    }

    @Override
    public SdkPlugin build() {
        SdkPlugin platform = null;
        try {
            // A RuntimeException from the creation or the cast is caught below and logged, and
            // null is returned; the context comes from the global application proxy because build
            // takes no argument.
            platform = (SdkPlugin) ReflectUtil.createObject(ADJUST_PLATFORM_CLASS);
            Context context = LAASGlobalApplicationProxy.getContext();
            // ANDROID_ID_KEY carries the client key hash and DEVICE_TYPE_KEY carries the device
            // id.
            platform.addPublicData(PlatformConstants.ANDROID_ID_KEY,
                    SDKInformation.getInstance().getClientKeyHash());
            platform.addPublicData(PlatformConstants.DEVICE_MODEL_KEY,
                    SDKInformation.getInstance().getDeviceModel());
            platform.addPublicData(PlatformConstants.DEVICE_TYPE_KEY,
                    SDKInformation.getInstance().getDeviceId(context));
            platform.addPublicData(PlatformConstants.BRAND_KEY, Build.BRAND);
            addGpId(platform, context);
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogHelper.w(LOG_TAG, "AdjustPlatform create Object failed!");
        }
        return platform;
    }

    @Override
    public SdkConfig createConfig(String appToken, boolean enabled) {
        SdkConfig config = new SdkConfig(appToken);
        config.setEnabled(enabled);
        // A debug build gets "sandbox" and any other build "production", stored under the
        // environment key; the log level is always VERBOSE.
        String environment = DebugTipController.isDebug() ? SANDBOX_VALUE : PRODUCTION_VALUE;
        Map<String, String> map = new HashMap<>();
        map.put(ENVIRONMENT_KEY, environment);
        config.addExtraConfig(map);
        LogLevel logLevel = LogLevel.VERBOSE;
        config.setLogLevel(logLevel);
        config.setConversionListener(createAttributionListener());
        return config;
    }

    /**
     * Logs each open-attribution pair on its own line and skips a null map; the conversion-data
     * methods do nothing here, and when the config comes from AdPlatformManager.register its
     * wrapper still delivers those results to callbacks.
     */
    private ConversionListener createAttributionListener() {
        return new ConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                LogHelper.d(LOG_TAG, "Adjust: onAppOpenAttribution");
                if (map != null) {
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        LogHelper.d(LOG_TAG, "Adjust: " + key + ":" + map.get(key));
                    }
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                LogHelper.d(LOG_TAG, "onAttributionFailure errorMessage=" + s);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
            }
        };
    }

}
