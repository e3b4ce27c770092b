/*
 * Declares the string keys for click-action data: the click_action entry and its jump URL,
 * function type, function switch and forward link fields.
 */
package com.valtelin.sdk.clickaction;

public class ClickActionKeys {
    public static final String KEY_CLICK_ACTION = "click_action";
    /**
     * 跳转链接
     */
    public static final String KEY_JUMP_URL = "JUMP_URL";
    /**
     * 功能类型
     */
    public static final String KEY_FUNCTION_TYPE = "FUNCTION_TYPE";

    /**
     * 功能开关
     */
    public static final String KEY_FUNCTION_OPEN = "FUNCTION_OPEN";

    public static final String KEY_FORWARD_LINK = "FORWARD_LINK";
}
