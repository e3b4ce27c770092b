/*
 * Reports request outcomes: typed success data, or failure and error messages.
 */
package com.valtelin.sdk.callback;

public interface RequestCallback<T> {

    void onSuccess(int statusCode, T data);
    void onFailure(int statusCode, String message);
    void onError(int statusCode, String message);
}
