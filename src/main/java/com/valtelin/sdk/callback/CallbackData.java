/*
 * Carries one purchase outcome between result stages. It holds a public resultCode, which starts
 * at 0 and any stage may overwrite, and a CallbackParams holder fixed at construction. The
 * holder's status code, parameters, platform and purchase are filled in later through its setters.
 * setParams keeps the caller's map instead of copying it, so later changes to that map show
 * through getParams.
 */
package com.valtelin.sdk.callback;

import com.valtelin.sdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

/**
 * A purchase result on its way through the result stages: the callback's parameters and the
 * result code the stages settle on.
 */
public class CallbackData {

    public int resultCode;
    private final CallbackParams callbackParams;

    public CallbackData(CallbackParams callbackParams) {
        this.callbackParams = callbackParams;
    }

    public CallbackParams getCallbackParams() {
        return callbackParams;
    }

    /**
     * Status code and parameters handed to the game's callback, with the platform and purchase
     * they belong to.
     */
    public static class CallbackParams {
        /**
         * All four stay unset, as 0 or null, until a stage fills them.
         */
        private int statusCode;
        private Map<String, String> params;
        private String platform;
        private PurchaseInfo purchaseInfo;

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public PurchaseInfo getPurchaseInfo() {
            return purchaseInfo;
        }

        public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
        }
    }
}
