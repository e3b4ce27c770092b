/*
 * Callback for requests whose success needs no handling: both error paths show the message as a
 * toast on the given activity, and onSuccess does nothing.
 */
package com.valtelin.sdk.globalbind;

import android.app.Activity;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.common.utils.ToastUtil;

import org.json.JSONObject;

public final class ToastErrorCallback implements RequestCallback<JSONObject>{

    final Activity activity;

    ToastErrorCallback(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        ToastUtil.toastByDataDefaultGravity(activity, errMsg);
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        ToastUtil.toastByDataDefaultGravity(activity, errMsg);
    }

    /**
     * Left empty, so a successful status report produces no visible feedback.
     */
    @Override
    public void onSuccess(int resultCode, JSONObject data) {

    }
}
