/*
 * Forwards to StringUtils.safeToString, so null yields the same empty text everywhere.
 */
package com.valtelin.sdk.util;

/**
 * Text form of an object for logs; "" for null.
 */
public class ObjectPrinter {

    private ObjectPrinter() {
    }

    public static String safeToString(Object o) {
        return StringUtils.safeToString(o);
    }
}
