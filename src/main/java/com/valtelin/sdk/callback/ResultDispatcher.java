/*
 * Packs a result code and optional message into a map for a ResultCallback3; a null callback is
 * ignored.
 */
package com.valtelin.sdk.callback;

import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * this is for simplify the ResultCallback3 usage
 */

public class ResultDispatcher {

    public static void dispatch(int result, String errorMessage, ResultCallback3 callback) {
        if (callback != null) {
            Map<String, String> data = new HashMap<>();
            // The map is always passed, but it gets a msg key only for a non-empty message.
            if (StringUtils.isNotEmpty(errorMessage)) {
                data.put("msg", errorMessage);
            }
            callback.onResult(result, data);
        }
    }
}
