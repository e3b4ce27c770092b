/*
 * Turns a BitrateStandard into a bitrate value by shifting its standard figure by a fixed step per
 * tier: VeryLow minus 1,000,000, Low minus 500,000, Normal unchanged, High plus 500,000, VeryHigh
 * plus 1,000,000.
 */
package com.valtelin.sdk.compress;

import kotlin.NoWhenBranchMatchedException;

public final class CompressPresetMapper {
    public static final int BITRATE_500K = 500000;
    public static final int BITRATE_1M = 1000000;
    public static final int BITRATE_2M = 2000000;
    public static final int BITRATE_3M = 3000000;
    public static final int BITRATE_4M = 4000000;
    public static final int BITRATE_6M = 6000000;

    /**
     * For example, a VeryLow whose standard is 3,000,000 maps to 2,000,000.
     */
    public static final int toPresetValue(BitrateStandard type) {
        if (type instanceof BitrateStandard.VeryLow) {
            return ((BitrateStandard.VeryLow) type).getStandard() - BITRATE_1M;
        }
        if (type instanceof BitrateStandard.Low) {
            return ((BitrateStandard.Low) type).getStandard() - BITRATE_500K;
        }
        if (type instanceof BitrateStandard.Normal) {
            return ((BitrateStandard.Normal) type).getStandard();
        }
        if (type instanceof BitrateStandard.High) {
            return ((BitrateStandard.High) type).getStandard() + BITRATE_500K;
        }
        if (type instanceof BitrateStandard.VeryHigh) {
            return ((BitrateStandard.VeryHigh) type).getStandard() + BITRATE_1M;
        }
        // Reached only when type is null or is a BitrateStandard of none of the five kinds checked
        // above.
        throw new NoWhenBranchMatchedException();
    }
}
