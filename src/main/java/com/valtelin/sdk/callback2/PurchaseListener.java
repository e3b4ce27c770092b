/*
 * Callback contract for a purchase outcome: typed success data, cancel, failure, or error with an
 * extra-details map.
 */
package com.valtelin.sdk.callback2;

import java.util.Map;

/**
 *   支付回调接口
 */
public interface PurchaseListener <T> {

    void onSuccess(T data);

    void onCancel();

    void onFailure(int errorCode, String errorMsg);

    void onError(int errorCode, String errorMsg, Map<String, Object> extMsgMap);
}
