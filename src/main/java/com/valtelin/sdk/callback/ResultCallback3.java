/*
 * Single-method callback delivering an integer status plus string key-value result data.
 */
package com.valtelin.sdk.callback;

import java.util.Map;

/**
 * The game's result callback: a status code and the result parameters.
 */
public interface ResultCallback3 {
    void onResult(int statusCode, Map<String, String> data);
}
