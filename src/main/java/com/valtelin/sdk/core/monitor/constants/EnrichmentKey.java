/*
 * String constants for purchase-select reporting: one event name, plus step values that the field
 * comments label as purchase-select reports or, for the last two, compliance reports.
 */
package com.valtelin.sdk.core.monitor.constants;

/**
 * Every value is a distinct lowercase snake_case string. These are compile-time constants, so
 * other classes compile the text into themselves, and a changed value reaches them only after they
 * are recompiled.
 */
public class EnrichmentKey {
    /**
     * 内购选中事件-事件名
     */
    public static final String EVENT_NAME = "purchase_select";


    /**
     * 内购选中上报：打开Sheet面板
     */
    public static final String OPEN_PAGE = "open_page";


    /**
     * 内购选中上报：关闭Sheet面板
     */
    public static final String CLOSE_PAGE = "close_page";

    /**
     * 内购选中上报：直接打开内购webview
     */
    public static final String DIRECT_PAGE = "direct_page";

    /**
     * 内购选中上报：点击GO内购
     */
    public static final String CLICK_IAP = "click_iap";

    /**
     * 内购选中上报：点击三方购买
     */
    public static final String CLICK_THIRD = "click_third";


    /**
     * 内购选中上报：网页开始加载
     */
    public static final String PAGE_LOAD_START = "page_load_start";

    /**
     * 内购选中上报：网页加载完成
     */
    public static final String PAGE_LOAD_FINISH = "page_load_finish";


    /**
     * 内购选中上报：网页白屏
     */
    public static final String PAGE_WHITE_SCREEN = "page_white_screen";


    /**
     * 合规上报：选择“继续”
     */
    public static final String COMPLIANCE_CONTINUE = "compliance_continue";


    /**
     * 合规上报：选择“取消”
     */
    public static final String COMPLIANCE_CANCEL = "compliance_cancel";
}
