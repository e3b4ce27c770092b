/*
 * Creates the config with a logging-only conversion listener, VERBOSE logging and, depending on
 * the stored DMA status, a consent entry. build creates the plugin from a fixed class name by
 * reflection and returns null if that throws a RuntimeException.
 */
package com.valtelin.sdk.platform;

import com.valtelin.sdk.settings.SdkConfig;
import com.valtelin.sdk.settings.ConversionListener;
import com.valtelin.sdk.settings.SdkPlugin;
import com.valtelin.sdk.util.ReflectUtil;
import com.valtelin.sdk.ad.LogLevel;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.UserInformation;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerConfigFactory implements PlatformFactory {

    public static final String LOG_TAG = "AppsFlyerConfigFactory";
    public static final String NON_ORGANIC = "Non-organic";
    public static final String AF_STATUS_KEY = "af_status";
    /**
     * 是否首次启动app
     */
    public static final String IS_FIRST_LAUNCH_KEY = "is_first_launch";

    private static String PLATFORM_CLASS_NAME = "com.valtelin.sdk.ad.AppsFlyerPlatform";

    @Override
    public SdkConfig createConfig(String apiKey, boolean enabled) {
        SdkConfig adConfig = new SdkConfig(apiKey);
        adConfig.setEnabled(enabled);
        adConfig.setConversionListener(createAttributionListener());
        adConfig.setLogLevel(LogLevel.VERBOSE);
        applyConsent(adConfig);
        return adConfig;
    }

    @Override
    public SdkPlugin build() {
        SdkPlugin platform = null;
        try {
            platform = (SdkPlugin) ReflectUtil.createObject(PLATFORM_CLASS_NAME);
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogHelper.w(LOG_TAG, PLATFORM_CLASS_NAME + "AppsFlyerPlatform create Object failed!");
        }
        return platform;
    }

    /**
     * DMA 同意状态的参数名，仅在状态为 "10" 的子串时传入.
     */
    public static final String CONSENT_ADS_KEY = "consentAds";

    /**
     * Uses substring containment in "10": a status of "1", "0" or "10" adds {consentAds: status},
     * while "2" or "01" adds nothing.
     */
    private void applyConsent(SdkConfig adConfig) {
        String consentMode = UserInformation.getInstance().getDMAStatus();
        LogHelper.d(LOG_TAG, "consentMode = " + consentMode);
        String filterValues = "10";
        if (filterValues.contains(consentMode)) {
            Map<String, String> consentParams = new HashMap<String, String>();
            consentParams.put(AppsFlyerConfigFactory.CONSENT_ADS_KEY, consentMode);
            adConfig.addExtraConfig(consentParams);
        }
    }

    /**
     * Every method only logs, and success logs just the map size; any callback delivery comes from
     * the wrapper that AdPlatformManager.register installs around this listener.
     */
    private ConversionListener createAttributionListener() {
        return new ConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                LogHelper.d(LOG_TAG, "Appsflyer: onAppOpenAttribution");
            }

            @Override
            public void onAttributionFailure(String s) {
                LogHelper.d(LOG_TAG, "Appsflyer: onAttributionFailure");
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogHelper.d(LOG_TAG, "Appsflyer: error getting conversion data: " + errorMessage);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                LogHelper.d(LOG_TAG, "Appsflyer: onInstallConversionDataLoaded conversionData size="
                        + conversionData.size());
            }
        };
    }

}
