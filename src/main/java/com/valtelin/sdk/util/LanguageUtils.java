/*
 * Decides the app language and stores it in UserInformation. applyAppLanguage takes the first
 * source available: a saved locale index, then the language argument mapped through the language
 * adapter, then the system language and country. configAppLanguage then reduces the chosen pair to
 * a supported SDKLanguage, or to en-US when none matches. Only the first two branches apply a
 * Locale to the application context.
 */
package com.valtelin.sdk.util;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.global.model.SDKLanguage;
import com.valtelin.sdk.helper.SDKLocaleUtil;
import com.valtelin.sdk.util.StringUtils;

import java.util.Locale;

public final class LanguageUtils {
    private static final String TAG = "LanguageUtils";
    public static final String DEFAULT_LANGUAGE = "en-US";

    private LanguageUtils() {
    }

    public static final LanguageUtils INSTANCE = new LanguageUtils();

    /**
     * 应用语言配置
     *
     * @param language 语言Index，无法解析时按0处理
     */
    public static void applyAppLanguage(Context context, String language) {
        final UserInformation userInformation = UserInformation.getInstance();
        int localIndex = userInformation.getAppLocale();
        Locale locale;
        // A nonzero saved index overrides the argument, so an index saved on an earlier call wins
        // on every later call.
        if (localIndex != 0) {
            // 本地配置了语言
            locale = SDKLocaleUtil.getLocale(localIndex);
            // The locale is applied to the application context rather than to the passed context,
            // so it is not tied to one activity.
            SDKLocaleUtil.configContext(context.getApplicationContext(), locale);
            configAppLanguage(locale.getLanguage(), locale.getCountry());
        } else if (StringUtils.isNotEmpty(language)) {
            // 本地未配置语言
            int index = 0;
            // A non-numeric argument such as "abc" leaves index at 0. "3" gives 3.
            try {
                index = Integer.parseInt(language);
            } catch (NumberFormatException e) {
            }

            // 解析语言配置
            localIndex = ResourceProvider.INSTANCE.getLanguageAdapter().mapLocale(index);
            // The mapped index, not the raw one, picks the locale. Saving it means the next call
            // takes the first branch.
            locale = SDKLocaleUtil.getLocale(localIndex);
            // 保存语言Index
            userInformation.setAppLocale(localIndex);
            SDKLocaleUtil.configContext(context.getApplicationContext(), locale);
            configAppLanguage(locale.getLanguage(), locale.getCountry());
        } else {
            // 应用语言无配置，使用系统默认配置
            configAppLanguage(DeviceInfoUtil.getSystemLanguage(), DeviceInfoUtil.getSystemCountry());
        }
    }

    /**
     * 配置应用语言
     * @param language 语言
     * @param country  国家
     */
    public static void configAppLanguage(String language, String country) {
        LogHelper.d(TAG, "configAppLanguage language=" + language + " country=" + country);
        SDKLanguage sdkLanguage = SDKLanguage.Companion.fromLanguage(language, country);
        // A null result means the language and country pair is unsupported.
        if (sdkLanguage != null) {
            // 使用系统支持语言
            UserInformation.getInstance().setAppLanguage(sdkLanguage.getLanguage());
        } else {
            // 不支持时使用默认语言
            UserInformation.getInstance().setAppLanguage(DEFAULT_LANGUAGE);
        }
    }

    /**
     * 获取系统语言与国家。
     */
    public static String getLanguageCountry() {
        // A system language of en with country US gives "en-US".
        return DeviceInfoUtil.getSystemLanguage() + "-" + DeviceInfoUtil.getSystemCountry();
    }
}
