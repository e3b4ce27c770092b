package com.valtelin.sdk.router;

import com.valtelin.sdk.json.GsonHolder;

public class JsonUtils {

    public static final String toJson2(Object srcObject) {
        // Null gives an empty string, never the text "null".
        if (srcObject == null) {
            return "";
        }
        return GsonHolder.getGson().toJson(srcObject);
    }
}
