/*
 * Defines integer codes for WebView page orientation and open style, plus string keys for WebView
 * display options, each documented with the value type it expects. The class is final and holds
 * only constants.
 */
package com.valtelin.sdk.core.constant;

/**
 * @description: CommonParams 常用参数 key 常量定义
 **/
public final class CommonParamsKeyKt {

    // ===== WebView 方向常量 =====
    public static final int PAGE_ORIENTATION_DEFAULT = 0;
    /**
     * The orientation codes run 0 default, 1 portrait, 2 landscape and go with the
     * PAGE_ORIENTATION key.
     */
    public static final int PAGE_ORIENTATION_PORTRAIT = 1;
    public static final int PAGE_ORIENTATION_LANDSCAPE = 2;

    // ===== WebView 打开方式 =====
    public static final int OPEN_WEBVIEW_STYLE_FOR_ACTIVITY = 1;
    /**
     * The open-style codes start at 1, with no 0 value, and go with the OPEN_WEBVIEW_STYLE key.
     */
    public static final int OPEN_WEBVIEW_STYLE_FOR_DIALOG = 2;

    // ===== WebView 相关配置 =====
    public static final String HIDE_CLOSE_ICON = "HIDE_CLOSE_ICON";
    /**
     * Each key string equals its constant name.
     */
    public static final String HIDE_BACK_ICON = "HIDE_BACK_ICON";
    public static final String HIDE_TOOL_BAR = "HIDE_TOOL_BAR";
    public static final String HIDE_SDK_ICON = "HIDE_SDK_ICON";

    /**
     * int, 打开成SDKWebviewActivity/Dialog/浏览器
     */
    public static final String OPEN_WEBVIEW_STYLE = "OPEN_WEBVIEW_STYLE";

    /**
     * int, 横/竖 的页面样式
     */
    public static final String PAGE_ORIENTATION = "PAGE_ORIENTATION";

    /**
     * boolean, 是否拒绝关闭(强制)
     */
    public static final String IS_REFUSED_CLOSED = "IS_REFUSED_CLOSED";

    /**
     * boolean, 是否背景透明
     */
    public static final String IS_TRANSPARENT = "IS_TRANSPARENT";

    /**
     * boolean，是否以浏览器打开 ，默认false 用webview来开
     */
    public static final String OPEN_BROWSER = "OPEN_BROWSER";

    /**
     * float, 竖的页面样式的缩放大小
     */
    public static final String ZOOM_SIZE_FOR_PORTRAIT = "ZOOM_SIZE_FOR_PORTRAIT";

    /**
     * float, 横的页面样式的缩放大小
     */
    public static final String ZOOM_SIZE_FOR_LANDSCAPE = "ZOOM_SIZE_FOR_LANDSCAPE";

    /**
     * No value type is documented for this key, unlike those above.
     */
    public static final String NEED_LOGIN_STATUS = "NEED_LOGIN_STATUS";

}
