/*
 * Groups the popup error codes with their display messages. Every code is negative, and
 * CODE_NOT_SET (-1) means no code has been assigned yet. Codes and messages pair by topic rather
 * than by exact name, and several codes have no message at all.
 */
package com.valtelin.sdk.popup;

public interface PopupErrorCodes {
    public static final int CODE_NOT_SET = -1;

    public static final int CODE_INVALID_CONFIG = -5;
    /**
     * Text for CODE_INVALID_CONFIG (-5): the returned popup config is empty or invalid, or
     * tcaActionId is empty.
     */
    public static final String MSG_INVALID_CONFIG = "返回的弹屏配置为空、不合法或者tcaActionId为空!";

    public static final int CODE_NO_AD_INFO = -2;
    public static final String MSG_NO_AD_INFO = "没有AdInfo广告信息或者弹屏链接popupLink为空!";

    /**
     * Text for CODE_HIDDEN_BY_USER (-3): the user chose to hide popups for a recent period.
     */
    public static final String MSG_HIDDEN_RECENTLY = "用户选择了近期内隐藏，不能显示！";
    public static final int CODE_HIDDEN_BY_USER = -3;
    public static final int CODE_HIDDEN_BY_STRATEGY = -4;
    /**
     * Text for CODE_HIDDEN_BY_STRATEGY (-4): the same hiding, but limited to a single strategy.
     */
    public static final String MSG_STRATEGY_HIDDEN = "用户选择了单策略近期内隐藏，不能显示！";
    public static final int CODE_LOAD_TIMEOUT = -6;
    public static final String MSG_LOAD_TIMEOUT = "弹屏加载超时！";
    /**
     * CODE_PRECHECK_FAILED (-7) has no message constant here.
     */
    public static final int CODE_PRECHECK_FAILED = -7;
    public static final int CODE_MUTUAL_TASKS = -8;
    public static final String MSG_MUTUAL_TASKS = "存在互斥的任务，弹屏不执行！";

    /**
     * Paired with CODE_NULL_WEBVIEW (-9), even though the message names the web view intent.
     */
    public static final String MSG_NULL_WEBVIEW_INTENT = "webviewIntent is Null. can't show popup window!";
    public static final int CODE_NULL_WEBVIEW = -9;

    public static final int CODE_NOT_GAME_ACTIVITY = -10;
    public static final String MSG_NOT_GAME_ACTIVITY = "current activity is not the game activity. can't show popup window!";

    /**
     * Failures of initPopupInfo: a null JS parameter from the front end maps to -11 and an invalid
     * one to -12. The -13 code between them means the task was cancelled because the login or
     * server-entry state was reset.
     */
    public static final String MSG_JS_PARAMS_NULL = "initPopupInfo失败，前端透传的JS参数为空！";
    public static final int CODE_TASK_CANCELLED = -13;
    public static final String MSG_JS_PARAMS_INVALID = "initPopupInfo失败，前端透传的JS参数不合法！";
    public static final int CODE_JS_PARAMS_NULL = -11;
    public static final int CODE_JS_PARAMS_INVALID = -12;
    public static final String MSG_TASK_CANCELLED = "任务取消，登录或入服状态重置！";

    public static final String MSG_POPUP_ERROR = "Error during popup！";
    public static final int CODE_POPUP_ERROR = -14;

    public static final int CODE_DAILY_LIMIT = -15;
    public static final int CODE_INVALID_JSON = -16;

    public static final String MSG_DAILY_LIMIT = "超过一天内的显示次数！";
    public static final String MSG_INVALID_JSON = "非法JSON参数！";

    public static final int CODE_PARAMS_MISSING = -17;

    /**
     * None of the CODE_EXTRA_ values (-19 to -21 and -98 to -100) has a message constant.
     */
    public static final int CODE_EXTRA_20 = -20;

    /**
     * Text for CODE_PARAMS_MISSING (-17): the parameters are incomplete and a required one is
     * missing.
     */
    public static final String MSG_MISSING_PARAMS = "参数不完整，缺少必要参数！";
    public static final int CODE_FRONTEND_TIMEOUT = -18;
    public static final int CODE_EXTRA_19 = -19;
    public static final int CODE_EXTRA_21 = -21;
    public static final int CODE_EXTRA_98 = -98;
    public static final int CODE_EXTRA_99 = -99;

    /**
     * Text for CODE_FRONTEND_TIMEOUT (-18): the front end did not tell the SDK in time that the
     * popup had finished loading.
     */
    public static final String MSG_FRONTEND_TIMEOUT = "前端超时未调用通知SDK弹屏加载完成！";
    public static final int CODE_EXTRA_100 = -100;
}
