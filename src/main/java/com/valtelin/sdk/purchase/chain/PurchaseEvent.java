/*
 * Carries one purchase result through the handler chain: a routing code read by
 * EventHandler.dispatch, and a CallbackParams holding the platform, status code, result map,
 * callback and purchase object. The code field defaults to 0, which matches neither constant, so
 * an event built without setting it goes through resolveResult before any handling.
 */
package com.valtelin.sdk.purchase.chain;

import com.valtelin.sdk.callback.StatusCallback;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

public class PurchaseEvent {

    /**
     * 直接回调结果
     */
    public static final int EVENT_NOTIFY = 10000;

    /**
     * 处理事件
     */
    public static final int EVENT_HANDLE = 10001;

    private CallbackParams params;

    /**
     * Public and mutable; set it to EVENT_NOTIFY or EVENT_HANDLE before dispatch to skip
     * resolveResult.
     */
    public int code;

    public CallbackParams getCallbackParams() {
        return params;
    }

    public void setCallbackParams(CallbackParams params) {
        this.params = params;
    }

    public PurchaseEvent(CallbackParams params) {
        this.params = params;
    }

    /**
     * EventHandler reads only the callback, status code and params from this; it passes the latter
     * two to the callback after removing four tracking keys from params.
     */
    public static class CallbackParams extends com.valtelin.sdk.callback.CallbackData.CallbackParams {

        /**
         * Stores the map reference, not a copy, so keys removed before the callback also vanish
         * from the caller's map. purchaseInfo stays null until setPurchaseInfo is called.
         */
        public CallbackParams(String platform, int statusCode, Map<String, String> params,
            StatusCallback callback) {
            this.platform = platform;
            this.statusCode = statusCode;
            this.params = params;
            this.callback = callback;
        }

        /**
         * 计费聚合平台
         */
        private String platform;

        /**
         * 计费服结果
         */
        private int statusCode;

        /**
         * 支付结果拼接参数
         */
        private Map<String, String> params;

        /**
         * 结果回调
         */
        private StatusCallback callback;

        /**
         * 支付对象
         */
        private PurchaseInfo purchaseInfo;

        /**
         * Leaves every field unset, so getCallback returns null and notifyCallback skips reporting
         * until a callback is set.
         */
        public CallbackParams() {
        }

        public StatusCallback getCallback() {
            return callback;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public String getPlatform() {
            return platform;
        }

        public PurchaseInfo getPurchaseInfo() {
            return purchaseInfo;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setCallback(StatusCallback callback) {
            this.callback = callback;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }
    }
}
