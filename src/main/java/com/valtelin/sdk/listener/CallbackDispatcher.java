package com.valtelin.sdk.listener;

import com.valtelin.sdk.callback.ResultCallback3;
import com.valtelin.sdk.callback.ResultDispatcher;

/**
 * Hands a result code and message to the game's callback (see ResultDispatcher).
 */
public class CallbackDispatcher {

    private CallbackDispatcher() {
    }

    public static void dispatchResult(int result, String message, ResultCallback3 callback) {
        ResultDispatcher.dispatch(result, message, callback);
    }
}
