/*
 * Receives the reply to the scan-token request. On success it opens the confirm/cancel
 * authorization dialog through the shared GlobalScanCodeManager. On either error path it toasts
 * the message on the same activity.
 */
package com.valtelin.sdk.globalbind;

import android.app.Activity;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.common.utils.ToastUtil;

import org.json.JSONObject;

public final class AuthorizationRequestCallback implements RequestCallback<JSONObject> {

    final Activity activity;
    final String token;

    AuthorizationRequestCallback(Activity activity,String token){
        this.activity = activity;
        this.token = token;
    }

    @Override
    public void onSuccess(int resultCode, JSONObject data) {
        // The response data is ignored; success alone is what opens the dialog for this activity
        // and token.
        GlobalScanCodeManager.startAuthorization(GlobalScanCodeManager.instance, activity, token);
    }

    @Override
    public void onError(int errCode, String errMsg) {
        ToastUtil.toastByDataDefaultGravity(activity, errMsg);
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        ToastUtil.toastByDataDefaultGravity(activity, errMsg);
    }



}
