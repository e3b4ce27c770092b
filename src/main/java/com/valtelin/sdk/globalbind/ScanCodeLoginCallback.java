/*
 * Adapts the raw JSON reply of the scan-confirm request to a RequestCallback. Transport errors
 * become onError with code 10001, and a received reply is split on its result field.
 */
package com.valtelin.sdk.globalbind;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.util.StringUtils;

import org.json.JSONObject;

public final class ScanCodeLoginCallback implements SimpleCallback<JSONObject> {

    final RequestCallback<JSONObject> callback;

    ScanCodeLoginCallback(RequestCallback<JSONObject> requestCallback){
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
        // optInt gives 0 when result is missing or not numeric, so such a reply takes the error
        // branch. For example, {result:1,data:{…}} gives onSuccess(1, data), and
        // {result:2,msg:"x"} gives onError(0, "x").
        int code = result.optInt("result");
        String msg = result.optString("msg");
        JSONObject data = result.optJSONObject("data");


        if (code == 1) {//扫码成功
            this.callback.onSuccess(1, data);
        } else {
            int errCode = 0;
            this.callback.onError(errCode, msg);
        }
    }


}
