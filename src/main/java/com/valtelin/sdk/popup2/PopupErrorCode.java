/*
 * Negative status codes and message strings for popup outcomes, declared as interface constants,
 * which makes each one implicitly public, static and final. Codes and messages are separate
 * constants. Nothing ties a message to a code, so a caller that reports a failure picks both
 * itself. Some codes have no message next to them, and the message names do not follow the code
 * names.
 */
package com.valtelin.sdk.popup2;

/**
 * 弹窗相关错误信息
 */
public interface PopupErrorCode {

    /**
     * -1 is the only value here that marks no status. Every other code is -2 or lower, so a value
     * below -1 is one of the listed failures.
     */
    final int STATUS_NONE = -1;

    // 返回的config为null或者不合法，没有tcaActionId之类的
    final int CONFIG_INVALID = -2;
    /**
     * The message covers both a null config and a config that is present but has an empty
     * tcaActionId.
     */
    final String CONFIG_INVALID_MSG = "返回的弹屏配置为空、不合法或者tcaActionId为空!";


    // 没有AdInfo广告信息或者弹屏链接popupLink为空
    final int NO_AD_INFO = -3;
    final String NO_AD_INFO_MSG = "没有AdInfo广告信息或者弹屏链接popupLink为空!";


    // 用户选择了近期内隐藏
    final int HIDDEN_RECENTLY = -4;
    final String HIDDEN_RECENTLY_MSG = "用户选择了近期内隐藏，不能显示！";


    // 用户选择了单策略近期内隐藏
    final int ERR_HIDDEN_NEG5 = -5;
    final String STRATEGY_HIDDEN_MSG = "用户选择了单策略近期内隐藏，不能显示！";

    // 弹屏加载超时
    final int LOAD_TIMEOUT = -6;
    final String LOAD_TIMEOUT_MSG = "弹屏加载超时！";

    /**
     * -7 has no message string of its own in this interface.
     */
    final int ERR_LOAD_NEG7 = -7;

    final int TASK_CONFLICT = -8;
    final String CONFLICT_MSG = "存在互斥的任务，弹屏不执行！";

    /**
     * This message is declared before the code beside it. Pairing here comes only from placement,
     * not from any link in the code.
     */
    final String WEBVIEW_INTENT_NULL_MSG = "webviewIntent is Null. can't show popup window!";
    final int ERR_NEG9 = -9;

    final int ERR_NEG10 = -10;
    final String NOT_GAME_ACTIVITY_MSG = "current activity is not the game activity. can't show popup window!";

    final String INIT_PARAM_NULL_MSG = "initPopupInfo失败，前端透传的JS参数为空！";
    final int ERR_NEG22 = -22;
    final String INIT_PARAM_INVALID_MSG = "initPopupInfo失败，前端透传的JS参数不合法！";

    /**
     * -11 and -12 are declared together ahead of the cancellation message, so either may be
     * reported with it.
     */
    final int ERR_NEG11 = -11;
    final int ERR_NEG12 = -12;
    final String CANCELLED_MSG = "任务取消，登录或入服状态重置！";

    final int ERR_NEG23 = -23;

    final String CACHE_MISS_CLOSED_MSG = "悬浮窗 cache miss，用户主动关闭加载中！";

    final String CACHE_MISS_FAILED_MSG = "悬浮窗 cache miss，WebView 加载失败或超时！";

    final int ERR_NEG14 = -14;
    final int ERR_NEG13 = -13;

    final String POPUP_ERROR_MSG = "Error during popup！";

    final int ERR_NEG15 = -15;

    // 前端超时未调用通知SDK弹屏加载完成
    final String FRONT_TIMEOUT_MSG = "前端超时未调用通知SDK弹屏加载完成！";
    final int ERR_NEG17 = -17;

    // 用户超过了一天内显示次数
    final String DAILY_LIMIT_MSG = "超过一天内的显示次数！";
    final int ERR_NEG16 = -16;

    final int ERR_NEG18 = -18;
    final String ILLEGAL_JSON_MSG = "非法JSON参数！";
    final int ERR_NEG20 = -20;
    final String PARAM_MISSING_MSG = "参数不完整，缺少必要参数！";
    final int ERR_NEG19 = -19;
    final int ERR_NEG21 = -21;
    /**
     * -98, -99 and -100 stand apart from the -2 to -23 block, so a range check over that block
     * does not include them.
     */
    final int ERR_NEG98 = -98;
    final int ERR_NEG100 = -100;
    final int ERR_NEG99 = -99;

}
