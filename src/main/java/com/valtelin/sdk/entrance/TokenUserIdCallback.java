/*
 * Bridges a successful LINE login: loginWithLine creates it, and onSuccess passes the Bundle's
 * userId and accessToken to onUserAccessAuth. Errors, failures and cancel are reported by
 * BaseAuthListener.
 */
package com.valtelin.sdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;

class TokenUserIdCallback extends LoginManager2.BaseAuthListener {
    final LoginManager2 loginManager;
    final Activity activity;
    final boolean isAutoLogin;
    final RequestCallback capturedCallback;
    TokenUserIdCallback(final LoginManager2 loginManager, Context context, RequestCallback callback, final Activity activity, final boolean isAutoLogin,
            final RequestCallback capturedCallback) {
        loginManager.super(context, callback);
        this.loginManager = loginManager;
        this.activity = activity;
        this.isAutoLogin = isAutoLogin;
        this.capturedCallback = capturedCallback;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        String accessToken = bundle.getString("accessToken");
        String userId = bundle.getString("userId");
        // The hook takes userId before accessToken, the reverse of the order they are read above.
        // Missing keys arrive as null.
        loginManager.onUserAccessAuth(activity, userId, accessToken, isAutoLogin, capturedCallback);
    }
}
