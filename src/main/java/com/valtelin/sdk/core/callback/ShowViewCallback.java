/*
 * Abstract StatusCallback pairing two view-lifecycle notifications, one for a view showing and one
 * for its dismissal.
 */
package com.valtelin.sdk.core.callback;

import com.valtelin.sdk.callback.StatusCallback;

public abstract class ShowViewCallback extends StatusCallback {
    /**
     * 通知，界面关闭
     */
    public abstract void onViewDismiss();

    /**
     * 通知，界面显示
     */
    public abstract void onViewShow();
}
