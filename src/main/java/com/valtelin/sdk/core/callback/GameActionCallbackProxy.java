/*
 * Wraps an OnGameActionCallback so that each store-open notification is logged three ways through
 * StatusCallbackProxy, tagged with the callback type given at construction, before it is handed on
 * to the wrapped callback.
 */
package com.valtelin.sdk.core.callback;

public class GameActionCallbackProxy extends OnGameActionCallback {
    private static final String TAG = "LogGameActionCallbackProxy";

    private OnGameActionCallback delegate;
    private SDKCallbackInstance.SDKCallbackType callbackType;

    public GameActionCallbackProxy(SDKCallbackInstance.SDKCallbackType callbackType, OnGameActionCallback onGameActionCallback) {
        this.callbackType = callbackType;
        this.delegate = onGameActionCallback;
    }

    @Override
    public void onOpenGameStore() {
        StatusCallbackProxy.logEntry(callbackType, "onOpenGameStore");
        StatusCallbackProxy.log("onOpenGameStore");
        StatusCallbackProxy.log(callbackType, "onOpenGameStore");
        // Forwarding comes after the logging, so a null delegate throws a NullPointerException
        // only once the logs are written.
        delegate.onOpenGameStore();
    }
}
