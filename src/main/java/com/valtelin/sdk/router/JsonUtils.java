/*
 * Serializes an object with the shared Gson instance and returns an empty string, not JSON, for
 * null input.
 */
package com.valtelin.sdk.router;

import com.valtelin.sdk.util.GsonProvider;

public class JsonUtils {

    public static final String toJson2(Object srcObject) {
        if (srcObject == null) {
            return "";
        }
        return GsonProvider.getGson().toJson(srcObject);
    }
}
