/*
 * Two-way callback: an error message or typed success data.
 */
package com.valtelin.sdk.callback;

public interface SimpleCallback<T> {

    void callbackError(String errorMessage);
    void callbackSuccess(T data);
}
