/*
 * Adapts the InstanceIdCallback that PlayIntegrityManager reports through into the caller's
 * ResultCallback, passing the failure code and message, or the token, on unchanged.
 */
package com.valtelin.sdk.integrity;

import android.content.Context;

import com.valtelin.sdk.appinstance.InstanceIdCallback;
import com.valtelin.sdk.firebase.ResultCallback;

/**
 * Fetches a Play Integrity token through {@link PlayIntegrityManager} and hands it to a
 * ResultCallback.
 */
public final class IntegrityHelper {

    private IntegrityHelper() {
    }

    public static void getIntegrityToken(Context context, String nonce, final ResultCallback<String> callback) {
        PlayIntegrityManager.requestIntegrityToken(context, nonce, new InstanceIdCallback<String>() {
            @Override
            public void onFailed(int code, String msg) {
                // callback is used without a null check in both branches, so callers must pass a
                // non-null callback.
                callback.onFailed(code, msg);
            }

            @Override
            public void onSuccess(String token) {
                callback.onSuccess(token);
            }
        });
    }
}
