/*
 * Turns a callback's status code and message into a unified result. process parses an error pair
 * from the "msg" parameter. Only when one is found does it prefix the message with the bracketed
 * status code, overwrite the callback's status with 0 or -1, and return true. With no pair it
 * returns false and leaves the callback untouched.
 */
package com.valtelin.sdk.huaweistore;

import android.util.Pair;

import com.valtelin.sdk.callback.CallbackData;
import com.valtelin.sdk.helper.PurchaseResultHelper;

import java.util.Map;

public class DmmUnitedHandler extends UnitedHandler {

    public static final int ERROR_CODE_NEG1005 = -1005;
    private static final String TAG = "DmmUnitedHandler";

    @Override
    public boolean process(CallbackData.CallbackParams callbackParams) {
        int statusCode = callbackParams.getStatusCode();
        Map<String, String> params = callbackParams.getParams();
        String msg = params.get("msg");
        Pair<String, String> matchedPattern = PurchaseResultHelper.parseErrorPair(msg);
        if (matchedPattern != null) {
            // Stays 100 when the pair's first element is not an integer, so such a message never
            // takes the -1 branch.
            int errorCode = 100;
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
        // Example: status 20001 with code -1005 gives status -1 and msg "[20001]" plus the
        // original text. Status 19999 gives 0 whatever the code.
        if (statusCode < 20000) {
            applyCallbackResult(0, params, callbackParams);
        } else {
            if (errorCode == ERROR_CODE_NEG1005) {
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
