/*
 * Listens to a Google Credential login and falls back to Google Sign In. loginWithGoogle builds it
 * when GOOGLE_LOGIN_LIB is "2" and passes the plain GoogleAuthCallback as authListener. Codes
 * 81001 and 81007, from either onError or onFailure, restart the login through requestGoogleAuth
 * in mode 0 with that listener, so the caller hears only the Sign In outcome. Other codes go to
 * BaseAuthListener, and success is forwarded the same way GoogleAuthCallback does it.
 */
package com.valtelin.sdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.listener.RequestListener;

import java.util.Map;

class GoogleCredentialAuthCallback extends LoginManager2.BaseAuthListener {
    final LoginManager2 loginManager;
    final Activity activity;
    /**
     * Listener for the Sign In fallback. It holds the same callback, so the caller gets one result
     * whichever flow finishes.
     */
    final RequestListener authListener;
    final boolean isAutoLogin;
    final RequestCallback capturedCallback;
    GoogleCredentialAuthCallback(final LoginManager2 loginManager, Context context, RequestCallback callback, final Activity activity, final RequestListener authListener,
            final boolean isAutoLogin, final RequestCallback capturedCallback) {
        loginManager.super(context, callback);
        this.loginManager = loginManager;
        this.activity = activity;
        this.authListener = authListener;
        this.isAutoLogin = isAutoLogin;
        this.capturedCallback = capturedCallback;
    }

    @Override
    public void onError(int errorCode, String errorMessage, Map<String, String> params) {
        if(errorCode == 81001
                || errorCode == 81007) {
            // 这两个错误码时切换回Google Sign In
            LogHelper.d("LoginManager", "Google Credential auth onError, switch to Google Sign In！code = " + errorCode + ", msg = " + errorMessage);
            loginManager.requestGoogleAuth(activity, 0, authListener);
        } else {
            // Any other code reaches the callback. BaseAuthListener drops params on the way.
            super.onError(errorCode, errorMessage, params);
        }
    }

    @Override
    public void onFailure(int statusCode, String errorMessage) {
        // A cancel also arrives here, as -1 through BaseAuthListener.onCancel. It is not one of
        // the two codes, so it is reported rather than retried.
        if(statusCode == 81001
                || statusCode == 81007) {
            // 这两个错误码时切换回Google Sign In
            LogHelper.d("LoginManager", "Google Credential auth onFailure, switch to Google Sign In！code = " + statusCode + ", msg = " + errorMessage);
            loginManager.requestGoogleAuth(activity, 0, authListener);
        } else {
            super.onFailure(statusCode, errorMessage);
        }
    }

    @Override
    public void onSuccess(Bundle bundle) {
        String authCode = bundle.getString("authCode");
        String idToken = bundle.getString("idToken");
        String userId = bundle.getString("userId");
        loginManager.onGoogleAuth(activity, userId, authCode, idToken, isAutoLogin, capturedCallback);
    }

}
