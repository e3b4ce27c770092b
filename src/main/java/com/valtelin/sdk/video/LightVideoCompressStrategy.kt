/*
 * Implements VideoCompressor2 with the Light-Compressor library. compress() starts VideoCompressor
 * on the application context with the options' URIs, size and bitrate, saving into a videos
 * subfolder of shared Movies storage. The library's per-index callbacks reach the caller's
 * listener through CompressionListenerAdapter. cancel() stops the library, and release() deletes
 * compressed videos.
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
import com.valtelin.sdk.compress2.deleteCompressVideos

class LightVideoCompressStrategy : VideoCompressor2 {

    private val tag = "LightVideoLoaderStrategy"

    /**
     * Drops each callback's index before forwarding, so with several URIs the listener cannot tell
     * which video an event is for. With a null listener, events are still logged.
     */
    internal class CompressionListenerAdapter(
        private val listener: VideoCompressListener?,
        private val strategy: LightVideoCompressStrategy
    ) : CompressionListener {
        override fun onCancelled(index: Int) {
            listener?.onCancelled()
            LogHelper.d(strategy.tag, "compression has been cancelled")
        }

        override fun onFailure(index: Int, failureMessage: String) {
            listener?.onFailure(failureMessage)
            LogHelper.e(strategy.tag, "failureMessage:$failureMessage")
        }

        override fun onProgress(index: Int, percent: Float) {
            listener?.onProgress(percent)
        }

        override fun onStart(index: Int) {
            listener?.onStart()
            LogHelper.d(strategy.tag, "compression onStart,index:$index")
        }

        override fun onSuccess(index: Int, size: Long, path: String?) {
            listener?.onSuccess(size, path)
            LogHelper.d(
                strategy.tag, "compression onSuccess,index:$index,size:$size,path:$path"
            )
        }

    }

    override fun init(context: Context) {
        //no need for Light-Compressor
    }

    override fun compress(context: Context, options: VideoConfigOptions, listener: VideoCompressListener?) {
        // Each output name is its URI's last path segment, so a URI with no path segments makes
        // last() throw. Bitrate is divided as integers: 2,500,000 gives 2 Mbps, and 800,000 gives
        // 0, which is raised to 1.
        val uriList = options.uris
        VideoCompressor.start(
            context = context.applicationContext,
            uris = uriList,
            isStreamable = false,
            sharedStorageConfiguration = SharedStorageConfiguration(
                saveAt = SaveLocation.movies,
                subFolderName = "videos"
            ),
            configureWith = Configuration(
                quality = VideoQuality.LOW,
                videoNames = options.uris.map { it.pathSegments.last() },
                videoHeight = options.videoHeight.toDouble(),
                videoWidth = options.videoWidth.toDouble(),
                videoBitrateInMbps = (options.bitrate / 1000000).coerceAtLeast(1), // whole Mbps, at least 1
                isMinBitrateCheckEnabled = false,
            ),
            listener = CompressionListenerAdapter(listener, this)
        )
        // Logs the plain quotient before the floor, so it can show 0 when the configuration used
        // 1.
        LogHelper.d(tag, "videoBitrateInMbps:" + options.bitrate / 1000000)
    }

    override fun cancel() {
        // Any throwable from the library is logged and swallowed, so cancel() never passes an
        // error to its caller.
        try {
            VideoCompressor.cancel()
        } catch (throwable: Throwable) {
            LogHelper.e(tag, "cancelTranscode error:${throwable.message}")
        }
    }

    override fun release(context: Context) {
        deleteCompressVideos(context)
    }
}
