/*
 * Integer error code constants, each named after its own value, with nothing here giving their
 * meaning. The values are 0, 1 and -1 plus groups in the 10000 and 20000 ranges.
 */
package com.valtelin.sdk.billing;

public class ErrorCode {

    /**
     * Public static final ints with constant values are inlined into classes that use them, so
     * changing a value here needs those classes recompiled.
     */
    public static final int CODE_0 = 0;

    public static final int CODE_1 = 1;

    public static final int CODE_MINUS_1 = -1;

    public static final int CODE_10000 = 10000;

    public static final int CODE_10001 = 10001;

    public static final int CODE_10002 = 10002;

    public static final int CODE_10003 = 10003;

    /**
     * The 20000 group jumps in uneven steps, such as 20001 to 20009, so numbers in the gaps are
     * not defined here.
     */
    public static final int CODE_20000 = 20000;

    public static final int CODE_20001 = 20001;

    public static final int CODE_20009 = 20009;

    public static final int CODE_20010 = 20010;

    public static final int CODE_20011 = 20011;

    public static final int CODE_20020 = 20020;

    public static final int CODE_20021 = 20021;

    public static final int CODE_20030 = 20030;

    public static final int CODE_20031 = 20031;

    public static final int CODE_20040 = 20040;

    public static final int CODE_20041 = 20041;

    public static final int CODE_20045 = 20045;

    public static final int CODE_20046 = 20046;

    public static final int CODE_20050 = 20050;

    public static final int CODE_20051 = 20051;

    public static final int CODE_20052 = 20052;

    public static final int CODE_20060 = 20060;

    public static final int CODE_20070 = 20070;

    public static final int CODE_20080 = 20080;

    public static final int CODE_20090 = 20090;

    public static final int CODE_20095 = 20095;

}
