/*
 * Single-bit flag constants for an int flag word, with tests on it: isBit1 and isBit8 accept any
 * word that has that bit set, while isBit2 and isBit4 use the stricter equality noted on them.
 */
package com.valtelin.sdk.events;

public class EventFlags {


    public static final int FLAG_BIT_1 = 1<<0;
    public static final int FLAG_BIT_2 = 1<<1;
    public static final int FLAG_BIT_4 = 1<<2;
    public static final int FLAG_BIT_8 = 1<<3;

    /**
     * Worked case: 0x10004 passes isBit4 because its high bits are masked off, but 6 (bits 2 and 4
     * both set) fails it.
     */
    private static final int LOW_16_MASK = 0xFFFF;

    public static boolean isBit8(int flag) {
        return (flag & FLAG_BIT_8) == FLAG_BIT_8;
    }

    // the low 16 bits must equal exactly FLAG_BIT_2
    public static boolean isBit2(int flag) {
        flag = flag & LOW_16_MASK;
        return flag == FLAG_BIT_2;
    }

    public static boolean isBit1(int flag) {
        return (flag & FLAG_BIT_1) == FLAG_BIT_1;
    }

    // the low 16 bits must equal exactly FLAG_BIT_4
    public static boolean isBit4(int flag) {
        flag = flag & LOW_16_MASK;
        return flag == FLAG_BIT_4;
    }
}
