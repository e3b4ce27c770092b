/*
 * Reports a finished Google logout. logoutGoogle starts the mode-1 flow with it, or keeps it as
 * the Sign In fallback of the Credential logout. Success ignores the Bundle and passes code 1 with
 * a new empty map. Errors, failures and cancel go through BaseAuthListener.
 */
package com.valtelin.sdk.entrance;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;

import java.util.HashMap;
import java.util.Map;

class GooglePlaySuccessCallback extends LoginManager2.BaseAuthListener {
    final LoginManager2 loginManager;
    final RequestCallback capturedCallback;
    GooglePlaySuccessCallback(final LoginManager2 loginManager, Context context, RequestCallback callback, final RequestCallback capturedCallback) {
        loginManager.super(context, callback);
        this.loginManager = loginManager;
        this.capturedCallback = capturedCallback;
    }

    @Override
    public void onSuccess(Bundle ignored) {
        if (capturedCallback != null) {
            Map<String, String> result = new HashMap<String, String>();
            capturedCallback.onSuccess(1, result);
        }
    }
}
