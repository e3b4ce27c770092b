/*
 * Gathers the string names used for parameters into one final class, so callers refer to constants
 * instead of repeating literals. Each field is a static final String set from a literal, so Java
 * inlines its value into calling classes at compile time. Editing a value therefore does not reach
 * callers that are already compiled until they are rebuilt.
 */
package com.valtelin.sdk.webcache.store;

/**
 * 参数Key常量集中定义。
 */
public final class ParamKeys {

    /**
     * "lang" here and "language" in KEY_LANGUAGE are different keys; string lookups are exact, so
     * one cannot stand in for the other.
     */
    public static final String KEY_LANG = "lang";
    public static final String KEY_URL = "url";
    public static final String KEY_TOKEN = "token";
    /**
     * Case matters: "timeStamp" differs from "loginTimestamp" and "mtimestamp" below.
     */
    public static final String KEY_TIME_STAMP = "timeStamp";
    public static final String KEY_FORWARD = "forward";
    public static final String KEY_LOGIN_ACCOUNT = "loginAccount";
    /**
     * A snake-case "game_id" exists separately as KEY_GAME_ID_SNAKE; the two are distinct map
     * keys.
     */
    public static final String KEY_GAME_ID = "gameId";
    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_LOGIN_NAME = "loginName";
    public static final String KEY_LOGIN_TOKEN = "loginToken";

    // SDK Token
    public static final String KEY_SDK_TOKEN = "sdkToken";
    /**
     * A separate key from "sdkToken" above, not a suffix added to it at runtime.
     */
    public static final String KEY_SDK_TOKEN_DATA = "sdkTokenData";

    public static final String KEY_SERVER_ID = "serverId";
    public static final String KEY_DEVICE_PLATE = "devicePlate";
    public static final String KEY_ZONE = "zone";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_GAME_CODE = "gameCode";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_ROLE_LEVEL = "roleLevel";
    public static final String KEY_APPS = "apps";
    public static final String KEY_APP_LANGUAGE = "appLanguage";
    public static final String KEY_GPID = "gpid";
    public static final String KEY_ROLE_NAME = "roleName";
    public static final String KEY_PRODUCT_ID = "productId";
    /**
     * A snake-case "role_id" exists separately as KEY_ROLE_ID_SNAKE.
     */
    public static final String KEY_ROLE_ID = "roleId";
    public static final String KEY_REMARK = "remark";
    public static final String KEY_CP_SIGN = "cpSign";
    public static final String KEY_CP_ORDER_ID = "cpOrderId";
    /**
     * Uses snake case, unlike most neighbouring keys.
     */
    public static final String KEY_PURCHASE_INFO = "purchase_info";

    public static final String KEY_PARAMS = "params";

    public static final String KEY_MTOKEN = "mtoken";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_INCLUDE_NAME = "includeName";
    public static final String KEY_REVIEW_STATE = "reviewState";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_PACKAGE_VERSION = "packageVersion";
    public static final String KEY_ORIGIN = "origin";
    /**
     * "is_sdk", "is_login" and "if_back" use snake case, while later flags such as "isStoreOpen"
     * use camel case; keep each spelling as written.
     */
    public static final String KEY_IS_SDK = "is_sdk";
    public static final String KEY_IS_LOGIN = "is_login";
    public static final String KEY_PAY_AGAIN = "payAgain";
    public static final String KEY_MTIMESTAMP = "mtimestamp";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_PLATFORM_ID = "platformId";
    public static final String KEY_VERSION = "version";
    public static final String KEY_API_LEVEL = "apiLevel";
    public static final String KEY_IF_BACK = "if_back";
    public static final String KEY_GAME_ID_SNAKE = "game_id";
    public static final String KEY_USER_ID = "userId";

    /**
     * Still holds "action"; the annotation only makes the compiler warn at each use.
     */
    @Deprecated
    public static final String KEY_ACTION = "action";

    public static final String KEY_FBID = "fbid";

    public static final String KEY_ROLE_ID_SNAKE = "role_id";

    public static final String KEY_PLAT = "plat";

    public static final String KEY_SID = "sid";
    public static final String KEY_CID = "cid";
    public static final String KEY_SCID = "scid";
    /**
     * Holds the same "plat" as KEY_PLAT, so both constants address one key; putting either into a
     * map overwrites the other.
     */
    public static final String KEY_PLAT_ALT = "plat";

    public static final String KEY_LOGIN_UID = "loginUID";
    public static final String KEY_WEB_VIEW_TOKEN = "webViewToken";
    public static final String KEY_UID = "uid";
    public static final String KEY_LOGIN_TIMESTAMP = "loginTimestamp";
    public static final String KEY_IS_STORE_OPEN = "isStoreOpen";
    public static final String KEY_IS_SUPPORT_VIDEO_COMPRESS = "isSupportVideoCompress";

    public static final String KEY_IS_SUPPORT_SDK_DIAGNOSIS = "isSupportSdkDiagnosis";

    public static final String KEY_PAGE_CONFIG = "pageConfig";

    /**
     * The value is spelled exactly like the constant name, and lookups match it character for
     * character.
     */
    public static final String KEY_HYBIRD_PROTOCOL = "hybirdProtocol";

    public static final String KEY_EXTERNAL_TOKEN = "externalToken";

    public static final String KEY_IS_SUPPORT_SDK_SHARE = "isSupportSdkShare";
    /**
     * Mixed capitals ("SDK") are part of the key and must match exactly.
     */
    public static final String KEY_HIDE_SDK_LOGO = "hideSDKLogo";
    public static final String KEY_CP_PRODUCT_ID = "cpProductId";
    public static final String KEY_TAG_CURRENCY = "tagCurrency";
    public static final String KEY_TAG_MONEY = "tagMoney";
    public static final String KEY_PRODUCT_DESC = "productDesc";
    public static final String KEY_THIRD_PAGE_VERSION = "thirdPageVersion";
    public static final String KEY_PAGE_TRIGGER_SOURCE = "pageTriggerSource";
    public static final String KEY_SRTL = "srtl";
    public static final String KEY_SKIN_BRAND = "skinBrand";
    public static final String KEY_SWITCH_PAY_TYPE = "switchPayType";
    public static final String KEY_IS_DIRECT_THIRD = "isDirectThird";
    public static final String KEY_THIRD_URL = "thirdUrl";
    public static final String KEY_LOGIN_SIGN = "loginSign";
    public static final String KEY_DEVELOPER_NAME = "developerName";
    public static final String KEY_TRANSFER_PAGE_VERSION = "transferPageVersion";
    public static final String KEY_TRACE_ID = "traceId";
    public static final String KEY_IS_CLEAR_BG = "isClearBg";
    public static final String KEY_ORIGIN_USER_TYPE = "originUserType";
    public static final String KEY_CUSTOM_TAG = "customTag";
}
