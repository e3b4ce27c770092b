/*
 * Shared event-name strings in a class with no state or logic. Several constant names differ from
 * their text, so searching reported data needs the value, not the name. Some strings equal those
 * in EventKey and ReportParams, and equals() treats such pairs as identical. Values are
 * compile-time constants copied into referencing classes, so changing one needs those classes
 * recompiled.
 */
package com.valtelin.sdk.core.monitor.constants;

/**
 * Most values are lowercase snake_case. The camelCase exceptions are popupType, reserveDomain and
 * activeDays. Several values use the short suffix _succ, such as pre_register_succ and
 * show_iap_msg_succ.
 */
public class EventName {

    public static final String LOGIN_SUCCESS = "login_success";

    public static final String LOGIN_FAILED = "login_failed";

    public static final String PURCHASE_SUCCESS = "purchase_success";

    public static final String PURCHASE_FAILED = "purchase_failed";

    public static final String SHOW_FAILED   = "show_failed";

    public static final String CREATE_CHARACTER = "create_character";

    public static final String ADD_SERVER = "add_server";

    public static final String INVITE = "invite";

    public static final String PURCHASE = "purchase";

    public static final String ONE_DOLLAR = "one_dollar";

    public static final String SHARE     = "share";

    public static final String COMPLAIN_DIALOG = "complain_dialog";

    public static final String WEB_LOAD_TIME = "web_load_time";

    public static final String APP_BACKGROUND = "app_background";

    public static final String APP_FOREGROUND = "app_foreground";

    public static final String CALL_LOGIN = "call_login";

    public static final String CALL_BIND = "call_bind";

    public static final String BIND_CALLBACK = "bind_callback";

    public static final String LOGIN_CALLBACK = "login_callback";

    public static final String PUSH_DIALOG = "push_dialog";

    public static final String UPDATE_DIALOG = "update_dialog";

    /**
     * REVIEW_DIALOG holds "score_dialog", while POPUP_SCORE_DIALOG below holds "score_log": two
     * different strings despite the similar names.
     */
    public static final String REVIEW_DIALOG = "score_dialog";

    public static final String POPUP_SCORE_DIALOG = "score_log";

    /**
     * Unlike its neighbours, this value is camelCase, "popupType", though it shares the
     * POPUP_SCORE_ prefix with POPUP_SCORE_DIALOG.
     */
    public static final String POPUP_SCORE_POPUP_TYPE = "popupType";

    public static final String APP_SCORE_CONFIG = "app_score_config";

    /**
     * GAME_FEEDBACK holds "complain_log", a different string from COMPLAIN_DIALOG's
     * "complain_dialog".
     */
    public static final String GAME_FEEDBACK = "complain_log";

    /**
     * PRELOADING_WINDOW ("preloading_window") and PRELOAD_WINDOW further down ("preload_window")
     * are distinct strings that never compare equal.
     */
    public static final String PRELOADING_WINDOW = "preloading_window";

    public static final String SHOW_WINDOW = "show_window";

    public static final String CLOSE_WINDOW = "close_window";

    public static final String SHOW_PPRIVACY = "show_privacy";

    public static final String WEBVIEW          = "webview";

    public static final String THIRDPART        = "third_part";

    public static final String SDK_INIT         = "sdk_init";

    public static final String PRE_REGISTER     = "pre_register";

    public static final String SDK_REGISTER     = "sdk_register";

    /**
     * "init_end" is also the text of ReportParams.PurchaseStage.INIT_END, so the two compare
     * equal.
     */
    public static final String INIT_END         = "init_end";

    public static final String STORE            = "store";

    public static final String USER_CENTER      = "user_center";


    /**
     * Both SHOW_KOREA_ constants hold text not built from their names: "privacy_kr_dialog" and
     * "pre_loginview".
     */
    public static final String SHOW_KOREA_PPRIVACY = "privacy_kr_dialog";

    public static final String SHOW_KOREA_PPRIVACY_LOGIN_DIALOG = "pre_loginview";

    public static final String PRE_REGISTER_SUCCESS = "pre_register_succ";

    /**
     * HOST_UPGRADE's value is "reserveDomain", which is camelCase and unrelated to the constant
     * name.
     */
    public static final String HOST_UPGRADE = "reserveDomain";


    public static final String LOGIN = "login";

    public static final String WEBVIEW_RETRY = "webview_retry";

    public static final String LOGINVIEW_OUTDSIDE_CLICK = "loginview_outside_click";

    public static final String ACTIVE_DAYS = "activeDays";

    public static final String FLOATVIEW = "floatview";

    public static final String DEVICE_INFO = "device_info";

    public static final String CHECK_NETWORK = "check_network";

    /**
     * The four NET_LATENCY_ constants share the prefix net_latency_ in their values; only the last
     * one marks a failure.
     */
    public static final String NET_LATENCY_START = "net_latency_start";

    public static final String NET_LATENCY_STOP = "net_latency_stop";

    public static final String NET_LATENCY_UPLOAD = "net_latency_upload";

    public static final String NET_LATENCY_UPLOAD_FAILED = "net_latency_upload_failed";

    public static final String GIFT_REWARD = "gift_reward";

    public static final String FIRST_PURCHASE = "first_purchase";

    public static final String EVENT_FLOAT_SHOW = "float_window_show";

    public static final String EVENT_FLOAT_SHOW_FAILED = "float_window_show_failed";

    public static final String EVENT_FLOAT_CLICK = "float_window_click";

    /**
     * EVENT_FLOAT_DISMISS holds "float_window_close". All four float constants use the
     * float_window_ prefix in their text rather than the EVENT_FLOAT_ of their names.
     */
    public static final String EVENT_FLOAT_DISMISS = "float_window_close";

    public static final String NEW_USER_CENTER_LOAD_TIME = "new_user_center_load_time";

    public static final String CAPTCHA_VERIFY_CANCEL = "captcha_verify_cancel";

    public static final String CAPTCHA_VERIFY_FAILED = "captcha_verify_failed";

    public static final String CUSTOM_NET_DNS = "custom_net_dns";

    public static final String CUSTOM_NET_ERROR = "custom_net_error";

    public static final String IP_DIRECT_TEST = "ip_direct_test";

    public static final String VIDEO_COMPRESS = "video_compress";
    /**
     * PLAY_POINTS_PURCHASE and GIFT_CARD_PURCHASE each have a SUCCESS partner whose value ends in
     * _succ. By contrast, PURCHASE_SUCCESS ends in purchase_success.
     */
    public static final String PLAY_POINTS_PURCHASE = "play_points_purchase";

    public static final String PLAY_POINTS_PURCHASE_SUCCESS = "play_points_purchase_succ";

    public static final String GIFT_CARD_PURCHASE = "gift_card_purchase";

    public static final String GIFT_CARD_PURCHASE_SUCCESS = "gift_card_purchase_succ";

    public static final String PLAY_LICENSING ="play_licensing";

    /**
     * SHOW_IN_APP_PURCHASE_SUCC holds "show_iap_msg_succ", so the text shares little with the
     * name.
     */
    public static final String SHOW_IN_APP_PURCHASE_SUCC = "show_iap_msg_succ";

    public static final String CONVERSION = "conversion";

    public static final String WEB_IAP_FAILED = "web_iap_failed";

    public static final String HOST = "host";

    public static final String NET_ENCRYPT_FAILED = "net_encrypt_failed";

    public static final String NET_DECRYPT_FAILED = "net_decrypt_failed";

    public static final String LOGIN_CACHE = "login_cache";

    public static final String SAFETYNET_ATTESTATION = "safetynet_attestation";

    /**
     * ACCOUNT_SECURITY_VERIFY holds "email_security_verify".
     */
    public static final String ACCOUNT_SECURITY_VERIFY = "email_security_verify";

    public static final String GET_BILLING_CONFIG_FAILED = "get_billing_config_failed";

    public static final String CAPTCHA_HTML_FAILED = "captcha_html_failed";

    /**
     * From here to the end, the constants follow ASCII order of name. Ten of these fourteen repeat
     * EventKey text exactly, for example check_version, google and network.
     */
    public static final String CHECK_VERSION = "check_version";

    public static final String FINISH_ADD_SERVER = "finish_add_server";

    public static final String GOOGLE = "google";

    public static final String NETWORK = "network";

    public static final String PLAY_TIME = "play_time";

    public static final String PRELOAD_WINDOW = "preload_window";

    public static final String PUSH_CLICK = "push_click";

    public static final String PUSH_STATE = "push_state";

    public static final String REGISTER = "register";

    public static final String SHOW_PRIVACY_CUSTOM_DIALOG = "privacy_custom_dialog";

    public static final String VISIT = "visit";

    public static final String WITHIN_DAYS_HIDE = "within_days_hide";

    public static final String WITHOUT_PARENT_AGREEMENT = "without_parent_agreement";

    public static final String WITH_PARENT_AGREEMENT = "with_parent_agreement";
}
