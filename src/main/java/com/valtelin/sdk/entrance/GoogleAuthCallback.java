/*
 * Bridges a successful Google Sign In login to onGoogleAuth. loginWithGoogle uses it directly, or
 * as the fallback inside GoogleCredentialAuthCallback, so it may handle the second flow of one
 * login. Other outcomes go through BaseAuthListener.
 */
package com.valtelin.sdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;

class GoogleAuthCallback extends LoginManager2.BaseAuthListener {
    final LoginManager2 loginManager;
    final Activity activity;
    final boolean isAutoLogin;
    final RequestCallback capturedCallback;
    GoogleAuthCallback(final LoginManager2 loginManager, Context context, RequestCallback callback, final Activity activity, final boolean isAutoLogin,
            final RequestCallback capturedCallback) {
        loginManager.super(context, callback);
        this.loginManager = loginManager;
        this.activity = activity;
        this.isAutoLogin = isAutoLogin;
        this.capturedCallback = capturedCallback;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        String authCode = bundle.getString("authCode");
        String idToken = bundle.getString("idToken");
        String userId = bundle.getString("userId");
        // The hook takes the arguments in a different order from the reads above: userId first,
        // then authCode and idToken.
        loginManager.onGoogleAuth(activity, userId, authCode, idToken, isAutoLogin, capturedCallback);
    }

}
