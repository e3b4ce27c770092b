/*
 * Maps the SDK's integer language codes to Locale objects and applies a chosen locale to Android
 * resources. getLocale looks the code up in localeMap and falls back to the device's system
 * locale. wrapWithUserLocale and applyUserLocale pass the user's stored app locale through
 * getLocale into configContext, which also changes the process-wide default Locale and LocaleList.
 * configAppLanguage separately turns a locale string into a short language tag stored on
 * UserInformation.
 */
package com.valtelin.sdk.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.util.SparseArray;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.util.DeviceInfoUtil;
import com.valtelin.sdk.util.StringUtils;

import java.util.Locale;

public class SDKLocaleUtil {
    public static final String TAG = "SDKUtil";
    /**
     * Keys 1 through 19 each map to one locale; any other code, such as 0 or 20, counts as
     * unsupported.
     */
    private static final SparseArray<Locale> localeMap = new SparseArray<>(18);

    static {
        localeMap.put(1, Locale.SIMPLIFIED_CHINESE);
        localeMap.put(2, Locale.US);
        localeMap.put(3, Locale.TRADITIONAL_CHINESE);
        localeMap.put(4, new Locale("vi", "VN"));
        localeMap.put(5, new Locale("th", "TH"));
        localeMap.put(6, Locale.KOREA);
        localeMap.put(7, new Locale("tr", "TR"));
        localeMap.put(8, Locale.JAPAN);
        localeMap.put(9, Locale.FRANCE);
        localeMap.put(10, Locale.GERMANY);
        localeMap.put(11, new Locale("pt", "PT"));
        localeMap.put(12, new Locale("es", "ES"));
        localeMap.put(13, new Locale("ru", "RU"));
        localeMap.put(14, new Locale("it", "IT"));
        localeMap.put(15, new Locale("ar", "SA"));
        localeMap.put(16, new Locale("in", "ID"));
        localeMap.put(17, new Locale("ms", "MY"));
        localeMap.put(18, new Locale("nl", "NL"));
        localeMap.put(19, new Locale("pl", "PL"));
    }

    /**
     * Any exception from the lookup or configuration returns the original context unchanged,
     * unlike applyUserLocale, which lets exceptions propagate.
     */
    public static Context wrapWithUserLocale(Context context) {
        try {
            return configContext(context, getLocale(UserInformation.getInstance().getAppLocale()));
        } catch (Exception e) {
            e.printStackTrace();
            return context;
        }
    }

    public static boolean isSupportedLocale(int sdkLocale) {
        // indexOfKey is negative for absent keys, so this is a plain membership test.
        return localeMap.indexOfKey(sdkLocale) >= 0;
    }

    public static void applyUserLocale(Context context) {
        configContext(context, getLocale(UserInformation.getInstance().getAppLocale()));
    }

    public static Locale getLocale(int sdkLocale) {
        LogHelper.i(TAG, "getSysLocale sdkLocale:" + sdkLocale);
        Locale locale;
        if (isSupportedLocale(sdkLocale)) {
            locale = localeMap.get(sdkLocale);
        } else {
            LogHelper.i(TAG, "getSysLocale[" + sdkLocale + "] not found in prepared map!!");
            // Example: getLocale(20) logs the miss and returns the system locale, while
            // getLocale(2) returns Locale.US.
            locale = DeviceInfoUtil.getSystemLocale();
        }
        return locale;
    }

    /**
     * Copies the current configuration instead of changing it in place, then applies the locale
     * three ways: as the process default, in a new configuration context returned to the caller,
     * and through an in-place update of the original Resources.
     */
    public static Context configContext(Context context, Locale locale) {
        LogHelper.i(TAG, "configSDKLocale locale:" + locale.toString());
        Resources resources = context.getResources();
        // 获得设置对象
        Configuration config = new Configuration();
        config.setTo(resources.getConfiguration());

        // 设置系统语言
        Locale.setDefault(locale);
        // LocaleList and Configuration.setLocales exist from API 24, so this path needs at least
        // that level.
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);//设置多语言

        context = context.createConfigurationContext(config);

        // 更新配置
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }


    /**
     * Does the same work as configContext but takes an SDK code and returns the updated
     * Configuration instead of a context.
     */
    public static Configuration configResources(Context context, int sdkLocale) {
        LogHelper.i(TAG, "configSDKLocale sdkLocale:" + sdkLocale);
        Locale locale = getLocale(sdkLocale);

        Resources resources = context.getResources();
        // 获得设置对象
        Configuration config = new Configuration();
        config.setTo(resources.getConfiguration());

        // 设置系统语言
        Locale.setDefault(locale);
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);//设置多语言

        context.createConfigurationContext(config);

        // 更新配置
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return config;
    }

    public static void configAppLanguage(String language, String locale) {
        LogHelper.i(TAG, "configAppLanguage language:" + language + " locale:" + locale);
        // A null or empty locale leaves the stored app language unchanged, and language is then
        // ignored.
        if (StringUtils.isNotEmpty(locale)) {
            // The checks run in order with substring matching, so the first match wins: "zh_TW",
            // "zh_HK" and "zh_MO" all give "tw", "en_TW" gives "en", and "ja" without "JP" falls
            // through to the language argument.
            if (locale.contains("zh") && locale.contains("TW")) {
                //台灣
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("zh") && locale.contains("HK")) {
                //香港
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("zh") && locale.contains("MO")) {
                //澳门
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("en")) {
                //英文
                UserInformation.getInstance().setAppLanguage("en");
            } else if (locale.contains("th")) {
                //泰文
                UserInformation.getInstance().setAppLanguage("th");
            } else if (locale.contains("vi")) {
                //越南文
                UserInformation.getInstance().setAppLanguage("vi");
            } else if (locale.contains("zh") && locale.contains("CN")) {
                //简体中文
                UserInformation.getInstance().setAppLanguage("zh");
            } else if (locale.contains("ja") && locale.contains("JP")) {
                //日文
                UserInformation.getInstance().setAppLanguage("jp");
            } else {
                //其他语言类型则使用参数传入的language
                UserInformation.getInstance().setAppLanguage(language);
            }
        }
    }

    public static void initPlatform(final Context context, String store) {
    }
}
