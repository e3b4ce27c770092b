/*
 * Adapts a logout result callback into the SDK's Bundle-based RequestListener, mapping cancel,
 * failure and success one to one.
 */
package com.valtelin.sdk.functions.googleplay.handler;

import android.app.Activity;
import android.os.Bundle;

import com.valtelin.sdk.callback6.ResultCallback;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.listener.RequestListener;

public final class GoogleLogoutCallback implements ResultCallback<Integer> {
    GoogleLogoutCallback(RequestListener<Bundle> listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    final RequestListener<Bundle> listener;
    final Activity activity;

    @Override
    public void onCancel(String message) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onFailed(int code, String message) {
        // An empty message is replaced with a localized logout-failure string; a null message
        // would throw here.
        if (message.isEmpty()) {
            message = ResourceUtils.getString(activity, "r1_gp_logout_fail");
        }
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }

    @Override
    public void onSuccess(Integer notUse) {
        Bundle bundle = new Bundle(2);
        bundle.putString("code", "1");
        bundle.putString("msg", "success");
        if (listener != null) {
            listener.onSuccess(bundle);
        }
    }
}
