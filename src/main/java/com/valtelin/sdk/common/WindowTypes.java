package com.valtelin.sdk.common;

/**
 *
 * 显示模式
 */
public interface WindowTypes {

    /**
     * 弹窗
     */
    String POPUP = "popup";

    /**
     * 浮窗
     */
    String FLOAT_WINDOW = "floatWindow";

}
