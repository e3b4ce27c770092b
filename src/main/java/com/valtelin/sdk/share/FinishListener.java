/*
 * Callback receiving a result code and a map of string results when an operation finishes.
 */
package com.valtelin.sdk.share;

import java.util.Map;

public interface FinishListener {
    void finish(int code, Map<String, String> resultMap);
}
