/*
 * Declares the three outcomes of a resupply attempt: success with a typed product id, failure with
 * a message, or cancellation.
 */
package com.valtelin.sdk.resupply.callback;

import com.valtelin.sdk.resupply.model.ResupplyInfo;

public interface ResupplyCallback<T> {

    void onResupplySuccess(T productId, ResupplyInfo resupplyInfo);

    void onResupplyFailure(String message, ResupplyInfo resupplyInfo);

    void onResupplyCancel();
}
