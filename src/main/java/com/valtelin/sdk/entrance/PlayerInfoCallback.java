/*
 * Bridges a successful Huawei login: loginWithHuawei creates it, and onSuccess reads ts, playerId,
 * playerLevel and playerSign from the Bundle. It passes them in that order, with the activity and
 * the auto-login flag, to onPlayerAuth. Errors, failures and cancel are reported by
 * BaseAuthListener.
 */
package com.valtelin.sdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;

class PlayerInfoCallback extends LoginManager2.BaseAuthListener {
    final LoginManager2 loginManager;
    final Activity activity;
    final boolean isAutoLogin;
    final RequestCallback capturedCallback;
    PlayerInfoCallback(final LoginManager2 loginManager, Context context, RequestCallback callback, final Activity activity, final boolean isAutoLogin,
            final RequestCallback capturedCallback) {
        loginManager.super(context, callback);
        this.loginManager = loginManager;
        this.activity = activity;
        this.isAutoLogin = isAutoLogin;
        this.capturedCallback = capturedCallback;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // All four values are read as strings, and any missing key is passed on as null.
        String ts = bundle.getString("ts");
        String playerId = bundle.getString("playerId");
        String playerLevel = bundle.getString("playerLevel");
        String playerSign = bundle.getString("playerSign");
        loginManager.onPlayerAuth(activity, ts, playerId, playerLevel, playerSign, isAutoLogin, capturedCallback);
    }
}
