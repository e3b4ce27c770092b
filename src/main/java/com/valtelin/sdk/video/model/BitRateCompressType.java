/*
 * Maps each level to a fixed int, which getType reads back.
 */
package com.valtelin.sdk.video.model;

/**
 * Bitrate levels a page may ask a video to be compressed at; type ranks 1 to 5 from VERY_LOW to
 * VERY_HIGH in declaration order, the number the compression config carries as bitRateLevel.
 */
public enum BitRateCompressType {
    VERY_LOW(1),
    LOW(2),
    NORMAL(3),
    HIGH(4),
    VERY_HIGH(5);

    /**
     * The number is stored explicitly, so it stays the same even if the constants are reordered,
     * unlike ordinal().
     */
    private final int type;

    BitRateCompressType(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }
}
