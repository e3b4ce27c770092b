/*
 * Holds string constants that name request and page parameters, so callers share one spelling of
 * each key. The values mix camelCase and snake_case, and some keys exist in both spellings, so the
 * constant chosen decides the exact text used.
 */
package com.valtelin.sdk.cache3;

public final class ParamKeys {

    /**
     * LANG ("lang") and LANGUAGE ("language") have different values, so one cannot stand in for
     * the other.
     */
    public static final String LANG = "lang";

    public static final String TOKEN = "token";

    /**
     * 时间戳
     */
    public static final String TIME_STAMP = "timeStamp";

    public static final String LOGIN_NAME = "loginName";

    public static final String LOGIN_TOKEN = "loginToken";

    /**
     * 需要加载打开的url
     */
    public static final String URL = "url";
    public static final String DOMAIN = "domain";

    public static final String FORWARD = "forward";


    public static final String LOGIN_ACCOUNT = "loginAccount";

    public static final String GAME_ID = "gameId";

    public static final String SDK_TOKEN = "sdkToken";
    public static final String SDK_TOKEN_DATA = "sdkTokenData";

    public static final String SERVER_ID = "serverId";
    public static final String DEVICE_PLATE = "devicePlate";


    public static final String ZONE = "zone";
    public static final String COUNTRY = "country";
    public static final String GAME_CODE = "gameCode";
    public static final String USER_NAME = "userName";
    public static final String LANGUAGE = "language";
    public static final String ROLE_LEVEL = "roleLevel";
    public static final String APPS = "apps";
    public static final String APP_LANGUAGE = "appLanguage";
    public static final String GPID = "gpid";


    public static final String ROLE_NAME = "roleName";
    public static final String PRODUCT_ID = "productId";
    public static final String ROLE_ID = "roleId";
    public static final String REMARK = "remark";
    /**
     * Spelled in snake_case, unlike the camelCase keys around it.
     */
    public static final String PURCHASE_INFO = "purchase_info";


    public static final String CP_ORDER_ID = "cpOrderId";
    public static final String PARAMS = "params";
    public static final String INCLUDE_NAME = "includeName";
    public static final String VERSION = "version";
    public static final String PACKAGE_VERSION = "packageVersion";
    public static final String REVIEW_STATE = "reviewState";

    /**
     * SIGN ("sign") and LOGIN_SIGN ("loginSign") are separate keys.
     */
    public static final String SIGN = "sign";
    public static final String PACKAGE_NAME = "packageName";
    public static final String ORIGIN = "origin";
    /**
     * This key, is_sdk and if_back below all use snake_case, while PAY_AGAIN between them uses
     * camelCase.
     */
    public static final String IS_LOGIN = "is_login";
    public static final String PAY_AGAIN = "payAgain";
    public static final String IS_SDK = "is_sdk";
    public static final String M_TIMESTAMP = "mtimestamp";
    public static final String M_TOKEN = "mtoken";
    public static final String IF_BACK = "if_back";
    public static final String API_LEVEL = "apiLevel";
    public static final String PLATFORM_ID = "platformId";
    public static final String DEVICE = "device";
    public static final String HIDE_SDK_LOGO = "hideSDKLogo";
    public static final String USER_ID = "userId";


    @Deprecated
    public static final String ACTION = "action";
    public static final String FBID = "fbid";


    /**
     * ROLE_ID_SNAKE ("role_id") and ROLE_ID ("roleId") are separate keys, so use the spelling the
     * receiving side expects.
     */
    public static final String ROLE_ID_SNAKE = "role_id";
    /**
     * PLAT and PLAT_ALIAS further down both hold "plat", so either constant gives the same key.
     */
    public static final String PLAT = "plat";


    public static final String SID = "sid";


    public static final String CID = "cid";
    public static final String SCID = "scid";
    public static final String PLAT_ALIAS = "plat";

    public static final String WEB_VIEW_TOKEN = "webViewToken";

    /**
     * UID ("uid"), LOGIN_UID ("loginUID") and USER_ID ("userId") are three different keys.
     */
    public static final String UID = "uid";
    public static final String LOGIN_UID = "loginUID";

    public static final String LOGIN_TIMESTAMP = "loginTimestamp";
    public static final String LOGIN_SIGN = "loginSign";
    /**
     * This is the snake_case counterpart of GAME_ID ("gameId"), and the two values differ.
     */
    public static final String GAME_ID_SNAKE = "game_id";
    public static final String TAG_CURRENCY = "tagCurrency";
    public static final String TAG_MONEY = "tagMoney";
    public static final String PRODUCT_DESC = "productDesc";

    public static final String SRTL = "srtl";
    public static final String TRACE_ID = "traceId";

    public static final String THIRD_PAGE_VERSION = "thirdPageVersion";

    // 控制webview背景是否透明
    public static final String IS_CLEAR_BG = "isClearBg";

    public static final String IS_SUPPORT_VIDEO_COMPRESS = "isSupportVideoCompress";


    public static final String IS_SUPPORT_SDK_DIAGNOSIS = "isSupportSdkDiagnosis";

    public static final String CUSTOM_TAG = "customTag";

    public static final String ORIGIN_USER_TYPE = "originUserType";

    public static final String SKIN_BRAND = "skinBrand";

    public static final String IS_SUPPORT_SDK_SHARE = "isSupportSdkShare";


    /**
     * 前台调接口时，告诉服务端当前哪个页面触发了
     */
    public static final String PAGE_TRIGGER_SOURCE = "pageTriggerSource";

    // cp产品id
    public static final String CP_PRODUCT_ID = "cpProductId";


}
