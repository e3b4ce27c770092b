/*
 * Turns VideoCompressManager's callback-based compression into a suspend call that returns the
 * output File, plus a Uri extension that runs it on Dispatchers.IO and wraps the outcome in a
 * Result. MediaMetadataRetriever fills a VideoInfo with the source metadata. compressConfig then
 * rewrites that VideoInfo in place: it first picks a target bitrate and keeps it no lower than
 * BITRATE_2M and no higher than the original. Next it scales the larger side down to the chosen
 * tier. generateVideoParentPath creates the output folder under the app's files directory, and
 * deleteCompressVideo removes it.
 */
package com.valtelin.sdk.compress2

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.compress.BitrateStandard
import com.valtelin.sdk.compress.CompressPresetMapper
import com.valtelin.sdk.compress.VideoInfo
import com.valtelin.sdk.util.FileUtil
import com.valtelin.sdk.video.VideoCompressListener
import com.valtelin.sdk.video.VideoCompressManager
import com.valtelin.sdk.video.model.BitRateCompressType
import com.valtelin.sdk.video.model.ResolutionCompressType
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Top-level and public, so this log tag is shared by every function in the package.
 */
const val TAG = "VideoCompressUtils"

/**
 * Suspends until the manager reports an outcome, returns the output File, and throws an Exception
 * carrying the failure message or a CancellationException after onCancelled.
 */
suspend fun compressVideo(
    context: Context,
    uri: Uri,
    resolutionLevel: Int,
    bitRateLevel: Int,
    bitRateInMbps: Int,
    listener: VideoCompressListener?
): File {
    return compressVideoAndAwait(
        context,
        uri,
        resolutionLevel,
        bitRateLevel,
        bitRateInMbps,
        listener
    )
}

/**
 * Cancellation goes straight to VideoCompressManager and is reported through onCancelled, which
 * also cancels the awaiting coroutine.
 */
fun cancelCompress() {
    // The manager's onCancelled callback is what cancels the suspended compressVideo call.
    VideoCompressManager.INSTANCE.cancel()
}

/**
 * Bridges the listener callbacks to one continuation; the caller's optional listener still
 * receives every callback after the continuation has been handled.
 */
private suspend fun compressVideoAndAwait(
    context: Context,
    uri: Uri,
    resolutionLevel: Int,
    bitRateLevel: Int,
    bitRateInMbps: Int,
    listener: VideoCompressListener?
): File {
    // Cancelling the awaiting coroutine does not call the manager here; stopping the work goes
    // through cancelCompress.
    return suspendCancellableCoroutine { continuation ->
        VideoCompressManager.INSTANCE.compress(
            context,
            uri,
            resolutionLevel,
            bitRateLevel,
            bitRateInMbps,
            object : VideoCompressListener {
                override fun onStart() {
                    LogHelper.i(TAG, "onStart")
                    listener?.onStart()
                }

                // The continuation resumes with the output path before the caller's listener sees
                // the success.
                override fun onSuccess(size: Long, filePath: String?) {
                    if (filePath != null) {
                        continuation.resume(File(filePath))
                    }
                    LogHelper.i(TAG, "onSuccess filePath=$filePath")
                    listener?.onSuccess(size, filePath)
                }

                override fun onProgress(percent: Float) {
                    listener?.onProgress(percent)
                }

                override fun onCancelled() {
                    LogHelper.i(TAG, "onCancelled")
                    // Cancelling the continuation makes compressVideo throw CancellationException
                    // to its caller.
                    continuation.cancel()
                    listener?.onCancelled()
                }

                override fun onFailure(failureMessage: String) {
                    // The failure text becomes a plain Exception, which runCatching in
                    // Uri.compressVideo turns into Result.failure.
                    continuation.resumeWithException(Exception(failureMessage))
                    LogHelper.e(TAG, "onFailure,failureMessage:$failureMessage")
                    listener?.onFailure(failureMessage)
                }
            }
        )
    }
}

/**
 * runCatching also catches CancellationException, so a cancelled compression comes back as
 * Result.failure rather than cancelling the calling scope.
 */
suspend fun Uri.compressVideo(
    context: Context,
    resolutionLevel: Int,
    bitRateLevel: Int,
    bitRateInMbps: Int,
    listener: VideoCompressListener?
): Result<File> {
    return withContext(Dispatchers.IO) {
        runCatching {
            // this@compressVideo names the receiver Uri, because inside withContext the implicit
            // this is the CoroutineScope.
            compressVideo(
                context, this@compressVideo, resolutionLevel, bitRateLevel, bitRateInMbps, listener
            )
        }
    }
}


/**
 * Any exception, including a setDataSource failure or non-numeric metadata, is printed and yields
 * VideoInfo(0, 0, 0) with the defaults for duration and mimeType; release runs in every case.
 */
fun extractVideoInfo( context: Context, videoPath: Uri): VideoInfo {
    val mediaMetadataRetriever = MediaMetadataRetriever()
    try {
        // 设置数据源
        mediaMetadataRetriever.setDataSource(context, videoPath)
        // 提取所需信息
        val width = extractWidth(mediaMetadataRetriever)
        val height = extractHeight(mediaMetadataRetriever)
        val bitrate = extractBitrate(mediaMetadataRetriever)
        val duration = extractDuration(mediaMetadataRetriever)
        val mimeType = extractMimeType(mediaMetadataRetriever)
        // The Double values are truncated toward zero by toInt, so "1920" becomes 1920.0 and then
        // 1920.
        return VideoInfo(width.toInt(), height.toInt(), bitrate.toInt(),duration,mimeType)
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        // 释放资源
        mediaMetadataRetriever.release()
    }
    // Reached only after an exception was caught above.
    return VideoInfo(0, 0,0)
}
/**
 * Folder name that generateVideoParentPath appends to the app base directory and that
 * deleteCompressVideo removes.
 */
const val VIDEO_DIR = "/Movies/videos"
 /**
  * Missing or empty metadata gives 0.0; text that is not a number throws NumberFormatException,
  * which extractVideoInfo catches.
  */
 fun extractWidth(mediaMetadataRetriever: MediaMetadataRetriever): Double {
    val widthStr =
        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
    return if (widthStr.isNullOrEmpty()) 0.0 else widthStr.toDouble()
}

 fun extractHeight(mediaMetadataRetriever: MediaMetadataRetriever): Double {
    val heightStr =
        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
    return if (heightStr.isNullOrEmpty()) 0.0 else heightStr.toDouble()
}

/**
 * METADATA_KEY_BITRATE is in bits per second; absent or empty metadata gives 0.0.
 */
fun extractBitrate(mediaMetadataRetriever: MediaMetadataRetriever): Double {
    val bitrateStr =
        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
    return if (bitrateStr.isNullOrEmpty()) 0.0 else bitrateStr.toDouble()
}
/**
 * Duration in milliseconds; absent or empty metadata gives 0.
 */
fun extractDuration(mediaMetadataRetriever: MediaMetadataRetriever): Long {
    val durationStr =
        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
    return if (durationStr.isNullOrEmpty()) 0 else durationStr.toLong()
}
/**
 * Returns an empty string when the container reports no MIME type.
 */
fun extractMimeType(mediaMetadataRetriever: MediaMetadataRetriever): String {
    val mimeTypeStr =
        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
    return if (mimeTypeStr.isNullOrEmpty()) "" else mimeTypeStr
}


  /**
   * Mutates the receiver. An explicit non-zero bitRateInMbps overrides both levels; otherwise the
   * resolution tier chooses the base (6M, 4M or 3M) and bitRateLevel chooses the subclass. An
   * unknown bitRateLevel falls back to Normal at that tier's base, and an unknown tier falls back
   * to Normal at 4M. The resolution is scaled afterwards, using the same resolutionLevel.
   */
  fun VideoInfo.compressConfig(
    originBitrate: Int,
    resolutionLevel: Int,
    bitRateLevel: Int,
    bitRateInMbps: Int,
) {
    bitrate = if (bitRateInMbps != 0) {
        // For example, bitRateInMbps 5 gives 5 * BITRATE_1M.
        bitRateInMbps * CompressPresetMapper.BITRATE_1M
    } else {
        // 根据分辨率和码率级别计算最终码率
        val bitRateStandard = when (resolutionLevel) {
            ResolutionCompressType.HIGH.type -> {
                when (bitRateLevel) {
                    BitRateCompressType.VERY_LOW.type -> BitrateStandard.VeryLow(CompressPresetMapper.BITRATE_6M)
                    BitRateCompressType.LOW.type -> BitrateStandard.Low(CompressPresetMapper.BITRATE_6M)
                    BitRateCompressType.NORMAL.type -> BitrateStandard.Normal(CompressPresetMapper.BITRATE_6M)
                    BitRateCompressType.HIGH.type -> BitrateStandard.High(CompressPresetMapper.BITRATE_6M)
                    BitRateCompressType.VERY_HIGH.type -> BitrateStandard.VeryHigh(CompressPresetMapper.BITRATE_6M)
                    else -> BitrateStandard.Normal(CompressPresetMapper.BITRATE_6M)
                }
            }

            ResolutionCompressType.MEDIUM.type -> {
                when (bitRateLevel) {
                    BitRateCompressType.VERY_LOW.type -> BitrateStandard.VeryLow(CompressPresetMapper.BITRATE_4M)
                    BitRateCompressType.LOW.type -> BitrateStandard.Low(CompressPresetMapper.BITRATE_4M)
                    BitRateCompressType.NORMAL.type -> BitrateStandard.Normal(CompressPresetMapper.BITRATE_4M)
                    BitRateCompressType.HIGH.type -> BitrateStandard.High(CompressPresetMapper.BITRATE_4M)
                    BitRateCompressType.VERY_HIGH.type -> BitrateStandard.VeryHigh(CompressPresetMapper.BITRATE_4M)
                    else -> BitrateStandard.Normal(CompressPresetMapper.BITRATE_4M)
                }
            }

            ResolutionCompressType.LOW.type -> {
                when (bitRateLevel) {
                    BitRateCompressType.VERY_LOW.type -> BitrateStandard.VeryLow(CompressPresetMapper.BITRATE_3M)
                    BitRateCompressType.LOW.type -> BitrateStandard.Low(CompressPresetMapper.BITRATE_3M)
                    BitRateCompressType.NORMAL.type -> BitrateStandard.Normal(CompressPresetMapper.BITRATE_3M)
                    BitRateCompressType.HIGH.type -> BitrateStandard.High(CompressPresetMapper.BITRATE_3M)
                    BitRateCompressType.VERY_HIGH.type -> BitrateStandard.VeryHigh(CompressPresetMapper.BITRATE_3M)
                    else -> BitrateStandard.Normal(CompressPresetMapper.BITRATE_3M)
                }
            }

            else -> {
                BitrateStandard.Normal(CompressPresetMapper.BITRATE_4M)
            }
        }
        CompressPresetMapper.toPresetValue(bitRateStandard)
    }
    // 确保码率不低于最小值 2Mbps，同时确保码率不高于原始码率
    bitrate =
        bitrate.coerceAtLeast(CompressPresetMapper.BITRATE_2M)
    // The floor is applied first and the cap by originBitrate last, so the original wins whenever
    // it is lower: an originBitrate below BITRATE_2M, or 0 after a failed extraction, becomes the
    // final bitrate.
    bitrate = originBitrate.coerceAtMost(bitrate)
    LogHelper.i(TAG, "dest compress bitrate=${bitrate}")
    // 处理分辨率缩放
    when (resolutionLevel) {
        // The size changes only when either side reaches the tier value; with an unknown
        // resolutionLevel the width and height stay as read.
        ResolutionCompressType.HIGH.type -> {
            if (width >= ResolutionCompressType.HIGH.value ||
                height >= ResolutionCompressType.HIGH.value
            ) {
                scaleVideoSize(this, ResolutionCompressType.HIGH.value)
            }
        }

        ResolutionCompressType.MEDIUM.type -> {
            if (width >= ResolutionCompressType.MEDIUM.value ||
                height >= ResolutionCompressType.MEDIUM.value
            ) {
                scaleVideoSize(this, ResolutionCompressType.MEDIUM.value)
            }
        }

        ResolutionCompressType.LOW.type -> {
            if (width >= ResolutionCompressType.LOW.value ||
                height >= ResolutionCompressType.LOW.value
            ) {
                scaleVideoSize(this, ResolutionCompressType.LOW.value)
            }
        }
    }
}

  /**
   * The larger side becomes largerSide and the other side keeps the aspect ratio through integer
   * division, e.g. 1920x1080 with 1280 becomes 1280x720 (1080*1280/1920 = 720). The smaller side
   * is computed first because it needs the old larger side. The larger side must be non-zero, or
   * the division throws ArithmeticException.
   */
  fun scaleVideoSize(videoInfo: VideoInfo, largerSide: Int) {
    if (videoInfo.width >= videoInfo.height) {
        // 宽度是较大边
        videoInfo.height = (videoInfo.height * largerSide) / videoInfo.width
        videoInfo.width = largerSide
    } else {
        // 高度是较大边
        videoInfo.width = (videoInfo.width * largerSide) / videoInfo.height
        videoInfo.height = largerSide
    }
}

/**
 * The path lookup creates the folder if it is missing, and then the whole folder is deleted.
 * Failures are logged and never thrown.
 */
fun Context.deleteCompressVideo() {
    try {
        val folderPath = generateVideoParentPath(VIDEO_DIR)
        FileUtil.deletePath(folderPath)
    } catch (e: Exception) {
        e.printStackTrace()
        LogHelper.e(TAG, "deleteCompressVideo failed:${e.message}")
    }
}


/**
 * getExternalFilesDir(null) returns null when shared storage is unavailable, and then internal
 * filesDir is used instead.
 */
fun Context.generateVideoParentPath(folderName: String): String {
    // 获取应用专属目录
    val baseDir = getExternalFilesDir(null) ?: filesDir
    val path = baseDir?.absolutePath + File.separator + folderName

    // 确保目录存在
    val directory = File(path)
    if (!directory.exists()) {
        // The mkdirs result is ignored, so the path is returned even if the folder could not be
        // created.
        directory.mkdirs()
    }

    return path
}
