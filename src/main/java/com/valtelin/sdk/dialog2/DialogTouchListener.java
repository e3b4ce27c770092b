package com.valtelin.sdk.dialog2;

import android.app.Dialog;

/**
 * 弹窗 触摸监听
 */
public interface DialogTouchListener {
    /**
     * 触摸
     */
    void onTouch(Dialog dialog);
}
