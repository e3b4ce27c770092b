/*
 * Shared string constants for the floating button menu: Chinese display labels, lowercase key
 * strings, two opening modes, on/off flag values and the storage name and keys for the last button
 * position.
 */
package com.valtelin.sdk.constants2;

public class FloatViewConstants {

    public final static String SHOW_FLOAT_LAYER_LABEL = "显示浮层";
    public final static String HIDE_ICON_LABEL = "隐藏图标";
    public final static String OPEN_FLOAT_LAYER_LABEL = "打开浮层";
    public final static String GAME_SUPPORT_LABEL = "游戏客服";
    public final static String SERIAL_EXCHANGE_LABEL = "序号兑换";
    public final static String USER_AGREEMENT_LABEL = "用户协议";
    public final static String USER_CENTER_LABEL = "用户中心";
    public final static String BIND_AWARD_LABEL = "绑定发奖";
    public final static String CUSTOM_LABEL = "自定义";
    /**
     * Key strings for the nine menu actions; the two groups are not in the same order, since the
     * labels put user agreement before user center while the keys put user center before user
     * policy.
     */
    public static final String SHOW_WINDOW = "show_window";
    public static final String HIDE_WINDOW = "hide_window";
    public static final String OPEN_WINDOW = "open_window";
    public static final String SUPPORT = "support";
    public static final String SERIAL_EXCHANGE = "serial_exchange";
    public static final String USER_CENTER = "user_center";
    public static final String USER_POLICY = "user_policy";
    public static final String BIND_AWARD = "bind_award";
    public static final String CUSTOM = "custom";

    public final static String WEBVIEW = "webview";
    public final static String BROWSER = "browser";

    /**
     * The flags are the strings "1" and "0", so compare them with equals, not as numbers.
     */
    public final static String FLAG_ENABLED = "1";
    public final static String FLAG_DISABLED = "0";


    public final static String SP_STORAGE_NAME = "LAASGLOBAL_FLOATVIEW_SP_STORAGE";
    public final static String LAST_X_POSITION_KEY = "LAST_X_POSITION";
    public final static String LAST_Y_POSITION_KEY = "LAST_Y_POSITION";
}
