/*
 * Singleton front end that reads a source video's metadata, scales its size and bitrate to the
 * requested levels, and hands the result to a swappable compressor. The compressor is static state
 * shared by every caller and defaults to LightVideoLoaderStrategy. The init, compress, cancel and
 * release methods all forward to whichever compressor is current at the time of the call. A
 * compressor installed by setCompressor after init has not had init called on it by this class.
 */
package com.valtelin.sdk.video;

import android.content.Context;
import android.net.Uri;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.video.config.VideoInfo;
import com.valtelin.sdk.videocompress.VideoCompressUtilsKt;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;

public final class VideoCompressManager {
    public static final VideoCompressManager INSTANCE = new VideoCompressManager();
    private static final String TAG = Reflection.getOrCreateKotlinClass(VideoCompressManager.class).getSimpleName();
    /**
     * Replaced by setCompressor; every later call through INSTANCE uses the new value.
     */
    private static VideoCompressor2 compressor = new LightVideoLoaderStrategy();

    private VideoCompressManager() {
    }

    public final void setCompressor(VideoCompressor2 c) {
        compressor = c;
    }

    public final void init(Context context) {
        compressor.init(context);
    }

    public final void compress(Context context,
             Uri originVideoUri,
                                     int resolutionLevel,
             int bitRateLevel,
             int bitRateInMbps,
             VideoCompressListener listener) {
        VideoInfo originVideo = VideoCompressUtilsKt.readVideoInfo(context, originVideoUri);
        LogHelper.i(TAG, "originVideo uri:" + originVideoUri + ",originWidth:" + originVideo.getWidth() + ",originHeight:" + originVideo.getHeight() + ",originBitrate:" + originVideo.getBitrate() + ",duration:" + originVideo.getDuration());
        // A zero width, height, bitrate or duration means the metadata is unusable, so the run
        // stops before any compressor is involved; the failure is reported only when a listener
        // was supplied.
        if (originVideo.getWidth() == 0 || originVideo.getHeight() == 0 || originVideo.getBitrate() == 0 || originVideo.getDuration() == 0L) {
            if (listener != null) {
                listener.onFailure("get origin video info failure");
                return;
            }
            return;
        }
        LogHelper.i(TAG, "compress config,resolutionLevel:" + resolutionLevel + ",bitRateLevel:" + bitRateLevel + ",bitRateInMbps:" + bitRateInMbps);
        // Width, height and bitrate are read back from originVideo after this call and used as the
        // destination values, both in the log below and in the config.
        VideoCompressUtilsKt.compressConfig(originVideo, originVideo.getBitrate(), resolutionLevel, bitRateLevel, bitRateInMbps);
        LogHelper.i(TAG, "destVideo destWidth:" + originVideo.getWidth() + ",destHeight:" + originVideo.getHeight() + ",destBitrate:" + originVideo.getBitrate());
        // The config wraps the single source Uri in a mutable one-element list.
        ConfigOptions videoCompressConfig = new ConfigOptions(CollectionsKt.mutableListOf(originVideoUri), originVideo.getWidth(), originVideo.getHeight(), originVideo.getBitrate());
        compressor.start(context, videoCompressConfig, listener);
    }

    public final void cancel() {
        compressor.cancel();
    }

    public final void release(Context context) {
        compressor.release(context);
    }
}
