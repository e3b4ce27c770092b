/*
 * Listener with separate outcomes for success, failure, error with a string map, and cancellation.
 */
package com.valtelin.sdk.listener;

import java.util.Map;

public interface RequestListener<T> {

    void onSuccess(T result);
    void onFailure(int statusCode, String message);
    void onError(int statusCode,
                      String message,
                      Map<String, String> jsonMap);
    void onCancel();
}
