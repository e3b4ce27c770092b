/*
 * Defines the literal field names used as keys in SDK interface data, as public static final
 * String constants, with no state or methods. Each value is a compile-time constant that Java
 * copies into every class that references it, so a changed value only takes effect once those
 * classes are recompiled. Java String comparison is case-sensitive and exact. Some constants here
 * carry the same text, and others differ from a sibling only in case or a leading underscore, so
 * choose the constant whose literal matches the field actually exchanged.
 */
package com.valtelin.sdk.common;

/**
 * SDK接口字段名称
 */
public class ApiKeys {

    public static final String SID = "SID";
    /**
     * Lowercase "result". RESULT further down holds the uppercase "RESULT", and the two are
     * separate keys under case-sensitive comparison.
     */
    public static final String RESULT_KEY = "result";
    public static final String CODE = "code";
    public static final String DATA = "data";
    /**
     * Snake-case "error_code". ERROR_CODE holds "ERROR_CODE" and ERROR_CODE_V2 a third spelling,
     * so there are three distinct error-code keys, and using one in place of another reads a
     * different field.
     */
    public static final String ERROR_CODE_KEY = "error_code";
    public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";//登录用户名
    public static final String MSG = "msg";
    public static final String ID = "ID";
    public static final String UID = "UID";
    public static final String PID = "PID";
    public static final String EMAIL = "EMAIL";
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String IS_UPGRADE = "IS_UPGRADE";
    public static final String IS_BINDING = "IS_BINDING";
    public static final String UPGRADE_NAME = "UPGRADE_NAME";

    public static final String RESULT = "RESULT";
    public static final String USER_TYPE = "USER_TYPE";
    public static final String BINDING_USER = "BINDING_USER";
    public static final String LOGIN_UNIQUEID = "LOGIN_UNIQUEID";

    public static final String GP_NAME = "GP_NAME";

    /**
     * Lower camel case, unlike most of the uppercase keys above. Only the exact text of each
     * literal decides which field it matches, not the style of its neighbours.
     */
    public static final String PRODUCT_ID = "productId";
    public static final String ORDER_ID = "orderId";
    public static final String ISLAST = "ISLAST";

    /**
     * Most third-party flags here pair with name and account keys. FB has IS_BIND_FB, FB_NAME and
     * FB_ACCOUNT, and GP has IS_BIND_GP with GP_NAME and GP_ACCOUNT. TW, LINE, NAVER and VK follow
     * the same trio, though VK's three keys are spread across separate groups.
     */
    public static final String IS_BIND_GP = "IS_BIND_GP";
    public static final String IS_BIND_FB = "IS_BIND_FB";
    public static final String GP_ACCOUNT = "GP_ACCOUNT";
    public static final String FB_NAME = "FB_NAME";
    public static final String IS_BIND_TW = "IS_BIND_TW";
    public static final String FB_ACCOUNT = "FB_ACCOUNT";
    public static final String TW_NAME = "TW_NAME";
    public static final String TW_ACCOUNT = "TW_ACCOUNT";
    public static final String VK_NAME = "VK_NAME";

    public static final String IS_BIND_NAVER = "IS_BIND_NAVER";
    public static final String IS_BIND_LINE = "IS_BIND_LINE";
    public static final String LINE_NAME = "LINE_NAME";

    public static final String LINE_ACCOUNT = "LINE_ACCOUNT";
    public static final String NAVER_NAME = "NAVER_NAME";
    public static final String NAVER_ACCOUNT = "NAVER_ACCOUNT";
    public static final String HUAWEI_NAME = "HUAWEI_NAME";
    /**
     * The flag abbreviates to HW, while the matching name and account keys spell out HUAWEI, so
     * search for both forms when tracing this binding.
     */
    public static final String IS_BIND_HW = "IS_BIND_HW";
    public static final String HUAWEI_ACCOUNT = "HUAWEI_ACCOUNT";

    /**
     * VK's flag sits apart from VK_NAME above and VK_ACCOUNT below. Declaration order has no
     * effect, since each constant stands alone.
     */
    public static final String IS_BIND_VK = "IS_BIND_VK";
    /**
     * Unlike the flags above, the phone, PGS and email flags have no matching *_NAME or *_ACCOUNT
     * key in this class.
     */
    public static final String IS_BIND_PHONE = "IS_BIND_PHONE";
    public static final String IS_BIND_PGS = "IS_BIND_PGS";
    public static final String VK_ACCOUNT = "VK_ACCOUNT";
    public static final String IS_BIND_EMAIL = "IS_BIND_EMAIL";
    public static final String IS_BIND_THIRD = "IS_BIND_THIRD";//三方绑定信息
    public static final String ISLOGOUT = "ISLOGOUT";
    /**
     * The class holds many separate token keys: GAME_TOKEN, LOGIN_TOKEN, WEB_VIEW_TOKEN,
     * SERVER_TOKEN, and the lowercase token, token_d, token_u, token_z and token_v. None of them
     * aliases another.
     */
    public static final String GAME_TOKEN = "GAME_TOKEN";
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";

    public static final String AREA = "AREA";
    public static final String UPDATE = "UPDATE";
    public static final String SHOW_TOAST = "SHOW_TOAST";
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";

    /**
     * SDK版本信息的返回字段
     */
    public static final String VERSION = "VERSION";
    /**
     * Lowercase "version", a separate key from VERSION's uppercase "VERSION" just above.
     */
    public static final String VERSION_KEY = "version";
    public static final String ZA_STATE = "ZA_STATE";
    public static final String ERROR_CODE_V2 = "ERROR_CODE_V2";
    public static final String ERROR_CODE = "ERROR_CODE";

    public static final String ANDROID_TERMS_STATE = "ANDROID_TERMS_STATE";
    public static final String SIGN = "sign";

    public static final String PLAY_POINTS_PRODUCT_IDS = "playPointsProductIds";
    public static final String INNER_IP = "innerIP";

    public static final String FUNCTION_CONFIG_ID = "FUNCTION_CONFIG_ID";//功能系统记录id
    /**
     * token_d, token_u, token_z and token_v share snake case and differ only in their one-letter
     * suffix, so a single wrong character selects another field.
     */
    public static final String TOKEN_D = "token_d";
    public static final String POPUP_BTN_URL = "POPUP_BTN_URL";//弹窗按钮跳转 URL
    public static final String POPUP_BTN_TEXT = "POPUP_BTN_TEXT";    //  弹窗按钮的文字。
    public static final String TOKEN_U = "token_u";
    public static final String DEVICE = "device";
    public static final String TOKEN_Z = "token_z";

    /**
     * sdk_state and sdk_icon are snake case, while the FUNCTION_* and ROLE_* keys after them are
     * uppercase. Each key must keep its exact casing.
     */
    public static final String SDK_STATE = "sdk_state";
    public static final String SDK_ICON = "sdk_icon";

    public static final String FUNCTION_LISTS = "function_lists";
    public static final String ACTIVITY_ID = "ACTIVITY_ID";//活动ID
    public static final String GAME_ID = "GAME_ID";
    public static final String ROLE_LEVEL_LIMIT = "ROLE_LEVEL_LIMIT";
    public static final String ANDROID_STATE = "ANDROID_STATE";//android 显示状态
    public static final String FUNCTION_TYPE = "FUNCTION_TYPE";
    public static final String FUNCTION_ICON = "FUNCTION_ICON";//功能图标 URL
    public static final String SHOW_RED_TIME = "SHOW_RED_TIME";
    public static final String SHOW_RED_POINT = "SHOW_RED_POINT";
    public static final String HAS_RED_POINT = "HAS_RED_POINT";
    public static final String WEB_VIEW_TOKEN = "WEB_VIEW_TOKEN";

    public static final String UPLOAD_ID = "uploadId";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String IS_ALLOWED = "isAllowed";
    /**
     * Same literal as ID, so the two constants are equal under String.equals. Because compile-time
     * constant strings are interned, they are also the same object under ==.
     */
    public static final String ID_ALT = "ID";
    public static final String URL = "url";
    public static final String TOKEN = "token";
    public static final String PARTS = "parts";
    public static final String PART = "part";
    public static final String FORWARD_LINK = "FORWARD_LINK";


    public static final String CONFIG = "config";
    public static final String UPLOAD_RELATE_ID = "uploadRelateId";
    /**
     * reserveDomain, reserveIP, innerDomain, innerIP, requestIP, ip and domain are seven separate
     * keys. The capital IP inside reserveIP, innerIP and requestIP is part of each literal.
     */
    public static final String RESERVE_DOMAIN = "reserveDomain";
    public static final String FUNCTION_NAME = "FUNCTION_NAME";
    public static final String RESERVE_IP = "reserveIP";
    public static final String INNER_DOMAIN = "innerDomain";
    public static final String SDK_POPUP = "sdkPopup";
    public static final String SDK_LOG = "SDK_LOG";
    public static final String APP_SCORE = "appScore";
    public static final String REQUEST_IP = "requestIP";
    public static final String RIVER_SDK = "riverSdk";
    public static final String IP_REQUEST_SCHEME = "ipRequestScheme";
    public static final String IS_SHOW = "isShow";
    public static final String GAME_BUTTON = "gameButton";
    public static final String IP = "ip";

    public static final String IS_SHOW_RED_DOT = "isShowRedDot";
    public static final String POPUP_SCORE = "popupScore";
    public static final String DEEP_LINK_POPUP = "deepLinkPopup";
    public static final String FUNCTION_OPEN = "FUNCTION_OPEN";
    public static final String CHECKED = "checked";

    public static final String FLOAT_LAYER = "floatLayer";
    public static final String POPUP_IDS = "popupIds";
    public static final String POPUP_EVENT = "popupEvent";
    public static final String NEED_POPUP = "NEED_POPUP";
    public static final String POPUP_EVENT_VALUE = "popupEventValue";
    public static final String TCA_ACTION_ID = "tcaActionId";
    public static final String SHOW_RED_DOT = "showRedDot";
    /**
     * Same "sdkPopup" text as SDK_POPUP, so either constant reads or writes the same field.
     */
    public static final String SDK_POPUP_KEY = "sdkPopup";

    public static final String DEEP_LINK_ID = "deepLinkId";

    public static final String AD_LIST = "adList";
    public static final String CAN_CONVERT_TO_FLOAT = "canConvertToFloat";

    public static final String DOMAIN = "domain";

    public static final String LOG_ID = "logId";
    public static final String DEVICE_LEGALITY = "deviceLegality";
    public static final String IS_INVALID_IN_NEW_VERSION = "isInvalidInNewVersion";
    public static final String PACKAGE_INTEGRITY = "packageIntegrity";

    public static final String APP_OWNER = "appOwner";
    public static final String TCA = "tca";
    /**
     * Camel-case "ruleStyle". RULE_STYLE further down holds "RULE_STYLE", which is a different key
     * despite the similar constant name.
     */
    public static final String RULE_STYLE_KEY = "ruleStyle";
    public static final String TA_LIST = "taList";
    public static final String IS_CONTINUE = "isContinue";
    public static final String IS_TRIGGER = "isTrigger";

    public static final String IS_TWITTER_SHARE_BY_SYSTEM = "isTwitterShareBySystem";
    public static final String TW_CONSUMER_KEY = "twConsumerKey";
    public static final String TW_LOGIN_TYPE = "twLoginType";
    public static final String FB_LOGIN_TYPE = "fbLoginType";
    public static final String THIRD_SHARE_LIST = "thirdShareList";
    public static final String THIRD_LOGIN_LIST = "thirdLoginList";
    public static final String PHONE_AREA_CODE_LIST = "phoneAreaCodeList";
    public static final String ALLOW_CLOSE_LOGIN_VIEW = "allowCloseLoginView";
    public static final String FIRST_PLAY = "FIRST_PLAY";
    /**
     * SDK stays in capitals inside this camel-case literal. showSDKLogo and openSDKUpdate below
     * are spelled the same way, and a lowercase "Sdk" would not match them.
     */
    public static final String SHOW_SDK_LOGIN_CLOSE_BTN ="showSDKLoginCloseBtn";
    public static final String SDK_NETWORK_LATENCY_REPORT = "sdkNetworkLatencyReport";
    public static final String SHOW_BILLING_ERROR_DIALOG = "showBillingErrorDialog";
    public static final String SHOW_SDK_LOGO = "showSDKLogo";
    public static final String OPEN_SDK_UPDATE = "openSDKUpdate";
    public static final String OPEN_WEB_PRELOAD = "openWebPreload";
    public static final String USER_MODE = "userMode";
    public static final String SDK_NETWORK_LATENCY_STATISTIC = "sdkNetworkLatencyStatistic";
    public static final String PURCHASE_MODE = "purchaseMode";
    public static final String OPEN_LOGIN_CACHE = "openLoginCache";
    public static final String APP_LANGUAGE = "appLanguage";
    public static final String SHOW_KOREAN_PRE_LOGIN_VIEW = "showKoreanPreLoginView";
    public static final String SHOW_WELCOME_DIALOG = "showWelcomeDialog";
    public static final String IAA_CONFIG = "iaaConfig";
    /**
     * The leading underscore is part of the key. "_timestamp" differs from TIMESTAMP's
     * "TIMESTAMP", and SIGN_PARAM's "_sign" differs from SIGN's "sign", so each pair names two
     * fields.
     */
    public static final String TIMESTAMP_PARAM = "_timestamp";
    public static final String USER_CENTER_TAG = "userCenterTag";
    public static final String GIFT_CARD_PRODUCT_IDS = "giftCardProductIds";
    public static final String SIGN_PARAM = "_sign";
    public static final String BRAND_TLD = "brandTLD";
    public static final String BLOCK_NET_REPORT_URL_PATH_LIST ="blockNetReportUrlPathList";
    public static final String ALLOW_NET_REPORT_URL_PATH_LIST = "allowNetReportUrlPathList";
    public static final String COLLECT_PP_ACTION = "collectPPAction";
    public static final String SHOW_NOTIFICATION_DIALOG = "showNotificationDialog";
    public static final String SDK_SECURITY_LEVEL = "sdkSecurityLevel";
    public static final String EXT_RESERVED = "extReserved";
    public static final String SDK_REQUEST_ENV_RISK = "sdkRequestEnvRisk";
    public static final String SDK_FP_CONFIG = "sdkFpConfig";
    public static final String HTTPS_IP_DIRECT_TEST = "httpsIPDirectTest";
    public static final String GOOGLE_LOGIN_LIB = "googleLoginLib";
    public static final String ORIGIN_USER_TYPE = "ORIGIN_USER_TYPE";
    public static final String ENABLE_PARAMS_OBFUSCATION = "enableParamsObfuscation";
    public static final String REGISTER_TIME = "REGISTER_TIME";
    public static final String OPEN_PRODUCT_CACHE = "openProductCache";
    public static final String SERVER_TOKEN = "serverToken";
    public static final String PRODUCT_MEMO_CACHE_EXPIRED_TIME = "productMemoCacheExpiredTime";
    public static final String AGREEMENT_URLS = "AGREEMENT_URLS";
    public static final String BTN_ID = "btnId";
    public static final String TRANSFER_PAGE_VERSION ="transferPageVersion";
    public static final String IS_DIRECT_THIRD ="isDirectThird";
    public static final String SRTL = "srtl";
    public static final String TRANSFER_PAGE = "transferPage";
    public static final String DEVELOPER_NAME = "developerName";
    public static final String THIRD_URL = "thirdUrl";
    public static final String LINK_OUT_MODE = "linkOutMode";
    public static final String SDK_ENABLE_THIRD_BUTTON = "sdkEnableThirdButton";
    public static final String SDK_ENABLE_SELECT_REQUEST = "sdkEnableSelectRequest";
    public static final String SDK_THIRD_BUTTON_CACHE_TIMEOUT = "sdkThirdButtonCacheTimeout";
    public static final String IS_STORE_OPEN = "isStoreOpen";
    public static final String RULE_STYLE = "RULE_STYLE";
    public static final String PROTOCOL_POPUP_SWITCH = "PROTOCOL_POPUP_SWITCH";
    public static final String PROTOCOL_POPUP = "PROTOCOL_POPUP";
    public static final String NEED_COMPLETE = "NEED_COMPLETE";
    public static final String TOKEN_V = "token_v";
    public static final String THIRD_PAGE_VERSION = "thirdPageVersion";
    public static final String KOREAN_AGE_LEVEL = "koreanAgeLevel";
    public static final String CUSTOM_DIALOG = "CUSTOM_DIALOG";
    public static final String BAN_REASON = "BAN_REASON";
    public static final String PRE_REGISTER_PRODUCT_ID = "preRegisterProductId";
    public static final String ACCOUNT_BAN = "ACCOUNT_BAN";
    /**
     * coOrderId, sdkOrderId, cpOrderId and orderId are four distinct order keys. Swapping one for
     * another changes which field is read or written.
     */
    public static final String CO_ORDER_ID = "coOrderId";
    public static final String SDK_ORDER_ID = "sdkOrderId";
    public static final String DAYS = "days";
    public static final String REQUEST_ID =  "requestId";
    public static final String REMARK = "REMARK";
    public static final String MONEY = "money";
    public static final String CP_ORDER_ID = "cpOrderId";
    public static final String BRAND_SLD = "brandSLD";
    /**
     * The literal is spelled isOldAggreed, unlike the constant name. Matching uses the literal, so
     * any edit to it must still match the field on the other side.
     */
    public static final String IS_OLD_AGREED = "isOldAggreed";
    public static final String SDK_USE_PARAMS_ENCRYPT = "sdkUseParamsEncrypt";
    public static final String NEW_SERVER_CLIENT_ID = "newServerClientId";
    public static final String BAN_START_DATE = "BAN_START_DATE";
    public static final String PRODUCT_FILE_CACHE_EXPIRED_TIME = "productFileCacheExpiredTime";
    public static final String MERCHANT_NAME = "merchantName";
    public static final String TW_CONSUMER_SECRET = "twConsumerSecret";
}
