/*
 * Forwards to StringUtils, so whitespace-only text counts as non-empty here, unlike with isBlank.
 */
package com.valtelin.sdk.util;

/**
 * Empty checks for text (the same rule as StringUtils).
 */
public class TextUtil {

    private TextUtil() {
    }

    public static boolean isEmpty(CharSequence s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return StringUtils.isNotEmpty(s);
    }
}
