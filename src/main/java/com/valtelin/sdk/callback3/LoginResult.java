/*
 * Narrows ApiResult to map data through three constructors: code, message and data with netError
 * false; code, message and an explicit netError with no data; or code and message alone, which
 * leaves netError false and data null.
 */
package com.valtelin.sdk.callback3;

import java.util.Map;

/**
 * Outcome of a login, logout or bind step handed back to a suspended caller: code 1 is success,
 * with the result parameters as data; netError marks a network failure.
 */
public class LoginResult extends ApiResult<Map<String, String>> {

    public LoginResult(int code, String message, Map<String, String> data) {
        super(code, message, false, data);
    }

    public LoginResult(int code, String message, boolean netError) {
        super(code, message, netError, null);
    }

    public LoginResult(int code, String message) {
        super(code, message, false, null);
    }
}
