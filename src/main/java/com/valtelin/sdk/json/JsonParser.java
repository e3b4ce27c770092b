package com.valtelin.sdk.json;

import com.valtelin.sdk.util.StringUtils;

/**
 * JSON text of an object for the purchase steps' logs, in the same form as StringUtils.toJson.
 */
public final class JsonParser {

    private JsonParser() {
    }

    public static String toJsonString(Object object) {
        return StringUtils.toJson(object);
    }
}
