/*
 * Named int constants for the values zero, one and two.
 */
package com.valtelin.sdk.constants;

/**
 * 描述：一些简单数字常量
 */

public final class StatusCode {

    public static final int VALUE_ZERO = 0;
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
}
