/*
 * Bridges a successful Facebook login: loginWithFacebook creates it, and onSuccess passes userId
 * and accessToken from the Bundle to onFacebookAuth. Other outcomes go through BaseAuthListener.
 */
package com.valtelin.sdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;

class BusinessTokenCallback extends LoginManager2.BaseAuthListener {
    final LoginManager2 loginManager;
    final Activity activity;
    final boolean isAutoLogin;
    final RequestCallback capturedCallback;
    BusinessTokenCallback(final LoginManager2 loginManager, Context context, RequestCallback callback, final Activity activity, final boolean isAutoLogin,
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
        // businessToken receives the fixed text "businessToken", not a value read from the Bundle.
        // Missing keys arrive as null.
        loginManager.onFacebookAuth(activity, userId, accessToken, "businessToken", isAutoLogin, capturedCallback);
    }
}
