/*
 * Produces the plain text a request signature is computed over; no hashing happens here.
 */
package com.valtelin.sdk.crypto;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the string a request signature is computed over: the parameters sorted by name as
 * name=value pairs joined by '&amp;', followed by the secret key. The "sign" parameter itself is
 * left out.
 */
public final class ParamSigner {

    private ParamSigner() {
    }

    public static String sign(Map<String, ?> params, String key) {
        // For example, {b=2, a=1, sign=x} with key K gives "a=1&b=2K". The key follows the last
        // pair with no separator, a null value gives "name=", and empty params give the key alone.
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Null keys are dropped here because a naturally ordered TreeMap rejects them.
            if (entry.getKey() == null || "sign".equals(entry.getKey())) {
                continue;
            }
            sorted.put(entry.getKey(), entry.getValue());
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = entry.getValue();
            sb.append(entry.getKey()).append('=').append(value == null ? "" : value);
        }
        sb.append(key == null ? "" : key);
        return sb.toString();
    }
}
