/*
 * Shared event key strings in a class with no state or logic. Many values repeat text from
 * EventName, for example add_server, invite and purchase, and equals() treats such pairs as the
 * same string. Each field is a compile-time constant whose text other classes copy into
 * themselves, so changing a value takes effect there only after recompiling.
 */
package com.valtelin.sdk.core.monitor.constants;

/**
 * Values are mostly lowercase snake_case. The camelCase ones, badWord, activeDays and
 * isNotificationOpened, must be matched with that exact case, since string comparison is
 * case-sensitive.
 */
public class EventKey {

    public static final String TAG = "tag";

    public static final String STORE = "store";

    public static final String PUSH_CLICK = "push_click";

    public static final String BADWORD = "badWord";

    public static final String GOOGLE = "google";

    public static final String URL = "url";

    public static final String MSG = "msg";

    public static final String THIRDPART = "third_part";

    public static final String FIRST_PURCHASE = "first_purchase";

    public static final String KEY = "key";

    public static final String APP_BACKGROUND = "app_background";

    public static final String APP_FOREGROUND = "app_foreground";

    public static final String PLAY_TIME = "play_time";

    public static final String APP_SCORE_CONFIG = "app_score_config";

    public static final String NETWORK = "network";

    public static final String DNS_SERVICE_TYPE = "dns_service_type";

    public static final String CHECK_VERSION = "check_version";

    public static final String INIT = "init";

    public static final String SHOW_WINDOW = "show_window";

    public static final String LOAD_FINISH = "load_finish";

    public static final String ACCOUNT = "account";

    public static final String BUTTON = "button";

    public static final String VISIT = "visit";

    public static final String ADD_SERVER = "add_server";

    public static final String INVITE = "invite";

    public static final String ONE_DOLLAR = "one_dollar";

    public static final String PURCHASE = "purchase";

    public static final String USER_CENTER = "user_center";

    public static final String SHARE = "share";

    public static final String ACTIVE_DAYS = "activeDays";

    /**
     * The name and the text differ: REVIEW_DIALOG holds "score_dialog", the same string as
     * EventName.REVIEW_DIALOG.
     */
    public static final String REVIEW_DIALOG = "score_dialog";

    public static final String FLOATVIEW = "floatview";

    /**
     * SHOW_PPRIVACY holds "show_privacy" both here and in EventName, so code refers to it by that
     * exact constant name.
     */
    public static final String SHOW_PPRIVACY = "show_privacy";

    public static final String SDK_VERSION = "sdk_version";

    public static final String LOAD_FAILED = "load_failed";

    public static final String CALL_LOGIN = "call_login";

    public static final String EXECUTE_LOGIN = "execute_login";

    public static final String LOGIN_CALLBACK = "login_callback";

    public static final String BIND_CALLBACK = "bind_callback";

    public static final String DISPLAY = "display";

    public static final String REGISTER = "register";

    public static final String COMPLAIN_DIALOG = "complain_dialog";

    public static final String PRELOAD_WINDOW = "preload_window";

    public static final String SDK_INIT = "sdk_init";

    public static final String URL_INVALID = "url_invalid";

    public static final String WITHIN_DAYS_HIDE = "within_days_hide";

    public static final String CALL_BIND = "call_bind";

    public static final String WEBVIEW = "webview";

    public static final String WEB_LOAD_TIME = "web_load_time";

    public static final String SDK_REGISTER = "sdk_register";

    public static final String PRE_REGISTER = "pre_register";

    /**
     * This and the four values after it are separate age and parent-agreement strings.
     * WITH_PARENT_AGREEMENT and WITHOUT_PARENT_AGREEMENT also appear in EventName with identical
     * text.
     */
    public static final String NEED_PARENT_AGREEMENT_AGE = "need_parent_agreement_age";

    public static final String ADULT_AGE = "adult_age";

    public static final String UNDER_REQUIRED_AGE = "under_required_age";

    public static final String WITH_PARENT_AGREEMENT = "with_parent_agreement";

    public static final String WITHOUT_PARENT_AGREEMENT = "without_parent_agreement";

    public static final String AGREE = "agree";

    /**
     * The constant carries a KEY_ prefix that its value "native_so" does not.
     */
    public static final String KEY_NATIVE_SO = "native_so";

    public static final String IS_NOTIFICATION_OPENED = "isNotificationOpened";
}
