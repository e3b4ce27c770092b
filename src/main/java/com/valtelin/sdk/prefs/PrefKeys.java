package com.valtelin.sdk.prefs;

import com.valtelin.sdk.config3.LaasGlobalKeys;

/**
 * Keys the SDK reads from its config DataBundle (the game's manifest meta-data, see
 * LaasGlobalKeys) and cache data. A key named KEY_SHOW_... / KEY_OPEN_... / KEY_ALLOW_... stands
 * for the meta-data flag that hides or closes the feature: a true value turns it off.
 * Keys with no meta-data entry are read under their own name.
 */
public final class PrefKeys {

    private PrefKeys() {
    }

    public static final String PID = LaasGlobalKeys.PID;
    public static final String PUBLISH_PLATFORM = LaasGlobalKeys.PUBLISH_PLATFORM;
    public static final String KEY_PUBLISH_PLATFORM = LaasGlobalKeys.PUBLISH_PLATFORM;
    public static final String KEY_PUBLISH_STORE = LaasGlobalKeys.STORE;
    public static final String CHANNEL_ID = LaasGlobalKeys.CHANNEL;
    public static final String HUAWEI_APP_ID = LaasGlobalKeys.HUAWEI_APP_ID;
    public static final String KEY_FACEBOOK_CLIENT_TOKEN = LaasGlobalKeys.FACEBOOK_CLIENT_TOKEN;
    public static final String KEY_FB_EXTEND_PERMISSIONS = LaasGlobalKeys.FB_EXTEND_PERMISSIONS;
    public static final String SHOW_PRE_LOGIN_VIEW = LaasGlobalKeys.SHOW_PRE_LOGIN_VIEW;
    public static final String COLLECT_PP_ACTION = LaasGlobalKeys.COLLECT_PP_ACTION;
    public static final String GOOGLE_LOGIN_LIB = LaasGlobalKeys.GOOGLE_LOGIN_LIB;
    public static final String PURCHASE_LOADING_VISIBLE = LaasGlobalKeys.PURCHASE_LOADING_VISIBLE;
    public static final String KEY_SECURITY_LEVEL = LaasGlobalKeys.SECURITY_LEVEL;
    public static final String KEY_ENABLE_PARAMS_OBFUSCATION = LaasGlobalKeys.ENABLE_PARAMS_OBFUSCATION;
    public static final String KEY_ENABLE_THIRD_BUTTON = LaasGlobalKeys.ENABLE_ENRICHMENT_BUTTON;
    public static final String RUSSIA_PACKAGE_FLAG = LaasGlobalKeys.NOT_RU_PACKAGE;
    public static final String SAMSUNG_TEST_MODE = LaasGlobalKeys.SANDBOX_PURCHASE;

    /** Hide / close flags: true turns the feature off. */
    public static final String KEY_ALLOW_CLOSE_LOGIN_VIEW = LaasGlobalKeys.LOGIN_CLOSE;
    public static final String KEY_SHOW_SDK_LOGIN_CLOSE_BTN = LaasGlobalKeys.HIDE_LOGIN_CLOSE_BTN;
    public static final String KEY_OPEN_WEB_PRELOAD = LaasGlobalKeys.CLOSE_PRELOAD_WEB;
    public static final String KEY_SHOW_SDK_LOGO = LaasGlobalKeys.HIDE_SDK_LOGO;
    public static final String KEY_SHOW_BILLING_ERROR_DIALOG = LaasGlobalKeys.HIDE_ERROR_DIALOG;
    public static final String KEY_OPEN_SDK_UPDATE = LaasGlobalKeys.CLOSE_UPDATE;
    public static final String KEY_SHOW_NOTIFICATION_DIALOG = LaasGlobalKeys.HIDE_NOTICE_DIALOG;

    public static final String KEY_BRAND_TLD = LaasGlobalKeys.TLD;
    public static final String KEY_BRAND_SLD = LaasGlobalKeys.SLD;
    public static final String KEY_PRE_REGISTER_PRODUCT_ID = LaasGlobalKeys.PRE_REGISTER_ID;

    public static final String USE_LOGIN_CACHE = LaasGlobalKeys.OPEN_LOGIN_CACHE;
    public static final String KEY_USE_CACHE = LaasGlobalKeys.OPEN_LOGIN_CACHE;
    public static final String ENABLE_SERVER_CACHE_LOGIN = LaasGlobalKeys.OPEN_SERVER_CACHE;

    /** Float view: shown at all, and where it sits. */
    public static final String SDK_ENABLED = LaasGlobalKeys.SHOW_FLOAT_VIEW;
    public static final String FLOAT_STYLE = LaasGlobalKeys.FLOAT_VIEW_LOCATION;
    public static final String RoleInfo = LaasGlobalKeys.FLOAT_VIEW_LOCATION;

    /** Read under their own names. */
    public static final String PLATFORM = "PLATFORM";
    public static final String SDK_TOKEN = "sdkToken";
    public static final String PGS_PLAYER_ID = "PGS_PLAYER_ID";
    public static final String PROXY_NAME = "PROXY_NAME";
    public static final String TWITTER_PROXY = "TWITTER_PROXY";
    public static final String NV_LOGOUT_SWITCH = "NV_LOGOUT_SWITCH";
    public static final String KEY_LOGIN_PLATFORM_ACCOUNT = "LOGIN_PLATFORM_ACCOUNT";
    public static final String SHOW_WELCOME_DIALOG = "LAASGLOBAL_SHOW_WELCOME_DIALOG";
    public static final String USER_CENTER_TAG = "userCenterTag";
}
