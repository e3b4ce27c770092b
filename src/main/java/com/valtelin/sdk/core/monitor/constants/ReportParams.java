/*
 * Shared string keys for report parameters, plus two nested classes of login and purchase stage
 * names, with no state or logic. Some text equals constants in EventKey or EventName, such as
 * button, tag, key, url, msg and host. As compile-time constants, the values are copied into
 * referencing classes, so a changed value takes effect there only after those classes are
 * recompiled.
 */
package com.valtelin.sdk.core.monitor.constants;

public final class ReportParams {

    public static final String BUTTON = "button";
    public static final String AUTH_PLATFORM = "authPlatform";
    public static final String RESULT = "result";
    public static final String CONTENT = "content";
    public static final String ACTION = "action";
    public static final String ACTION_TYPE = "action_type";
    public static final String STATUS = "status";
    /**
     * CAPTCHA_APP_ID's text is "appid", all lowercase.
     */
    public static final String CAPTCHA_APP_ID = "appid";
    public static final String TYPE = "type";
    public static final String TAG = "tag";
    public static final String KEY = "key";
    public static final String NAME = "name";
    public static final String USERNAME = "username";
    public static final String USER_TYPE = "userType";
    /**
     * PRODUCTID and CP_PRODUCT_ID further down are separate keys, "productId" and "cpProductId".
     */
    public static final String PRODUCTID = "productId";
    public static final String SERVER_ID = "serverId";
    public static final String ROLE_ID = "roleId";
    public static final String OPEATIONS = "operations";
    public static final String JSON_PARAMS = "jsonParams";
    public static final String SDK_ORDER_ID = "sdkOrderId";
    public static final String SDK_TRANS_ID = "sdkTransId";
    public static final String CP_PRODUCT_ID = "cpProductId";
    public static final String CO_PURCHASE_TOKEN = "coPurchaseToken";
    public static final String CO_ORDER_ID = "coOrderId";
    /**
     * CO_PURCHASE_STATE drops the co prefix in its value, "purchaseState", unlike coPurchaseToken
     * and coOrderId just above.
     */
    public static final String CO_PURCHASE_STATE = "purchaseState";
    public static final String STAGE = "stage";
    public static final String REMARK = "remark";
    public static final String CONSUME_MODE = "consumeMode";
    public static final String ERRORCODE = "errorCode";
    public static final String TIMEOUT = "timeout";
    public static final String IS_ALLOW = "isAllow";
    /**
     * data_version is snake_case, as are action_type, sdk_btn_id, hide_days, event_reason,
     * game_button_id, device_brand and show_times_in_a_day. Every other top-level key is camelCase
     * or a single lowercase word.
     */
    public static final String DATA_VERSION = "data_version";
    public static final String ACTIVITY_ID = "activityId";
    public static final String DEEPLINK_ID = "deepLinkId";
    public static final String HOST = "host";
    /**
     * The CACHE_ prefix does not appear in the text here, nor in CACHE_LOGIN_TYPE,
     * CACHE_LOGIN_TOKEN or CACHE_OFFLINE_LOGIN. CACHE_TIME keeps it as "cacheTime".
     */
    public static final String CACHE_UID = "uid";
    public static final String CACHE_TIME = "cacheTime";
    public static final String SDK_BTN_ID = "sdk_btn_id";
    public static final String POPUPIDS = "popupIds";
    public static final String CACHE_LOGIN_TYPE = "loginType";
    public static final String CACHE_LOGIN_TOKEN = "loginToken";
    public static final String SEND_ID = "sendId";
    public static final String HOST_HEADER = "hostHeader";
    public static final String CACHE_OFFLINE_LOGIN = "offlineLogin";
    public static final String HIDE_DAYS = "hide_days";
    public static final String GAMEVERSION = "gameVersion";
    public static final String LINK_OUT_MODE = "linkOutMode";
    public static final String CREATE_WEB_TIME = "createWebTime";
    public static final String PRIVACY_DIALOG_TYPE = "privacyDialogType";
    public static final String STATUSCODE = "statusCode";
    public static final String LOAD_TOTAL_TIME = "loadTotalTime";
    public static final String POINTS = "points";
    public static final String DIAMONDS = "diamonds";
    public static final String FAILED_COUNT = "failedCount";
    public static final String URL = "url";
    public static final String NETWORK_AVAILABLE = "networkAvailable";
    public static final String PURCHASE_TYPE = "purchaseType";
    public static final String ROOT = "root";
    public static final String EMULATOR = "emulator";
    public static final String IS_STORE_OPEN = "isStoreOpen";
    public static final String SPARE = "spare";
    public static final String ADBENABLED = "adbEnabled";
    public static final String IS_ASYNC = "isAsync";
    public static final String SWITCH_PAY_TYPE = "switchPayType";
    public static final String EMAIL_KEY = "emailKey";
    public static final String BADWORD = "badWord";
    /**
     * USE_CACHE_REASON is plain "reason", a separate key from EVENT_REASON's "event_reason".
     */
    public static final String USE_CACHE_REASON = "reason";
    public static final String IS_USER_EVOKE = "isUserEvoke";
    public static final String CHANNEL_SOURCE = "channelSource";
    /**
     * "eventName" is the same key AdjustGameDataAnalytics reads from params to get the game event
     * name it passes on. Because that class uses its own literal, both places must keep identical
     * text.
     */
    public static final String EVENT_NAME = "eventName";
    public static final String EVENT_KEY = "eventKey";
    public static final String EVENT_VALUE = "eventValue";
    public static final String EVENT_REASON = "event_reason";
    public static final String DIALOG_TAG = "dialogTag";
    public static final String POPUP_RESOURCE_ID = "popupResourceId";
    public static final String POPUP_LOADING_TIME = "popupLoadingTime";
    public static final String POPUP_EVENT = "popupEvent";
    public static final String POPUP_EVENT_VALUE = "popupEventValue";
    public static final String POPUP_SHOWING_TIME = "popupShowingTime";
    public static final String GMSVERSION = "gmsVersion";
    public static final String POPUP_SOURCE = "popupSource";
    public static final String TCA_ACTION_ID = "tcaActionId";
    /**
     * POPUP_SCORE_TCA_CREATE_ID holds "actionCreateId", with neither popup nor score in the text.
     */
    public static final String POPUP_SCORE_TCA_CREATE_ID = "actionCreateId";
    /**
     * This key, TCA_ACTION_ID and TCA_ACTION are three separate strings: popupTcaActionId,
     * tcaActionId and tcaAction.
     */
    public static final String POPUP_TCA_ACTION_ID = "popupTcaActionId";
    public static final String EVENT_ID = "eventId";
    public static final String GAME_BUTTON_ID = "game_button_id";
    public static final String VIPLEVEL = "vipLevel";
    public static final String STAGE_ID = "stageId";
    public static final String ROLE_LEVEL = "roleLevel";
    public static final String DEVICE_BRAND = "device_brand";
    public static final String TCA_ACTION = "tcaAction";
    public static final String MSG = "msg";
    public static final String SHOW_TIMES_IN_A_DAY = "show_times_in_a_day";
    public static final String FLOW_ID = "flowId";
    /**
     * The three FLOAT_ keys drop that prefix in their text: isRestoredFromSnapshot,
     * displayDuration and cacheHit. The MS suffix on FLOAT_DISPLAY_DURATION_MS exists only in the
     * constant name.
     */
    public static final String FLOAT_IS_RESTORED_FROM_SNAPSHOT = "isRestoredFromSnapshot";
    public static final String FLOAT_DISPLAY_DURATION_MS = "displayDuration";
    public static final String FLOAT_CACHE_HIT = "cacheHit";
    public static final String EVENT_CODE = "eventCode";
    public static final String FIRST_LOAD = "firstLoad";
    public static final String OTHER_CODE = "otherCode";
    public static final String MAIN = "main";


    /**
     * Login stage names, all lowercase snake_case and each a separate string. Unlike
     * PurchaseStage, they have no start/end pairs.
     */
    public static final class LoginStage {
        public static final String LOGIN_VIEW = "login_view";
        public static final String LOGIN_START = "login_start";
        public static final String SHOW_PRIVACY_DIALOG = "show_privacy_dialog";
        public static final String NETWORK_CHECK = "network_check";
        public static final String THIRD_AUTH = "third_auth";
        public static final String REQUEST_LOGIN_API = "request_login_api";
    }

    /**
     * Purchase stage names. Apart from CHECK_ECL_AVAILABLE, GET_ECL_TOKEN and LAUNCH_ECL, every
     * step comes as a _start/_end pair, such as consume_start with consume_end.
     */
    public static final class PurchaseStage {
        public static final String INIT_START = "init_start";
        /**
         * "init_end" equals EventName.INIT_END's text, so the two cannot be told apart by value.
         */
        public static final String INIT_END = "init_end";
        public static final String CHECK_ECL_AVAILABLE = "check_ecl_available";
        public static final String GET_ECL_TOKEN = "get_ecl_token";
        public static final String LAUNCH_ECL = "launch_ecl";
        public static final String INAPP_PURCHASE_START = "inapp_purchase_start";
        public static final String INAPP_PURCHASE_END = "inapp_purchase_end";
        public static final String ACKNOWLEDGE_START = "acknowledge_start";
        public static final String ACKNOWLEDGE_END = "acknowledge_end";
        public static final String CONSUME_START = "consume_start";
        public static final String CONSUME_END = "consume_end";
        public static final String QUERY_PURCHASE_START = "query_purchase_start";
        public static final String QUERY_PURCHASE_END = "query_purchase_end";
        public static final String GET_ORDERID_START = "get_orderid_start";
        public static final String GET_ORDERID_END = "get_orderid_end";
        public static final String DELIVER_START = "deliver_start";
        public static final String DELIVER_END = "deliver_end";
        public static final String RESUPPLY_START = "resupply_start";
        public static final String RESUPPLY_END = "resupply_end";
        public static final String QUERY_PRODUCT_START = "query_product_start";
        public static final String QUERY_PRODUCT_END = "query_product_end";
    }


}
