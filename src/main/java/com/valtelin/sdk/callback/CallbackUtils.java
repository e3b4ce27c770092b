/*
 * Builds a result map holding "msg" only when the message is non-empty, then passes it to the
 * callback; a null callback gets nothing.
 */
package com.valtelin.sdk.callback;

import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CallbackUtils {

    public static void dispatchResult(int resultCode, String msg, StatusCallback callback) {

        if (callback != null) {

            Map<String, String> info = new HashMap<>();
            if (StringUtils.isNotEmpty(msg)) {
                info.put("msg", msg);
            }
            callback.onResult(resultCode, info);
        }
    }
}
