/*
 * Bridges a successful Naver login to LoginManager2: loginWithNaver creates it, and onSuccess
 * passes the Bundle's accessToken, the saved activity and the auto-login flag to
 * onAccessTokenAuth. Errors, failures and cancel are reported by BaseAuthListener.
 */
package com.valtelin.sdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;

class AccessTokenCallback extends LoginManager2.BaseAuthListener {
    final LoginManager2 loginManager;
    final Activity activity;
    final boolean isAutoLogin;
    final RequestCallback capturedCallback;
    AccessTokenCallback(final LoginManager2 loginManager, Context context, RequestCallback callback, final Activity activity, final boolean isAutoLogin,
            final RequestCallback capturedCallback) {
        // BaseAuthListener is an inner class, so this qualified super call binds it to
        // loginManager.
        loginManager.super(context, callback);
        this.loginManager = loginManager;
        this.activity = activity;
        this.isAutoLogin = isAutoLogin;
        this.capturedCallback = capturedCallback;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        String accessToken = bundle.getString("accessToken");
        loginManager.onAccessTokenAuth(activity, accessToken, isAutoLogin, capturedCallback);
    }
}
