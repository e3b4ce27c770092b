/*
 * Delegates to StringUtils, so text checks and JSON forms stay identical across both helper
 * classes.
 */
package com.valtelin.sdk.util;

/**
 * Text helpers (the same rules as StringUtils).
 */
public class StringHelper {

    private StringHelper() {
    }

    public static boolean isNotEmpty(CharSequence s) {
        return StringUtils.isNotEmpty(s);
    }

    public static String toJsonString(Object o) {
        return StringUtils.toJsonString(o);
    }
}
