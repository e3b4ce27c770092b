/*
 * Callback that receives the Dialog instance when it is touched.
 */
package com.valtelin.sdk.dialog;

import android.app.Dialog;

public interface OnDialogTouchListener {
    /**
     * @param dialog
     * dialog界面被触摸时调用
     */
    void onTouch(Dialog dialog);
}
