/*
 * Receives exactly one of three outcomes: data on success, a code with a message on failure, or a
 * message on cancel.
 */
package com.valtelin.sdk.callback6;

public interface ResultCallback<T>{

    void onSuccess(T data);

    void onFailed(int code, String msg);

    void onCancel(String msg);
}
