/*
 * Chooses the app language and stores its tag in UserInformation. A nonzero stored locale id wins
 * first. Otherwise a numeric string from the caller is mapped through the variant's
 * LanguageAdapter. Failing both, the system language and country are used. configAppLanguage turns
 * any language and country pair into a supported SDKLanguage, and uses en-US when there is no
 * match.
 */
package com.valtelin.sdk.global.utils;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.global.model.SDKLanguage;
import com.valtelin.sdk.helper.SDKLocaleUtil;
import com.valtelin.sdk.util.DeviceInfoUtil;
import com.valtelin.sdk.util.StringUtils;

import java.util.Locale;

/**
 * 语言工具类
 */
public final class LanguageUtils {

    private LanguageUtils() {
    }

    private static final String TAG = "LanguageUtils";
    public static final String DEFAULT_LANGUAGE = "en-US";
    public static final LanguageUtils INSTANCE = new LanguageUtils();

    /**
     * 应用语言设置
     */
    public final void applyAppLanguage(Context context, String localAppLanguage) {
        int appLocale = UserInformation.getInstance().getAppLocale();
        // A value of 0 means no locale has been chosen yet.
        if (appLocale != 0) {
            Locale locale = SDKLocaleUtil.getLocale(appLocale);
            SDKLocaleUtil.configContext(context.getApplicationContext(), locale);
            configAppLanguage(locale.getLanguage(), locale.getCountry());
        } else {
            if (StringUtils.isNotEmpty(localAppLanguage)) {
                try {
                    // A non-numeric string becomes 0, which is still passed to mapLocale.
                    appLocale = Integer.parseInt(localAppLanguage);
                } catch (NumberFormatException unused) {
                    appLocale = 0;
                }
                int mapLocale = GlobalResourceProvider.INSTANCE.getLanguageAdapter().mapLocale(appLocale);
                Locale locale2 = SDKLocaleUtil.getLocale(mapLocale);
                // The mapped id is stored, so a later call takes the first branch whenever
                // mapLocale returned a nonzero value.
                UserInformation.getInstance().setAppLocale(mapLocale);
                SDKLocaleUtil.configContext(context.getApplicationContext(), locale2);
                configAppLanguage(locale2.getLanguage(), locale2.getCountry());
            } else {
                // This branch sets only the language tag; it neither configures the context nor
                // stores a locale id.
                configAppLanguage(DeviceInfoUtil.getSystemLanguage(), DeviceInfoUtil.getSystemCountry());
            }
        }
    }

    public final void configAppLanguage(String language, String country) {
        LogHelper.d(TAG, "configAppLanguage language=" + language + " country=" + country);
        SDKLanguage fromLanguage = SDKLanguage.Companion.fromLanguage(language, country);
        if (fromLanguage != null) {
            UserInformation.getInstance().setAppLanguage(fromLanguage.getLanguage());
        } else {
            // Same value as DEFAULT_LANGUAGE, used for unsupported pairs.
            UserInformation.getInstance().setAppLanguage("en-US");
        }
    }

    /**
     * 获取国际化标签
     *
     * @return 语言代码-国家代码
     */
    public final String getLocaleTag() {
        // Reads the device's system settings rather than the chosen app language, for example
        // giving "en-US".
        return DeviceInfoUtil.getSystemLanguage() + "-" + DeviceInfoUtil.getSystemCountry();
    }

}
