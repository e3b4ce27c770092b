/*
 * Deprecated set of integer codes named after their values; the underscores are digit separators
 * and do not change any number.
 */
package com.valtelin.sdk.billing;

@Deprecated
public final class ResultCode {

    public static final int CODE_0 = 0;

    public static final int CODE_1 = 1;

    public static final int CODE_MINUS_1 = -1;

    /**
     * Overlaps ErrorCode at 0, 1, -1, 10000, 10001 and 10003, while values such as 10004 to 10014
     * appear only here.
     */
    public static final int CODE_10000 = 10_000;

    public static final int CODE_10001 = 10_001;

    public static final int CODE_10003 = 10_003;

    public static final int CODE_10004 = 10_004;

    public static final int CODE_10005 = 10_005;

    public static final int CODE_10006 = 10_006;

    public static final int CODE_10007 = 10_007;

    public static final int CODE_10008 = 10_008;

    public static final int CODE_10009 = 10_009;

    public static final int CODE_10011 = 10_011;

    public static final int CODE_10010 = 10_010;

    public static final int CODE_10012 = 10_012;

    /**
     * Holds 10012, the same value as CODE_10012, so the two compare equal and cannot both be case
     * labels in one switch.
     */
    public static final int CODE_10012_ALT = 10_012;

    public static final int CODE_10014 = 10_014;

    public static final int CODE_10013 = 10_013;

}
