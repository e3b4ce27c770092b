/*
 * Holds the status flags "0", "1" and "2" as strings, so compare them with equals, not ==.
 */
package com.valtelin.sdk.config2;

public final class StatusFlags {

    /**
     * 状态标识 0
     */
    public static final String flagZero = "0";

    /**
     * 状态标识 1
     */
    public static final String flagOne = "1";

    /**
     * 状态标识 2
     */
    public static final String flagTwo = "2";
}
