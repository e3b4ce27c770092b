/*
 * Callback contract for an asynchronous operation: one success path with typed data, two failure
 * paths, and cancellation.
 */
package com.valtelin.sdk.callback7;

import java.util.Map;

/**
 * 通用结果回调接口
 * @param <T> 成功时返回的数据类型
 */
public interface ResultCallback<T> {
    void onSuccess(T data);
    void onFailure(int code, String message);
    void onError(int errorCode, String message, Map<String, Object> errorDetails);
    void onCancel();
}
