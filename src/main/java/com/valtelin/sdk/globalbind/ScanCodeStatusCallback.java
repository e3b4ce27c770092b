/*
 * Translates the JSON reply of the authorization-status request into a RequestCallback. Transport
 * errors are passed on as onError with code 10001, and a received reply is judged by its result
 * field.
 */
package com.valtelin.sdk.globalbind;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.util.StringUtils;

import org.json.JSONObject;

public final class ScanCodeStatusCallback implements SimpleCallback<JSONObject> {

    final RequestCallback<JSONObject> callback;

    ScanCodeStatusCallback(RequestCallback<JSONObject> requestCallback){
        callback = requestCallback;
    }

    @Override
    public void callbackError(String errorMsg) {
        LogHelper.e("ScanCodeManager", "scanCodeLogin error :" + errorMsg);
        this.callback.onError(10001, errorMsg);
    }

    @Override
    public void callbackSuccess(JSONObject result) {
        LogHelper.w("ScanCodeManager", "scanCodeLogin callbackSuccess result:" + StringUtils.safeToString(result));
        int code = result.optInt("result");
        String msg = result.optString("msg");
        JSONObject data = result.optJSONObject("data");


        if (code == 1) {//扫码成功
            this.callback.onSuccess(1, data);
        } else {
            // Any result other than 1 is reported with code 0 and the reply's msg, which optString
            // returns as an empty string when absent. On success, data is null when the reply has
            // no data object.
            int errCode = 0;
            this.callback.onError(errCode, msg);
        }
    }


}
