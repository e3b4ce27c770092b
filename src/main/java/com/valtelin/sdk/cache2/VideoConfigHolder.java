/*
 * Holds one process-wide video compression config in a static field, starting from medium
 * resolution and normal bit rate; setConfig replaces it for every caller, and getVideoConfig on
 * the shared instance reads it.
 */
package com.valtelin.sdk.cache2;

import com.valtelin.sdk.compress.CompressVideoConfig;
import com.valtelin.sdk.video.model.BitRateCompressType;
import com.valtelin.sdk.video.model.ResolutionCompressType;

public final class VideoConfigHolder {
    private static CompressVideoConfig videoConfig = new CompressVideoConfig(ResolutionCompressType.MEDIUM.getType(), BitRateCompressType.NORMAL.getType(), 0);
    public static final VideoConfigHolder instance = new VideoConfigHolder();
    private VideoConfigHolder(){

    }

    public final CompressVideoConfig getVideoConfig() {
        return videoConfig;
    }

    public static void setConfig(CompressVideoConfig videoConfigInfo) {
        videoConfig = videoConfigInfo;
    }
}
