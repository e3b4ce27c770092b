/*
 * Callback contract for authorization outcomes: success with a typed result, failure or error with
 * a code, and user cancellation.
 */
package com.valtelin.sdk.auth.listener;

import com.valtelin.sdk.listener.RequestListener;

import java.util.Map;

/**
 * this is the callback for auth results
 */

public interface AuthListener<T> extends RequestListener<T> {
    void onSuccess(T result);

    void onFailure(int code, String desc);

    void onCancel();

    void onError(int code, String desc, Map<String, String> data);
}
