/*
 * Abstract base for callback handlers: process reports whether it consumed the callback, and
 * formatMessage writes the message back prefixed by the bracketed status code.
 */
package com.valtelin.sdk.huaweistore;

import com.valtelin.sdk.callback.CallbackData;

import java.util.Map;

public abstract class UnitedHandler {
    public abstract boolean process(CallbackData.CallbackParams callbackParams);

    protected String formatMessage(int statusCode, String msg, Map<String, String> params) {
        msg = "[" + statusCode + "]" + msg;
        params.put("msg", msg);
        return msg;
    }
}
