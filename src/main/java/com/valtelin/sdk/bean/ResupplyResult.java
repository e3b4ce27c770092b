/*
 * Immutable answer of the game server to one resupply call, whose success is decided by the code
 * alone.
 */
package com.valtelin.sdk.bean;

import org.json.JSONObject;

/**
 * The game server's answer to one resupply: code 1 with the answer's body on success, else an
 * error code (10001 network, 20060 resupply failed) and message.
 */
public class ResupplyResult {

    public static final int CODE_SUCCESS = 1;

    private final int code;

    private final String errorMessage;

    /**
     * The answer's body, stored as given with no null check.
     */
    private final JSONObject data;

    public ResupplyResult(int code, String errorMessage, JSONObject data) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only code 1 counts as success. Any other code, including 0, is a failure whatever data
     * holds.
     */
    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public JSONObject getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ResupplyResult{code=" + code + ", errorMessage='" + errorMessage + "', data=" + data + "}";
    }
}
