/*
 * Value holder for one compression request: a preset level and two bitrate settings fixed at
 * construction, plus a mutable label, segment length and progress interval. Equality, hashing,
 * toString, copy and the componentN accessors consider only the three constructor values. As a
 * result, two configs that differ only in label or timing compare equal.
 */
package com.valtelin.sdk.video.config;

public final class CompressVideoConfig {
    private final int bitRateLevel;
    private final int bitRateInMbps;
    private String label;
    private final int presetLevel;
    private long progressIntervalMs;
    private long segmentSeconds;


    /**
     * The label stays null until setLabel is called; segment length and progress interval start at
     * 2 seconds and 400 ms.
     */
    public CompressVideoConfig(int presetLevel, int bitRateLevel, int bitRateInMbps) {
        this.presetLevel = presetLevel;
        this.bitRateLevel = bitRateLevel;
        this.bitRateInMbps = bitRateInMbps;
        this.segmentSeconds = 2L;
        this.progressIntervalMs = 400L;
    }

    public final int getPresetLevel() {
        return this.presetLevel;
    }

    public final void setSegmentSeconds(long segmentSeconds) {
        this.segmentSeconds = segmentSeconds;
    }

    public final void setProgressIntervalMs(long progressIntervalMs) {
        this.progressIntervalMs = progressIntervalMs;
    }


    public final int getBitRateInMbps() {
        return this.bitRateInMbps;
    }

    
    public final String getLabel() {
        return this.label;
    }

    public final int getBitRateLevel() {
        return this.bitRateLevel;
    }

    public final long getSegmentSeconds() {
        return this.segmentSeconds;
    }

    public final long getProgressIntervalMs() {
        return this.progressIntervalMs;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    // Bits of mask select which fields keep this instance's values.
    public static CompressVideoConfig copy$default(CompressVideoConfig config, int presetLevel, int bitRateLevel,
            int bitRateInMbps, int mask, Object unused) {
        // For example, mask 5 keeps this instance's presetLevel and bitRateInMbps but takes the
        // passed bitRateLevel; the final argument is never read.
        return config.copy((mask & 1) != 0 ? config.presetLevel : presetLevel,
                (mask & 2) != 0 ? config.bitRateLevel : bitRateLevel,
                (mask & 4) != 0 ? config.bitRateInMbps : bitRateInMbps);
    }

    public final int component1() {
        return this.presetLevel;
    }

    /**
     * Goes through the constructor, so label, segmentSeconds and progressIntervalMs are not
     * carried over and return to their defaults.
     */
    public final CompressVideoConfig copy(int presetLevel, int bitRateLevel, int bitRateInMbps) {
        return new CompressVideoConfig(presetLevel, bitRateLevel, bitRateInMbps);
    }

    public final int component2() {
        return this.bitRateLevel;
    }

    public final int component3() {
        return this.bitRateInMbps;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CompressVideoConfig)) {
            return false;
        }
        CompressVideoConfig config = (CompressVideoConfig) other;
        if (this.presetLevel != config.presetLevel) {
            return false;
        }
        if (this.bitRateLevel != config.bitRateLevel) {
            return false;
        }
        return this.bitRateInMbps == config.bitRateInMbps;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal configs always hash alike.
        return (Integer.hashCode(this.presetLevel) * 31 + Integer.hashCode(this.bitRateLevel)) * 31
                + Integer.hashCode(this.bitRateInMbps);
    }

    @Override
    public String toString() {
        return "CompressVideoConfig(presetLevel=" + this.presetLevel + ", bitRateLevel=" + this.bitRateLevel
                + ", bitRateInMbps=" + this.bitRateInMbps + ")";
    }

}
