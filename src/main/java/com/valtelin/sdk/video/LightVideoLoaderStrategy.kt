/*
 * Adapts the LightCompressor library to the VideoCompressor2 interface. start turns ConfigOptions
 * into a shared-storage configuration that writes into a "videos" directory under Movies, with low
 * quality and a whole-Mbps bitrate. It forwards each library callback to the optional
 * VideoCompressListener, leaving out the per-video index, and logs starts, failures, cancellations
 * and successes. cancel stops the library's compression. release hands cleanup to the context's
 * deleteCompressVideo extension. init does nothing.
 */
package com.valtelin.sdk.video

import android.content.Context
import com.abedelazizshe.lightcompressorlibrary.CompressionListener
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor
import com.abedelazizshe.lightcompressorlibrary.VideoQuality
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.SaveLocation
import com.abedelazizshe.lightcompressorlibrary.config.SharedStorageConfiguration
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.videocompress.deleteCompressVideo

class LightVideoLoaderStrategy : VideoCompressor2 {

    private val loggerTag = "LightVideoLoaderStrategy"

    override fun init(context: Context) {

    }

    override fun start(
        context: Context,
        options: ConfigOptions,
        listener: VideoCompressListener?
    ) {
        val ctx = context.applicationContext
        val source = options.uris
        val saveAt =
            SaveLocation.movies   // The location where you want to save the compressed video.
        val outputDirectory = "videos" // Used to create a custom directory for storing compressed
        // videos.

        val configuration = SharedStorageConfiguration(saveAt, outputDirectory)

        // Quality is fixed at LOW and the minimum-bitrate check is off, so only the width, height
        // and bitrate from ConfigOptions change between calls.
        val videoQuality = VideoQuality.LOW
        val isMinBitRateEnabled = false
        // The compressor takes whole Mbps: integer division truncates, so 2_500_000 becomes 2 Mbps,
        // and anything under 1_000_000 is sent as 1 Mbps rather than 0.
        val videoBitrateInMbps: Int = (options.bitrate / 1000000).coerceAtLeast(1)

        // Configuration takes the target dimensions as Doubles, so the Int sizes are widened,
        // which loses nothing.
        val videoHeight = options.videoHeight.toDouble()
        val videoWidth = options.videoWidth.toDouble()

        // Each output is named after the last path segment of its source URI. A URI with no path
        // segments makes last() throw NoSuchElementException before the library is called.
        VideoCompressor.start(
            context = ctx,
            uris = source,
            isStreamable = false,
            saveAt = configuration,
            configureWith = Configuration(
                quality = videoQuality,
                isMinBitrateCheckEnabled = isMinBitRateEnabled,
                videoBitrateInMbps = videoBitrateInMbps,
                videoHeight = videoHeight,
                videoWidth = videoWidth,
                videoNames = options.uris.map { it.pathSegments.last() }
            ),
            listener = object : CompressionListener {
                // Every callback leaves out the index, so with several URIs the listener cannot
                // tell which video an event belongs to.
                override fun onCancelled(index: Int) {
                    listener?.onCancelled()
                    LogHelper.d(loggerTag, "compression has been cancelled")
                }

                override fun onFailure(index: Int, failureMessage: String) {
                    listener?.onFailure(failureMessage)
                    LogHelper.e(loggerTag, "failureMessage:$failureMessage")
                }

                override fun onProgress(index: Int, percent: Float) {
                    listener?.onProgress(percent)
                }

                override fun onStart(index: Int) {
                    listener?.onStart()
                    LogHelper.d(loggerTag, "compression onStart,index:$index")
                }

                override fun onSuccess(index: Int, size: Long, path: String?) {
                    listener?.onSuccess(size, path)
                    LogHelper.d(loggerTag, "compression onSuccess,index:$index,size:$size,path:$path")
                }
            }
        )
        LogHelper.d(loggerTag, "videoBitrateInMbps:$videoBitrateInMbps")
    }

    override fun cancel() {
        // Any Throwable from the library is caught and logged, so cancel never throws to its
        // caller.
        try {
            VideoCompressor.cancel()
        } catch (e: Throwable) {
            LogHelper.e(loggerTag, "cancelTranscode error:${e.message}")
        }
    }

    override fun release(context: Context) {
        context.deleteCompressVideo()
    }

}
