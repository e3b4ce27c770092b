/*
 * Handles a Google Credential logout. logoutGoogle builds it when GOOGLE_LOGIN_LIB is "2", with a
 * GooglePlaySuccessCallback as delAuthListener. Codes 81001 and 81007 restart the logout through
 * requestGoogleAuth in mode 1 with that listener. Other errors and failures go to
 * BaseAuthListener. Success ignores the Bundle and reports code 1 with an empty map when a
 * callback is set.
 */
package com.valtelin.sdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.listener.RequestListener;

import java.util.HashMap;
import java.util.Map;

class GoogleCredentialDelAuthCallback extends LoginManager2.BaseAuthListener {
    final LoginManager2 loginManager;
    final Activity activity;
    /**
     * Used only for the Sign In fallback. It reports to the same callback, so the caller still
     * gets a single answer.
     */
    final RequestListener delAuthListener;
    final RequestCallback capturedCallback;
    GoogleCredentialDelAuthCallback(final LoginManager2 loginManager, Context context, RequestCallback callback, final Activity activity, final RequestListener delAuthListener,
            final RequestCallback capturedCallback) {
        loginManager.super(context, callback);
        this.loginManager = loginManager;
        this.activity = activity;
        this.delAuthListener = delAuthListener;
        this.capturedCallback = capturedCallback;
    }

    @Override
    public void onError(int errorCode, String errorMessage, Map<String, String> params) {
        if(errorCode == 81001
                || errorCode == 81007) {
            // 这两个错误码时切换回Google Sign In
            LogHelper.d("LoginManager", "Google Credential delAuth onError，switch to Google Sign In！code = " + errorCode + ", msg = " + errorMessage);
            loginManager.requestGoogleAuth(activity, 1, delAuthListener);
        } else {
            // Any other code reaches the callback unchanged, without a retry.
            super.onError(errorCode, errorMessage, params);
        }
    }

    @Override
    public void onFailure(int statusCode, String errorMessage) {
        if(statusCode == 81001
                || statusCode == 81007) {
            // 这两个错误码时切换回Google Sign In
            LogHelper.d("LoginManager", "Google Credential delAuth onFailure，switch to Google Sign In！code = " + statusCode + ", msg = " + errorMessage);
            loginManager.requestGoogleAuth(activity, 1, delAuthListener);
        } else {
            super.onFailure(statusCode, errorMessage);
        }
    }

    @Override
    public void onSuccess(Bundle ignored) {
        // With a null callback, success is dropped. Otherwise a new empty map is built on each
        // call.
        if (capturedCallback != null) {
            Map<String, String> result = new HashMap<String, String>();
            capturedCallback.onSuccess(1, result);
        }
    }
}
