/*
 * Holds the outcome of a resupply request: a numeric code, a message, and an optional JSON payload
 * attached after construction. CODE_SUCCESS is 1.
 */
package com.valtelin.sdk.resupply.model;

import org.json.JSONObject;

public class ResupplyResult {

    public static final int CODE_SUCCESS = 1;

    public static final int CODE_ERROR_20060 = 20060;
    public static final int CODE_ERROR_10001 = 10001;

    private int code;
    private String message;
    private JSONObject result;

    public ResupplyResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getResult() {
        return result;
    }

    /**
     * Stays false until setResult is given a non-null object.
     */
    public boolean hasResult() {
        return result != null;
    }

    public int getCode() {
        return code;
    }
}
