/*
 * Two-way outcome: callbackSuccess with typed data, or callbackError with text.
 */
package com.valtelin.sdk.callback;

/**
 * Answer of a network request: the parsed response, or the error text.
 */
public interface JsonCallback<T> {
    void callbackSuccess(T data);

    void callbackError(String errorMessage);
}
