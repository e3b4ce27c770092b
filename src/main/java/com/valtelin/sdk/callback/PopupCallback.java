/*
 * Both outcomes carry the popup's info; failure adds an integer code and a message.
 */
package com.valtelin.sdk.callback;

/**
 * Outcome of showing a popup: finished (shown and closed), or failed with a code and message.
 */
public interface PopupCallback<T> {
    void onFinished(T info);

    void onFailed(T info, int errorCode, String errorMessage);
}
