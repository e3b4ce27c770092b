/*
 * Converts a quality tier into a target bitrate by offsetting that tier's own standard value.
 * Tiers five and two lower it, tier three keeps it unchanged, and tiers one and four raise it.
 */
package com.valtelin.sdk.video.config;

import kotlin.NoWhenBranchMatchedException;

public final class BitRateMapper {
    public static final int BITRATE_1M = 1000000;
    public static final int BITRATE_2M = 2000000;
    public static final int BITRATE_3M = 3000000;
    public static final int BITRATE_4M = 4000000;
    public static final int BITRATE_500K = 500000;
    public static final int BITRATE_6M = 6000000;


    /**
     * For example, a TierFour with standard 2,000,000 yields 3,000,000, while a TierTwo with the
     * same standard yields 1,500,000. Null or any other subtype fails every instanceof check and
     * throws NoWhenBranchMatchedException.
     */
    public static final int toBitRate(QualityStandard type) {


        int bitRate;
        if (type instanceof QualityStandard.TierFive) {
            bitRate = ((QualityStandard.TierFive) type).getStandard() - BITRATE_1M;
        } else if (type instanceof QualityStandard.TierTwo) {
            bitRate = ((QualityStandard.TierTwo) type).getStandard() - BITRATE_500K;
        } else if (type instanceof QualityStandard.TierThree) {
            bitRate = ((QualityStandard.TierThree) type).getStandard();
        } else if (type instanceof QualityStandard.TierOne) {
            bitRate = ((QualityStandard.TierOne) type).getStandard() + BITRATE_500K;
        } else if (type instanceof QualityStandard.TierFour) {
            bitRate = ((QualityStandard.TierFour) type).getStandard() + BITRATE_1M;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return bitRate;
    }
}
