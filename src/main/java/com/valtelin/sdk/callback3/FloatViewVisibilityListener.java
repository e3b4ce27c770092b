/*
 * Callback pair reporting whether the floating button is shown or hidden.
 */
package com.valtelin.sdk.callback3;

/**
 * 悬浮按钮状态监听。
 * 用于监听当前悬浮按钮是显示，还是隐藏状态
 */
public interface FloatViewVisibilityListener {
    void onShow();
    void onHide();
}
