/*
 * Callback contract for purchase outcomes: cancel, error with parameters, failure, or a typed
 * success result.
 */
package com.valtelin.sdk.purchaselistener;

import java.util.Map;

public interface PurchaseListener<T> {
    void onCancel();

    void onError(int code, String msg, Map<String, Object> params);

    void onFailure(int code, String msg);

    void onSuccess(T result);
}
