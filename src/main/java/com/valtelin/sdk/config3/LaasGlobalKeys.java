/*
 * Holds the string keys under which SDK-wide settings are looked up, one public static constant
 * per setting, each with a comment giving its meaning. Most keys share the LAASGlobal. prefix,
 * while the Huawei, Google Play Games and Facebook entries use those libraries' own key names
 * instead. The class has no behaviour of its own: readers look settings up by these literals, so
 * changing a value changes which entry every reader finds. Adding a setting means adding one
 * constant here.
 */
package com.valtelin.sdk.config3;

/**
 * SDK 全局设置 —— 常量定义
 */
public final class LaasGlobalKeys {

    /**
     * Private, so INSTANCE is the only object of this class that can exist; every member is a
     * static constant, so an instance carries no data of its own.
     */
    private LaasGlobalKeys() {
    }

    /**
     * Shared instance, created when the class is initialised; reading a constant through it gives
     * the same value as reading the static field directly, since the class holds no per-instance
     * state.
     */
    public static final LaasGlobalKeys INSTANCE = new LaasGlobalKeys();

    /**
     * 是否支持关闭登录
     */
    public static final String LOGIN_CLOSE = "LAASGlobal.LoginClose";
    /**
     * 隐藏登录关闭按钮
     */
    public static final String HIDE_LOGIN_CLOSE_BTN = "LAASGlobal.HideLoginCloseBtn";
    /**
     * 关闭预加载网页
     */
    public static final String CLOSE_PRELOAD_WEB = "LAASGlobal.ClosePreloadWeb";
    /**
     * 产品ID
     */
    public static final String PID = "LAASGlobal.Pid";
    /**
     * 发布平台
     */
    public static final String PUBLISH_PLATFORM = "LAASGlobal.PublishPlatform";
    /**
     * 渠道号
     */
    public static final String CHANNEL = "LAASGlobal.Channel";
    /**
     * debug模式
     */
    public static final String DEBUG_MODE = "LAASGlobal.DebugMode";
    /**
     * log 模式
     */
    public static final String LOG_MODE = "LAASGlobal.LogMode";
    /**
     * 是否显示悬浮按钮
     */
    public static final String SHOW_FLOAT_VIEW = "LAASGlobal.ShowFloatView";
    /**
     * 悬浮按钮的位置
     */
    public static final String FLOAT_VIEW_LOCATION = "LAASGlobal.FloatViewLocation";
    /**
     * sdk version
     */
    public static final String VERSION = "LAASGlobal.Version";
    /**
     * 是否隐藏sdk logo
     */
    public static final String HIDE_SDK_LOGO = "LAASGlobal.HideSDKLogo";
    /**
     * 设置是否是横版游戏
     */
    public static final String IS_LANDSCAPE = "LAASGlobal.IsLandscape";
    /**
     * 商店
     */
    public static final String STORE = "LAASGlobal.Store";
    /**
     * 是否开启deeplink
     */
    public static final String DEEP_LINK = "LAASGlobal.DeepLink";
    /**
     * 二级域名（SLD）
     */
    public static final String SLD = "LAASGlobal.SLD";
    /**
     * 顶级域名（TLD）
     */
    public static final String TLD = "LAASGlobal.TLD";
    /**
     * 是否关闭更新
     */
    public static final String CLOSE_UPDATE = "LAASGlobal.CloseUpdate";
    /**
     * 预注册 id
     */
    public static final String PRE_REGISTER_ID = "LAASGlobal.PreRegisterId";
    /**
     * 是否隐藏错误提示框
     */
    public static final String HIDE_ERROR_DIALOG = "LAASGlobal.HideErrorDialog";
    /**
     * 欢迎弹窗透明度
     */
    public static final String WELCOME_DIALOG_ALPHA = "LAASGlobal.WelcomeDialogAlpha";
    //华为 app id
    public static final String HUAWEI_APP_ID = "com.huawei.hms.client.appid";
    //华为 cp id
    public static final String HUAWEI_CP_ID = "com.huawei.hms.client.cpid";
    /**
     * 是否隐藏底部导航栏
     */
    public static final String HIDE_NAVIGATION_BAR = "LAASGlobal.HideNavigationBar";
    /**
     * 是否适配刘海屏
     */
    public static final String ADAPT_CUTOUT = "LAASGlobal.AdaptCutout";
    /**
     * 是否开启登录本地缓存
     */
    public static final String OPEN_LOGIN_CACHE = "LAASGlobal.OpenLoginCache";
    /**
     * 是否开启服务端数据缓存
     */
    public static final String OPEN_SERVER_CACHE = "LAASGlobal.OpenServerCache";
    /**
     * 是否隐藏公告弹窗
     */
    public static final String HIDE_NOTICE_DIALOG = "LAASGlobal.HideNoticeDialog";
    /**
     * 自定义标签
     */
    public static final String CUSTOM_TAG = "LAASGlobal.CustomTag";
    /**
     * 是否显示预登录界面
     */
    public static final String SHOW_PRE_LOGIN_VIEW = "LAASGlobal.ShowPreLoginView";
    /**
     * 是否收集 PPAction
     */
    public static final String COLLECT_PP_ACTION = "LAASGlobal.CollectPPAction";
    /**
     * 是否开启沙盒支付
     */
    public static final String SANDBOX_PURCHASE = "LAASGlobal.Sandbox.Purchase";
    //Google Play Games app id
    public static final String GOOGLE_APP_ID = "com.google.android.gms.games.APP_ID";
    //Facebook client token
    public static final String FACEBOOK_CLIENT_TOKEN = "com.facebook.sdk.ClientToken";
    /**
     * 是否开启休闲模式
     */
    public static final String OPEN_LEISURE_MODE = "LAASGlobal.OpenLeisureMode";
    /**
     * 支付时是否显示 loading
     */
    public static final String PURCHASE_LOADING_VISIBLE = "LAASGlobal.PurchaseLoadingVisible";
    /**
     * FB 扩展权限
     */
    public static final String FB_EXTEND_PERMISSIONS = "LAASGlobal.FB.ExtendPermissions";
    /**
     * 安全级别
     */
    public static final String SECURITY_LEVEL = "LAASGlobal.SecurityLevel";
    /**
     * 广告活动回调
     */
    public static final String AD_CAMPAIGN_CB = "LAASGlobal.ADCampaignCB";
    /**
     * Google 登录库
     */
    public static final String GOOGLE_LOGIN_LIB = "LAASGlobal.GoogleLoginLib";
    /**
     * 是否非 RU 包
     */
    public static final String NOT_RU_PACKAGE = "LAASGlobal.NotRUPackage";
    /**
     * 是否开启参数混淆
     */
    public static final String ENABLE_PARAMS_OBFUSCATION = "LAASGlobal.EnableParamsObfuscation";
    /**
     * 是否开启 Enrichment 按钮
     */
    public static final String ENABLE_ENRICHMENT_BUTTON = "LAASGlobal.EnableEnrichmentButton";
}
