/*
 * Stand-in for LightCompressor's VideoCompressor (com.abedelazizshe.lightcompressorlibrary), which
 * no Maven registry serves. Only start and cancel, as the SDK calls them.
 *
 * What it does: it does NOT re-encode. Each video is copied stream by stream (video and audio
 * tracks, samples as they are, rotation kept) from the source uri into a new MP4 with
 * android.media.MediaExtractor and MediaMuxer, so the output has the source's resolution and
 * bitrate; the target width, height and bitrate of the Configuration are not applied. Outputs go
 * to <app external files dir, or files dir>/<saveAt folder>/<subFolderName>/<video name>, where
 * the SDK deletes them again. Work runs on one background thread; onStart, onSuccess, onFailure
 * and onCancelled are posted to the main thread, onProgress (0..100) comes from the worker.
 */
package com.abedelazizshe.lightcompressorlibrary

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.SaveLocation
import com.abedelazizshe.lightcompressorlibrary.config.SharedStorageConfiguration
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object VideoCompressor {

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var cancelled = false

    /**
     * isStreamable and configureWith.disableAudio are ignored, so audio is always copied. No
     * minimum bitrate is checked either. LightCompressor drops audio when disableAudio is set,
     * makes the file streamable when isStreamable is true, and fails too low a bitrate when
     * isMinBitrateCheckEnabled is on.
     */
    fun start(
        context: Context,
        uris: List<Uri>,
        isStreamable: Boolean = false,
        saveAt: SharedStorageConfiguration,
        configureWith: Configuration,
        listener: CompressionListener,
    ) {
        cancelled = false
        val appContext = context.applicationContext
        executor.execute {
            uris.forEachIndexed { index, uri ->
                if (cancelled) {
                    mainHandler.post { listener.onCancelled(index) }
                    return@forEachIndexed
                }
                mainHandler.post { listener.onStart(index) }
                val name = configureWith.videoNames.getOrNull(index) ?: "video_${System.currentTimeMillis()}"
                val output = outputFile(appContext, saveAt, name)
                try {
                    val copied = copyStreams(appContext, uri, output) { percent ->
                        listener.onProgress(index, percent)
                    }
                    if (copied) {
                        val size = output.length()
                        mainHandler.post { listener.onSuccess(index, size, output.absolutePath) }
                    } else {
                        output.delete()
                        mainHandler.post { listener.onCancelled(index) }
                    }
                } catch (e: Exception) {
                    output.delete()
                    val message = e.message ?: e.toString()
                    mainHandler.post { listener.onFailure(index, message) }
                }
            }
        }
    }

    fun cancel() {
        cancelled = true
    }

    /**
     * LightCompressor writes shared-storage outputs into the device's public media folders. This
     * stub puts them under the app's own external or internal files dir instead.
     */
    private fun outputFile(context: Context, storage: SharedStorageConfiguration, name: String): File {
        val base = context.getExternalFilesDir(null) ?: context.filesDir
        val folder = (storage.saveAt ?: SaveLocation.movies).folder
        val dir = File(base, folder + (storage.subFolderName?.let { File.separator + it } ?: ""))
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val fileName = if (name.contains('.')) name else "$name.mp4"
        return File(dir, fileName)
    }

    /**
     * Returns false when cancelled part way.
     */
    private fun copyStreams(context: Context, uri: Uri, output: File, progress: (Float) -> Unit): Boolean {
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        var started = false
        try {
            extractor.setDataSource(context, uri, null)
            muxer = MediaMuxer(output.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val trackMap = HashMap<Int, Int>()
            var durationUs = 0L
            var maxInputSize = 1024 * 1024
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (!mime.startsWith("video/") && !mime.startsWith("audio/")) {
                    continue
                }
                extractor.selectTrack(i)
                trackMap[i] = muxer.addTrack(format)
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = maxOf(durationUs, format.getLong(MediaFormat.KEY_DURATION))
                }
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxInputSize = maxOf(maxInputSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                }
                if (mime.startsWith("video/") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    format.containsKey(MediaFormat.KEY_ROTATION)
                ) {
                    muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION))
                }
            }
            if (trackMap.isEmpty()) {
                throw IllegalArgumentException("no audio or video track in $uri")
            }
            muxer.start()
            started = true
            val buffer = ByteBuffer.allocate(maxInputSize)
            val info = MediaCodec.BufferInfo()
            while (true) {
                if (cancelled) {
                    return false
                }
                val track = extractor.sampleTrackIndex
                if (track < 0) {
                    break
                }
                info.offset = 0
                info.size = extractor.readSampleData(buffer, 0)
                if (info.size < 0) {
                    break
                }
                info.presentationTimeUs = extractor.sampleTime
                info.flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) {
                    MediaCodec.BUFFER_FLAG_KEY_FRAME
                } else {
                    0
                }
                trackMap[track]?.let { muxer.writeSampleData(it, buffer, info) }
                if (durationUs > 0) {
                    progress((info.presentationTimeUs * 100f / durationUs).coerceIn(0f, 100f))
                }
                extractor.advance()
            }
            progress(100f)
            return true
        } finally {
            extractor.release()
            muxer?.let {
                try {
                    if (started) {
                        it.stop()
                    }
                } finally {
                    it.release()
                }
            }
        }
    }
}
