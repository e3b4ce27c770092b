/*
 * Adapts an AuthResult callback into the SDK's Bundle-based RequestListener. On success it builds
 * a Bundle of the user id, the id token and a localized message. On failure it substitutes a
 * localized message when none is given.
 */
package com.valtelin.sdk.functions.googleplay.handler;

import android.app.Activity;
import android.os.Bundle;

import com.valtelin.sdk.auth3.AuthResult;
import com.valtelin.sdk.callback6.ResultCallback;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.listener.RequestListener;

public final class GoogleLoginCallback implements ResultCallback<AuthResult> {
    GoogleLoginCallback(RequestListener<Bundle> listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    final RequestListener<Bundle> listener;
    final Activity activity;

    @Override
    public void onSuccess(AuthResult authResult) {
        // The capacity of 2 is only a sizing hint; four entries are stored, and authCode is always
        // an empty string.
        Bundle bundle = new Bundle(2);
        bundle.putString("authCode", "");
        bundle.putString("userId", authResult.getId());
        bundle.putString("idToken", authResult.getIdToken());
        bundle.putString("msg", ResourceUtils.getString(activity, "r1_gp_login_success"));
        if (listener != null) {
            listener.onSuccess(bundle);
        }
    }

    @Override
    public void onFailed(int code, String message) {
        // message must be non-null, since isEmpty is called on it before any null check.
        if (message.isEmpty()) {
            message = ResourceUtils.getString(activity, "r1_gp_login_fail");
        }
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }

    @Override
    public void onCancel(String message) {
        // The cancel message is dropped because listener.onCancel takes no arguments.
        if (listener != null) {
            listener.onCancel();
        }
    }
}
