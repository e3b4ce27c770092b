/*
 * Sits between the SDK and a game's ResultCallback3. onResult writes an info line marking delivery
 * and a debug line with the status code and params, then calls the delegate with the same values.
 * The static helpers format lines as callback[type] message under one tag, and other code can call
 * them without an instance.
 */
package com.valtelin.sdk.core.callback;

import com.valtelin.sdk.callback.ResultCallback3;
import com.valtelin.sdk.common.log.LogHelper;

import java.util.Map;

/**
 * Logging wrapper that register uses for every type without a dedicated proxy: each result is
 * logged, then reaches the delegate unchanged. Also holds the log lines the other proxies write.
 */
public class StatusCallbackProxy extends SDKCallback {
    /**
     * Every line from this class, static or not, carries this tag, so filter logs by it rather
     * than by the class name.
     */
    private static final String TAG = "LogCallbackProxy";

    private final ResultCallback3 delegate;
    /**
     * Used only to label log lines; the delegate never receives it.
     */
    private final SDKCallbackInstance.SDKCallbackType callbackType;

    public StatusCallbackProxy(SDKCallbackInstance.SDKCallbackType type, ResultCallback3 callback) {
        this.callbackType = type;
        this.delegate = callback;
    }

    @Override
    public void onResult(int statusCode, Map<String, String> params) {
        // Both log lines come before the delegate call, so they appear even if the delegate
        // throws. Example: with statusCode 0 and params {k=v}, the debug line reads
        // callback[<type>] onResult statusCode=0 params={k=v}.
        logEntry(callbackType, "onResult");
        log(callbackType, "onResult statusCode=" + statusCode + " params=" + params);
        delegate.onResult(statusCode, params);
    }

    /**
     * Marks that a callback of this type is about to reach the game.
     */
    public static void logEntry(SDKCallbackInstance.SDKCallbackType type, String method) {
        LogHelper.i(TAG, "callback[" + type + "] " + method + " ->game");
    }

    public static void log(String message) {
        LogHelper.d(TAG, message);
    }

    public static void log(SDKCallbackInstance.SDKCallbackType type, String message) {
        LogHelper.d(TAG, "callback[" + type + "] " + message);
    }
}
