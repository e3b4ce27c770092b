/*
 * Bridges a successful Twitter login: loginWithTwitter creates it, and onSuccess reads the four
 * LOGIN_ keys. It passes the user ID, screen name, token and secret to onTwitterAuth, with the
 * activity and the auto-login flag. Errors, failures and cancel are reported by BaseAuthListener.
 */
package com.valtelin.sdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;

class TwitterAuthCallback extends LoginManager2.BaseAuthListener {
    final LoginManager2 loginManager;
    final Activity activity;
    final boolean isAutoLogin;
    final RequestCallback capturedCallback;
    TwitterAuthCallback(final LoginManager2 loginManager, Context context, RequestCallback callback, final Activity activity, final boolean isAutoLogin,
            final RequestCallback capturedCallback) {
        loginManager.super(context, callback);
        this.loginManager = loginManager;
        this.activity = activity;
        this.isAutoLogin = isAutoLogin;
        this.capturedCallback = capturedCallback;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        String userId = bundle.getString("LOGIN_USERID");
        // The LOGIN_USERNAME value fills the hook's userName parameter. Any absent key yields
        // null.
        String screenName = bundle.getString("LOGIN_USERNAME");
        String token = bundle.getString("LOGIN_TOKEN");
        String secret = bundle.getString("LOGIN_SECRET");
        loginManager.onTwitterAuth(activity, userId, screenName, token, secret, isAutoLogin, capturedCallback);
    }
}
