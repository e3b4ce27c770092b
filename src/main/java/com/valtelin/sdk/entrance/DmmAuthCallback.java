/*
 * Bridges a successful DMM login: loginWithDmm creates it, and onSuccess hands DMM_UID and
 * DMM_UID_SIGNATURE from the Bundle to onGamesAuth, with the activity and the auto-login flag.
 * Errors, failures and cancel are reported by BaseAuthListener.
 */
package com.valtelin.sdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;

class DmmAuthCallback extends LoginManager2.BaseAuthListener {
    final LoginManager2 loginManager;
    final Activity activity;
    final boolean isAutoLogin;
    final RequestCallback capturedCallback;
    DmmAuthCallback(final LoginManager2 loginManager, Context context, RequestCallback callback, final Activity activity, final boolean isAutoLogin,
            final RequestCallback capturedCallback) {
        loginManager.super(context, callback);
        this.loginManager = loginManager;
        this.activity = activity;
        this.isAutoLogin = isAutoLogin;
        this.capturedCallback = capturedCallback;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // Bundle.getString returns null for a missing key, and that null is passed on unchecked.
        String dmmUid = bundle.getString("DMM_UID");
        String dmmUidSignature = bundle.getString("DMM_UID_SIGNATURE");
        loginManager.onGamesAuth(activity, dmmUid, dmmUidSignature, isAutoLogin, capturedCallback);

    }


}
