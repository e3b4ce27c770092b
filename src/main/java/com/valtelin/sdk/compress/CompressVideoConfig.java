/*
 * Holds the settings for one video compression. Three values are fixed at construction, and a set
 * of mutable options (threads, timeout, output path, upload limits, dialog colour) is changed
 * through setters. Two configs that differ only in those options compare equal and share a hash
 * code.
 */
package com.valtelin.sdk.compress;

/**
 * Video compression configuration with preset and target bitrate (Mbps).
 */
public final class CompressVideoConfig {
    /**
     * Only these three fields take part in equals, hashCode, toString and copy. threadCount,
     * timeoutMs and outputPath are left out, so a copy resets them to 2, 400 and null (and
     * maxDuration, maxSize and loadingColor to 2, 400 and null).
     */
    private final int presetLevel;
    private final int bitRateLevel;
    private final int bitRateInMbps;
    /**
     * 压缩线程数
     */
    private long threadCount = 2L;

    /**
     * 压缩超时时间
     */
    private long timeoutMs = 400L;

    /**
     * 压缩后输出路径
     */
    private String outputPath;

    /**
     * Longest video accepted for upload, in minutes.
     */
    private int maxDuration = 2;

    /**
     * Largest video accepted for upload, in MB.
     */
    private int maxSize = 400;

    /**
     * Colour of the compression progress dialog; null or empty keeps its own.
     */
    private String loadingColor;

    /**
     * Sets only the three fixed values; every mutable option keeps its field default until a
     * setter changes it.
     */
    public CompressVideoConfig(int presetLevel, int bitRateLevel, int bitRateInMbps) {
        this.presetLevel = presetLevel;
        this.bitRateLevel = bitRateLevel;
        this.bitRateInMbps = bitRateInMbps;
    }

    public final String getOutputPath() {
        return outputPath;
    }

    public final void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public final int getMaxDuration() {
        return maxDuration;
    }

    public final void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public final int getMaxSize() {
        return maxSize;
    }

    public final void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public final String getLoadingColor() {
        return loadingColor;
    }

    public final void setLoadingColor(String loadingColor) {
        this.loadingColor = loadingColor;
    }

    /**
     * Returns the same field as getBitRateLevel.
     */
    public final int getBitRateLevelValue() {
        return bitRateLevel;
    }

    public final long getThreadCount() {
        return threadCount;
    }

    public final void setThreadCount(long threadCount) {
        this.threadCount = threadCount;
    }

    public final long getTimeoutMs() {
        return timeoutMs;
    }

    public final void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Same value as getPresetLevel.
     */
    public final int getPreset() {
        return this.presetLevel;
    }

    /**
     * Same value as getBitRateInMbps.
     */
    public final int getBitRateMbps() {
        return this.bitRateInMbps;
    }

    public final int getPresetLevel() {
        return this.presetLevel;
    }

    public final int getBitRateLevel() {
        return this.bitRateLevel;
    }

    public final int getBitRateInMbps() {
        return this.bitRateInMbps;
    }

    /**
     * Builds a fresh config from the three arguments alone; nothing else is carried over from this
     * instance.
     */
    public final CompressVideoConfig copy(int presetLevel, int bitRateLevel, int bitRateInMbps) {
        return new CompressVideoConfig(presetLevel, bitRateLevel, bitRateInMbps);
    }

    /**
     * Each set bit in mask takes that value from config instead of from the argument: bit 1 for
     * presetLevel, bit 2 for bitRateLevel, bit 4 for bitRateInMbps; marker is not read. For
     * example, mask 5 keeps config's presetLevel and bitRateInMbps and uses the bitRateLevel
     * passed in.
     */
    public static CompressVideoConfig copy$default(CompressVideoConfig config, int presetLevel, int bitRateLevel, int bitRateInMbps, int mask, Object marker) {
        if ((mask & 1) != 0) {
            presetLevel = config.presetLevel;
        }
        if ((mask & 2) != 0) {
            bitRateLevel = config.bitRateLevel;
        }
        if ((mask & 4) != 0) {
            bitRateInMbps = config.bitRateInMbps;
        }
        return config.copy(presetLevel, bitRateLevel, bitRateInMbps);
    }


    @Override
    public boolean equals(Object other) {
        // The same reference is equal at once; otherwise the other object must be a
        // CompressVideoConfig whose three fixed values all match.
        if (this != other) {
            if (other instanceof CompressVideoConfig) {
                CompressVideoConfig config = (CompressVideoConfig)other;
                if (this.presetLevel == config.presetLevel && this.bitRateLevel == config.bitRateLevel && this.bitRateInMbps == config.bitRateInMbps) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Folds the three values in declaration order with multiplier 31, so it agrees with
        // equals.
        int result = Integer.hashCode(this.presetLevel);
        return (result * 31 + Integer.hashCode(this.bitRateLevel)) * 31 + Integer.hashCode(this.bitRateInMbps);
    }

    @Override
    public String toString() {
        // Prints the three fixed values only.
        return "CompressVideoConfig(presetLevel=" + presetLevel + ", bitRateLevel=" + bitRateLevel + ", bitRateInMbps=" + bitRateInMbps
                + ")";
    }
}
