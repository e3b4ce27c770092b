/*
 * Success and failure both carry the ResupplyInfo they concern, while cancel carries nothing, so
 * implementations must track which resupply was cancelled.
 */
package com.valtelin.sdk.callback;

import com.valtelin.sdk.bean.ResupplyInfo;

/**
 * Outcome of re-delivering an unfinished purchase: the server's result, a failure message, or a
 * cancel.
 */
public interface ResupplyCallback<T> {
    void onResupplySuccess(T result, ResupplyInfo resupplyInfo);

    void onResupplyFailure(String message, ResupplyInfo resupplyInfo);

    void onResupplyCancel();
}
