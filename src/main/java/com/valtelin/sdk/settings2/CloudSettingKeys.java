/*
 * Names the preference keys for cloud-controlled settings such as login, purchase, cache,
 * reporting and request options. The interface declares each key as an implicitly public static
 * final string. The nested Keys class repeats every one with the same name and value, reachable as
 * Keys.X or through the shared keys instance. Implementing the interface, as CloudSettings does,
 * brings the names into scope unqualified. Most values carry the LAASGLOBAL_ prefix; the Twitter
 * and Facebook keys are stored under their bare names.
 */
package com.valtelin.sdk.settings2;

/**
 * PreferenceKeys for Cloud Settings SharedPreferences
 */
public interface CloudSettingKeys {

    // app语言
    String APP_LANGUAGE = "LAASGLOBAL_APP_LANGUAGE";
    // TWITTER平台 ConsumerKey 值
    String TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY";
    // TWITTER平台 ConsumerSecret 值
    String TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET";
    // TWITTER登录标识
    String TWITTER_LOGIN_TYPE = "TWITTER_LOGIN_TYPE";
    // FACEBOOK登录标识
    String FACEBOOK_LOGIN_TYPE = "FACEBOOK_LOGIN_TYPE";
    // TWITTER分享标识
    String TWITTER_SHARE_TYPE = "TWITTER_SHARE_TYPE";
    // 角色模式
    String USER_MODE = "LAASGLOBAL_USER_MODE";
    // 充值模式
    String PURCHASE_MODE = "LAASGLOBAL_PURCHASE_MODE";
    // 第三方登录类别列表
    String THIRD_LOGIN_LIST = "LAASGLOBAL_THIRD_LOGIN_LIST";
    // 第三方分享类别列表
    String THIRD_SHARE_LIST = "LAASGLOBAL_THIRD_SHARE_LIST";
    // 地区号列表
    String AREA_CODE_LIST = "LAASGLOBAL_AREA_CODE_LIST";
    // 是否显示预登录界面
    String SHOW_PRE_LOGIN_VIEW = "LAASGLOBAL_SHOW_PRE_LOGIN_VIEW";
    // 是否显示欢迎弹框
    String SHOW_WELCOME_DIALOG = "LAASGLOBAL_SHOW_WELCOME_DIALOG";
    // 是否开启登录状态缓存
    String OPEN_LOGIN_CACHE = "LAASGLOBAL_OPEN_LOGIN_CACHE";
    // 韩国年龄层级
    String KOREA_AGE_LEVEL = "LAASGLOBAL_KOREA_AGE_LEVEL";
    // usercenter标识
    String USERCENTER_TAG = "LAASGLOBAL_USERCENTER_TAG";
    // Brand
    String BRAND = "LAASGLOBAL_BRAND";
    // 允许关闭登录界面
    String ALLOW_CLOSE_LOGIN_VIEW = "LAASGLOBAL_ALLOW_CLOSE_LOGIN_VIEW";
    // 是否开启链接预加载
    String OPEN_WEB_PRELOAD = "LAASGLOBAL_OPEN_WEB_PRELOAD";
    // 是否展示SDKlogo
    String SHOW_SDK_LOGO = "LAASGLOBAL_SHOW_SDK_LOGO";
    // 是否展示登录界面关闭按钮
    String SHOW_SDK_LOGIN_CLOSE_BTN = "LAASGLOBAL_SHOW_SDK_LOGIN_CLOSE_BTN";
    // 是否展示SDK支付错误弹框
    String SHOW_BILLING_ERROR_DIALOG = "LAASGLOBAL_SHOW_BILLING_ERROR_DIALOG";
    // 是否开启SDK更新
    String OPEN_SDK_UPDATE = "LAASGLOBAL_OPEN_SDK_UPDATE";
    // GiftCard冠名商品 ProductIds
    String GIFTCARD_PRODUCTIDS = "LAASGLOBAL_GIFTCARD_PRODUCTIDS";
    // PlayPoints冠名商品 ProductIds
    String PLAYPOINTS_PRODUCTIDS = "LAASGLOBAL_PLAYPOINTS_PRODUCTIDS";
    // 预购ProductId
    String PREREGISTER_PRODUCTID = "LAASGLOBAL_PREREGISTER_PRODUCTID";
    /**
     * brand_sld: secondary level domain 二级域名
     * brand_tld: top level domain 一级域名
     */
    String BRAND_SLD = "LAASGLOBAL_BRAND_SLD";
    /**
     * A separate key from BRAND_SLD, so each domain part is stored and read on its own. Like every
     * key here it is a compile-time constant, which Java copies into the classes that use it.
     * Changing the value therefore needs those classes recompiled, and settings already written
     * under the old string will no longer be found.
     */
    String BRAND_TLD = "LAASGLOBAL_BRAND_TLD";

    // 事件上报屏蔽的URL路径
    String EVENT_REPORT_BLOCK_URL_PATHS = "LAASGLOBAL_EVENT_REPORT_BLOCK_URL_PATHS";
    // 事件上报允许的URL路径
    String EVENT_REPORT_ALLOW_URL_PATHS = "LAASGLOBAL_EVENT_REPORT_ALLOW_URL_PATHS";
    // 网络延时上报配置
    String SDK_NETWORK_LATENCY_REPORT = "LAASGLOBAL_SDK_NETWORK_LATENCY_REPORT";
    // 是否开启商品缓存
    String OPEN_PRODUCT_CACHE = "LAASGLOBAL_OPEN_PRODUCT_CACHE";
    // 是否开启通知弹框
    String SHOW_NOTIFICATION_DIALOG = "LAASGLOBAL_SHOW_NOTIFICATION_DIALOG";
    // 是否收集PPAction
    String COLLECT_PPACTION = "LAASGLOBAL_COLLECT_PPACTION";

    // sdk安全等级
    String SECURITY_LEVEL = "LAASGLOBAL_SECURITY_LEVEL";
    // 内存商品缓存的过期时间
    String PRODUCT_CACHE_MEMO_EXPIRED_TIME = "LAASGLOBAL_PRODUCT_CACHE_MEMO_EXPIRED_TIME";
    // 本地文件商品缓存的过期时间
    String PRODUCT_CACHE_FILE_EXPIRED_TIME ="LAASGLOBAL_PRODUCT_CACHE_FILE_EXPIRED_TIME";

    // SDK IAA相关配置
    String SDK_IAA_CONFIG = "LAASGLOBAL_SDK_IAA_CONFIG";
    // 是否开启请求参数加密
    String SDK_USE_PARAMS_ENCRYPT = "LAASGLOBAL_SDK_USE_PARAMS_ENCRYPT";
    // SDK FP相关配置
    String SDK_FP_CONFIG = "LAASGLOBAL_SDK_FP_CONFIG";
    // https ip直连测试
    String SDK_HTTPS_IP_DIRECT_TEST = "LAASGLOBAL_SDK_HTTPS_IP_DIRECT_TEST";
    // 是否开启第三方按钮请求
    String ENABLE_THIRD_BUTTON_REQUEST = "LAASGLOBAL_ENABLE_THIRD_BUTTON_REQUEST";
    // Google登录库配置
    String GOOGLE_LOGIN_LIB = "LAASGLOBAL_GOOGLE_LOGIN_LIB";
    // 网络延时统计配置
    String SDK_NETWORK_LATENCY_STATISTIC = "LAASGLOBAL_SDK_NETWORK_LATENCY_STATISTIC";
    // 是否开启请求参数混淆
    String ENABLE_PARAMS_OBFUSCATION = "LAASGLOBAL_ENABLE_PARAMS_OBFUSCATION";
    // 第三方按钮缓存超时时长
    String THIRD_BUTTON_CACHE_TIMEOUT = "LAASGLOBAL_THIRD_BUTTON_CACHE_TIMEOUT";

    /**
     * An interface field is implicitly public static final, so keys is set once when the interface
     * is initialised, and every implementer, CloudSettings included, inherits it. Java lets static
     * members be read through an instance reference, so keys.BRAND yields the same constant as
     * Keys.BRAND and CloudSettingKeys.BRAND. The instance carries no state of its own.
     */
    Keys keys = Keys.instance;
    /**
     * Declared inside an interface, this class is implicitly public and static, so it needs no
     * enclosing instance. Within its body its constants shadow the interface constants of the same
     * name. A new key has to be added both here and above with an identical value, or the two ways
     * of naming keys fall out of step.
     */
    final class Keys {

        // app语言
        public static final String APP_LANGUAGE = "LAASGLOBAL_APP_LANGUAGE";
        // TWITTER平台 ConsumerKey 值
        public static final String TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY";
        // TWITTER平台 ConsumerSecret 值
        public static final String TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET";
        // TWITTER登录标识
        public static final String TWITTER_LOGIN_TYPE = "TWITTER_LOGIN_TYPE";
        // FACEBOOK登录标识
        public static final String FACEBOOK_LOGIN_TYPE = "FACEBOOK_LOGIN_TYPE";
        // TWITTER分享标识
        public static final String TWITTER_SHARE_TYPE = "TWITTER_SHARE_TYPE";
        // 角色模式
        public static final String USER_MODE = "LAASGLOBAL_USER_MODE";
        // 充值模式
        public static final String PURCHASE_MODE = "LAASGLOBAL_PURCHASE_MODE";
        // 第三方登录类别列表
        public static final String THIRD_LOGIN_LIST = "LAASGLOBAL_THIRD_LOGIN_LIST";
        // 第三方分享类别列表
        public static final String THIRD_SHARE_LIST = "LAASGLOBAL_THIRD_SHARE_LIST";
        // 地区号列表
        public static final String AREA_CODE_LIST = "LAASGLOBAL_AREA_CODE_LIST";
        // 是否显示预登录界面
        public static final String SHOW_PRE_LOGIN_VIEW = "LAASGLOBAL_SHOW_PRE_LOGIN_VIEW";
        // 是否显示欢迎弹框
        public static final String SHOW_WELCOME_DIALOG = "LAASGLOBAL_SHOW_WELCOME_DIALOG";
        // 是否开启登录状态缓存
        public static final String OPEN_LOGIN_CACHE = "LAASGLOBAL_OPEN_LOGIN_CACHE";
        // 韩国年龄层级
        public static final String KOREA_AGE_LEVEL = "LAASGLOBAL_KOREA_AGE_LEVEL";
        // usercenter标识
        public static final String USERCENTER_TAG = "LAASGLOBAL_USERCENTER_TAG";
        // Brand
        public static final String BRAND = "LAASGLOBAL_BRAND";
        // 允许关闭登录界面
        public static final String ALLOW_CLOSE_LOGIN_VIEW = "LAASGLOBAL_ALLOW_CLOSE_LOGIN_VIEW";
        // 是否开启链接预加载
        public static final String OPEN_WEB_PRELOAD = "LAASGLOBAL_OPEN_WEB_PRELOAD";
        // 是否展示SDKlogo
        public static final String SHOW_SDK_LOGO = "LAASGLOBAL_SHOW_SDK_LOGO";
        // 是否展示登录界面关闭按钮
        public static final String SHOW_SDK_LOGIN_CLOSE_BTN = "LAASGLOBAL_SHOW_SDK_LOGIN_CLOSE_BTN";
        // 是否展示SDK支付错误弹框
        public static final String SHOW_BILLING_ERROR_DIALOG = "LAASGLOBAL_SHOW_BILLING_ERROR_DIALOG";
        // 是否开启SDK更新
        public static final String OPEN_SDK_UPDATE = "LAASGLOBAL_OPEN_SDK_UPDATE";
        // GiftCard冠名商品 ProductIds
        public static final String GIFTCARD_PRODUCTIDS = "LAASGLOBAL_GIFTCARD_PRODUCTIDS";
        // PlayPoints冠名商品 ProductIds
        public static final String PLAYPOINTS_PRODUCTIDS = "LAASGLOBAL_PLAYPOINTS_PRODUCTIDS";
        /**
         * Carries no note of its own, but it has the same name and value as the interface's
         * PREREGISTER_PRODUCTID key.
         */
        public static final String PREREGISTER_PRODUCTID = "LAASGLOBAL_PREREGISTER_PRODUCTID";
        /**
         * brand_sld: secondary level domain 二级域名
         * brand_tld: top level domain 一级域名
         */
        public static final String BRAND_SLD = "LAASGLOBAL_BRAND_SLD";
        /**
         * Same value as the interface's BRAND_TLD; the two are separate fields, so a rename must
         * touch both.
         */
        public static final String BRAND_TLD = "LAASGLOBAL_BRAND_TLD";

        // 事件上报屏蔽的URL路径
        public static final String EVENT_REPORT_BLOCK_URL_PATHS = "LAASGLOBAL_EVENT_REPORT_BLOCK_URL_PATHS";
        // 事件上报允许的URL路径
        public static final String EVENT_REPORT_ALLOW_URL_PATHS = "LAASGLOBAL_EVENT_REPORT_ALLOW_URL_PATHS";
        // 网络延时上报配置
        public static final String SDK_NETWORK_LATENCY_REPORT = "LAASGLOBAL_SDK_NETWORK_LATENCY_REPORT";
        // 是否开启商品缓存
        public static final String OPEN_PRODUCT_CACHE = "LAASGLOBAL_OPEN_PRODUCT_CACHE";
        // 是否开启通知弹框
        public static final String SHOW_NOTIFICATION_DIALOG = "LAASGLOBAL_SHOW_NOTIFICATION_DIALOG";
        // 是否收集PPAction
        public static final String COLLECT_PPACTION = "LAASGLOBAL_COLLECT_PPACTION";

        // sdk安全等级
        public static final String SECURITY_LEVEL = "LAASGLOBAL_SECURITY_LEVEL";
        // 内存商品缓存的过期时间
        public static final String PRODUCT_CACHE_MEMO_EXPIRED_TIME = "LAASGLOBAL_PRODUCT_CACHE_MEMO_EXPIRED_TIME";
        // 本地文件商品缓存的过期时间
        public static final String PRODUCT_CACHE_FILE_EXPIRED_TIME ="LAASGLOBAL_PRODUCT_CACHE_FILE_EXPIRED_TIME";
        // SDK IAA相关配置
        public static final String SDK_IAA_CONFIG = "LAASGLOBAL_SDK_IAA_CONFIG";
        // 是否开启请求参数加密
        public static final String SDK_USE_PARAMS_ENCRYPT = "LAASGLOBAL_SDK_USE_PARAMS_ENCRYPT";
        // SDK FP相关配置
        public static final String SDK_FP_CONFIG = "LAASGLOBAL_SDK_FP_CONFIG";
        // https ip直连测试
        public static final String SDK_HTTPS_IP_DIRECT_TEST = "LAASGLOBAL_SDK_HTTPS_IP_DIRECT_TEST";
        // 是否开启第三方按钮请求
        public static final String ENABLE_THIRD_BUTTON_REQUEST = "LAASGLOBAL_ENABLE_THIRD_BUTTON_REQUEST";
        // Google登录库配置
        public static final String GOOGLE_LOGIN_LIB = "LAASGLOBAL_GOOGLE_LOGIN_LIB";
        // 网络延时统计配置
        public static final String SDK_NETWORK_LATENCY_STATISTIC = "LAASGLOBAL_SDK_NETWORK_LATENCY_STATISTIC";
        // 是否开启请求参数混淆
        public static final String ENABLE_PARAMS_OBFUSCATION = "LAASGLOBAL_ENABLE_PARAMS_OBFUSCATION";
        // 第三方按钮缓存超时时长
        public static final String THIRD_BUTTON_CACHE_TIMEOUT = "LAASGLOBAL_THIRD_BUTTON_CACHE_TIMEOUT";

        /**
         * Built eagerly when Keys is initialised, which happens when the interface's keys field is
         * first read. Reading a constant such as Keys.BRAND does not trigger this, because
         * constant strings are inlined. Package-private, so code outside the package reaches it
         * only through keys.
         */
        static final Keys instance = new Keys();
        /**
         * Private, so code outside CloudSettingKeys cannot construct Keys, and the body shown
         * creates only instance.
         */
        private Keys(){}
    }
}
