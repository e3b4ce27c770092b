/*
 * Bridges a successful VK login: loginWithVk creates it, and onSuccess passes the Bundle's
 * accessToken and userId, in that order, to onVkAuth with the activity and the auto-login flag.
 * Errors, failures and cancel are reported by BaseAuthListener.
 */
package com.valtelin.sdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;

class VkAuthCallback extends LoginManager2.BaseAuthListener {
    final LoginManager2 loginManager;
    final Activity activity;
    final boolean isAutoLogin;
    final RequestCallback capturedCallback;
    VkAuthCallback(final LoginManager2 loginManager, Context context, RequestCallback callback, final Activity activity, final boolean isAutoLogin,
            final RequestCallback capturedCallback) {
        loginManager.super(context, callback);
        this.loginManager = loginManager;
        this.activity = activity;
        this.isAutoLogin = isAutoLogin;
        this.capturedCallback = capturedCallback;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // Keys absent from the Bundle are passed on as null; nothing here checks them.
        String accessToken = bundle.getString("accessToken");
        String userId = bundle.getString("userId");
        loginManager.onVkAuth(activity, accessToken, userId, isAutoLogin, capturedCallback);
    }
}
