/*
 * Groups third-party keys, ids and mode flags as public static final String constants that callers
 * read directly by name, with no instance or loading step.
 */
package com.valtelin.sdk.core.config;

/**
 * These compile-time constants are inlined into the classes that read them, so a changed value
 * only takes effect once every reading class is recompiled.
 */
@Deprecated
public class SDKConfig {
    public static final String LOCATION = "";
    public static final String PASSPORTKEY = "";//登陆密钥

    public static final String PURCHASE_MODE = "1";//支付模式
    public static final String ADJUST_APP_TOKEN = "";
    public static final String USER_MODE = "1";//用户模式

    public static final String APPSFLYER_DEEPLINK = "";//深度链接

    public static final String GOOGLE_API_KEY = "";//google支付model秘钥

    public static final String CHARTBOOST_APP_ID = "";
    public static final String CHARTBOOST_APP_SIGNATURE = "";

    public static final String ADWORDS_APP_ID = "";//谷歌推广参数
    public static final String ADWORDS_APP_INSTALL_LABEL = "";//应用安装活动id
    /**
     * Held as text rather than a number, so a caller needing a numeric value must parse it, for
     * example "0.00" to 0.0.
     */
    public static final String ADWORDS_APP_INSTALL_VALUE = "0.00";//安装值
    public static final String ADWORDS_PURCHASE_LABEL = "";//应用支付活动id

    public static final String APPFLYER_KEY = "";//appflyer应用内付费token

    public static final String SECRETKEY = "";//server to server token

    public static final String PRODUCTID = "";//支付id

    public static final String FACEBOOK_APP_ID = "";//facebook AppId
    public static final String INMOBI_APP_ID = "";//inMobi AppId

    public static final String PTCODE = "";
    public static final String GA_USER_ID = "";

    public static final String GAMECODE = "";

}
