/*
 * Turns a callback's status code and message into a unified result, logging the raw message and
 * the parse outcome. process parses an error pair from the "msg" parameter. When one is found it
 * prefixes the message with the bracketed status code, sets the callback status to -1 only for
 * status 20000 or more with error code 1 (otherwise 0), and returns true. Without a pair it
 * returns false and changes nothing.
 */
package com.valtelin.sdk.huaweistore;

import android.util.Pair;

import com.valtelin.sdk.callback.CallbackData;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.helper.PurchaseResultHelper;

import java.util.Map;

public class GoogleUnitedHandler extends UnitedHandler {
    private static final String TAG = "GoogleUnitedHandler";

    @Override
    public boolean process(CallbackData.CallbackParams callbackParams) {
        int statusCode = callbackParams.getStatusCode();
        Map<String, String> params = callbackParams.getParams();
        String msg = params.get("msg");
        LogHelper.e(TAG, "onProcess the originalMsg:" + msg);
        Pair<String, String> matchedPattern = PurchaseResultHelper.parseErrorPair(msg);
        LogHelper.e(TAG, "onProcess the pattern match result:" + StringUtils.stringify(matchedPattern));
        if (matchedPattern != null) {
            // Fallback when the pair's first element is not an integer; -100 never equals 1, so an
            // unparsable code always yields status 0.
            int errorCode = -100;
            try {
                errorCode = Integer.parseInt(matchedPattern.first);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handleResult(statusCode, errorCode, msg, params, callbackParams);
            return true;
        }
        return false;
    }

    private void handleResult(int statusCode, int errorCode, String msg, Map<String, String> params, CallbackData.CallbackParams callbackParams) {
        formatMessage(statusCode, msg, params);
        if (statusCode < 20000) {
            applyCallbackResult(0, params, callbackParams);
        } else {
            // Example: status 20003 with code 1 becomes -1; status 20003 with code 2, or status
            // 500 with code 1, becomes 0.
            if (errorCode == 1) {
                applyCallbackResult(-1, params, callbackParams);
            } else {
                applyCallbackResult(0, params, callbackParams);
            }
        }
    }

    private void applyCallbackResult(int callbackStatusCode, Map<String, String> callbackParams, CallbackData.CallbackParams callbackData) {
        callbackData.setStatusCode(callbackStatusCode);
        callbackData.setParams(callbackParams);
    }
}
