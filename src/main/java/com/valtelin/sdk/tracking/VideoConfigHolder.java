/*
 * Holds one process-wide CompressVideoConfig, which starts as medium resolution, normal bit rate
 * and a third argument of 0, and can be replaced through setConfig.
 */
package com.valtelin.sdk.tracking;

import com.valtelin.sdk.video.config.CompressVideoConfig;
import com.valtelin.sdk.video.model.BitRateCompressType;
import com.valtelin.sdk.video.model.ResolutionCompressType;

public final class VideoConfigHolder {
   public static final VideoConfigHolder INSTANCE = new VideoConfigHolder();
   /**
    * Static, so the getter and setter on INSTANCE read and write one shared value, without
    * synchronization.
    */
   private static CompressVideoConfig config;

   public final CompressVideoConfig getConfig() {
      return config;
   }

   public final void setConfig(CompressVideoConfig videoConfigInfo) {
      config = videoConfigInfo;
   }

   private VideoConfigHolder() {
   }

   static {
      config = new CompressVideoConfig(ResolutionCompressType.MEDIUM.getType(), BitRateCompressType.NORMAL.getType(), 0);
   }
}
