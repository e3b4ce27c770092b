/*
 * Copies the orderId entry from the original callback parameters into the new ones, writing an
 * empty string when the key is absent or null.
 */
package com.valtelin.sdk.callback5;

import com.valtelin.sdk.callback4.CallbackProcessor;

import java.util.Map;

public class OrderIdParamProcessor implements CallbackProcessor {
    @Override
    public void process(Map<String, String> originalParams, Map<String, String> newParams) {
        String orderId = originalParams.get("orderId");
        newParams.put("orderId", orderId == null ? "" : orderId);
    }

    @Override
    public String getName() {
        return "CallbackEncryptProcesser";
    }
}
