/*
 * Builds the configuration and plugin for the platform that AdSdkManager adds under the
 * "TIKTOK_APP_ID" key. createConfig wraps the key and enabled flag with verbose logging, and build
 * creates the plugin class by reflection.
 */
package com.valtelin.sdk.platform;

import com.valtelin.sdk.settings.SdkConfig;
import com.valtelin.sdk.settings.SdkPlugin;
import com.valtelin.sdk.util.ReflectUtil;
import com.valtelin.sdk.ad.LogLevel;
import com.valtelin.sdk.common.log.LogHelper;

public class AppsFlyerConfigFactory2 implements PlatformFactory {
    public static final String TAG = "AppsFlyerConfigFactory";

    @Override
    public SdkConfig createConfig(String key, boolean isEnable) {
        SdkConfig configuration = new SdkConfig(key);
        configuration.setEnabled(isEnable);
        configuration.setLogLevel(LogLevel.VERBOSE);
        return configuration;
    }

    private static final String TIKTOK_PLATFORM_CLASS_NAME = "com.valtelin.sdk.ad.TiktokPlatform";

    @Override
    public SdkPlugin build() {
        SdkPlugin platform = null;
        try {
            platform = (SdkPlugin) ReflectUtil.createObject(TIKTOK_PLATFORM_CLASS_NAME);
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogHelper.w(TAG, "TiktokPlatform create Object failed!");
        }
        return platform;
    }
}
