/*
 * Turns a callback-driven compression manager into a suspending call that returns Result<File>,
 * and computes a target bitrate and scaled frame size for a VideoInfo from resolution and bitrate
 * levels. It also reads a video's width, height, bitrate, duration and MIME type through
 * MediaMetadataRetriever, and manages a videos folder under the app's files directory.
 * compressVideo runs on Dispatchers.IO and suspends in compressVideoInternal until the manager's
 * listener resumes or cancels the continuation. compressConfig changes its VideoInfo in place; its
 * originBitrate cap uses the same bits-per-second unit as the bitrate that readVideoInfo reads.
 */
@file:JvmName("VideoCompressUtilsKt")

package com.valtelin.sdk.videocompress

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.json.FileUtils2
import com.valtelin.sdk.video.VideoCompressListener
import com.valtelin.sdk.video.VideoCompressManager
import com.valtelin.sdk.video.config.BitRateMapper
import com.valtelin.sdk.video.config.QualityStandard
import com.valtelin.sdk.video.config.VideoInfo
import com.valtelin.sdk.video.model.BitRateCompressType
import com.valtelin.sdk.video.model.ResolutionCompressType
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Log tag shared by every LogHelper call in this file.
 */
const val TAG = "VideoCompressUtils"
/**
 * Folder name that deleteCompressVideo resolves through generateVideoParentPath and then deletes.
 */
const val DEFAULT_VIDEO_FOLDER = "/Movies/videos"

/**
 * 视频压缩（协程方式）
 * @receiver 原视频资源Uri
 * @param context 上下文
 * @return 返回包含视频压缩结果的Result<File>
 */
suspend fun Uri.compressVideo(
    context: Context,
    resolutionLevel: Int,
    bitRateLevel: Int,
    bitRateInMbps: Int,
    listener: VideoCompressListener?
): Result<File> {
    // runCatching turns any exception into Result.failure, including the one from onFailure and
    // the CancellationException raised when onCancelled cancels the continuation.
    return withContext(Dispatchers.IO) {
        runCatching {
            compressVideoInternal(
                context,
                this@compressVideo,
                resolutionLevel,
                bitRateLevel,
                bitRateInMbps,
                listener
            )
        }
    }
}

/**
 * Suspends until one of the listener's terminal callbacks resumes or cancels the continuation, and
 * forwards every callback to the caller's optional listener.
 */
private suspend fun compressVideoInternal(
    context: Context,
    srcUri: Uri,
    resolutionLevel: Int,
    bitRateLevel: Int,
    bitRateInMbps: Int,
    videoCompressListener: VideoCompressListener?
): File = suspendCancellableCoroutine { continuation ->
    // 启动压缩
    VideoCompressManager.INSTANCE.compress(
        context,
        srcUri,
        resolutionLevel,
        bitRateLevel,
        bitRateInMbps,
        object : VideoCompressListener {
            override fun onCancelled() {
                LogHelper.i(TAG, "onCancelled")
                // Cancelling the continuation ends the suspension with a CancellationException
                // rather than a returned File.
                continuation.cancel()
                videoCompressListener?.onCancelled()
            }

            override fun onFailure(failureMessage: String) {
                // The failure text becomes a plain Exception, which compressVideo then wraps as
                // Result.failure.
                continuation.resumeWithException(Exception(failureMessage))
                LogHelper.e(TAG, "onFailure,failureMessage:$failureMessage")

                videoCompressListener?.onFailure(failureMessage)
            }

            override fun onProgress(percent: Float) {
                // Progress only goes to the caller's listener and never touches the continuation,
                // so it may fire any number of times.
                videoCompressListener?.onProgress(percent)
            }

            override fun onStart() {
                LogHelper.i(TAG, "onStart")
                videoCompressListener?.onStart()
            }

            override fun onSuccess(size: Long, filePath: String?) {
                // The output path string is wrapped as a File and becomes the successful result.
                filePath?.let { continuation.resume(File(it)) }
                LogHelper.i(TAG, "onSuccess filePath=$filePath")
                videoCompressListener?.onSuccess(size, filePath)
            }
        },
    )
}

/**
 * 中止所有压缩任务
 */
fun cancelAllCompression() {
    // Goes through the shared manager singleton, so it affects every task that manager holds, not
    // just one call.
    VideoCompressManager.INSTANCE.cancel()
}

// 调整压缩比例
fun VideoInfo.compressConfig(
    originBitrate: Int,
    resolutionLevel: Int,
    bitRateLevel: Int,
    bitRateInMbps: Int
) {
    // 优先设置压缩码率,如果无,则根据分辨率和码率等级设置码率
    bitrate = when {
        // An explicit Mbps value overrides both levels; for example, 3 gives 3,000,000 bits per
        // second.
        bitRateInMbps != 0 -> bitRateInMbps * 1000 * 1000
        // Each resolution level has its own base value (6,000,000 here, 4,000,000 for MEDIUM,
        // 3,000,000 for LOW), and bitRateLevel picks which QualityStandard tier BitRateMapper
        // converts. An unknown bitRateLevel falls back to TierThree.
        resolutionLevel == ResolutionCompressType.HIGH.type -> {
            when (bitRateLevel) {
                BitRateCompressType.VERY_LOW.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierFive(6000000)
                )

                BitRateCompressType.LOW.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierTwo(6000000)
                )

                BitRateCompressType.NORMAL.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierThree(6000000)
                )

                BitRateCompressType.HIGH.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierOne(6000000)
                )

                BitRateCompressType.VERY_HIGH.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierFour(6000000)
                )

                else -> BitRateMapper.toBitRate(QualityStandard.TierThree(6000000))
            }
        }

        resolutionLevel == ResolutionCompressType.MEDIUM.type -> {
            when (bitRateLevel) {
                BitRateCompressType.VERY_LOW.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierFive(4000000)
                )

                BitRateCompressType.LOW.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierTwo(4000000)
                )

                BitRateCompressType.NORMAL.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierThree(4000000)
                )

                BitRateCompressType.HIGH.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierOne(4000000)
                )

                BitRateCompressType.VERY_HIGH.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierFour(4000000)
                )

                else -> BitRateMapper.toBitRate(QualityStandard.TierThree(4000000))
            }
        }

        // An unrecognised resolutionLevel uses TierThree on the MEDIUM base of 4,000,000.
        resolutionLevel == ResolutionCompressType.LOW.type -> {
            when (bitRateLevel) {
                BitRateCompressType.VERY_LOW.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierFive(3000000)
                )

                BitRateCompressType.LOW.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierTwo(3000000)
                )

                BitRateCompressType.NORMAL.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierThree(3000000)
                )

                BitRateCompressType.HIGH.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierOne(3000000)
                )

                BitRateCompressType.VERY_HIGH.type -> BitRateMapper.toBitRate(
                    QualityStandard.TierFour(3000000)
                )

                else -> BitRateMapper.toBitRate(QualityStandard.TierThree(3000000))
            }
        }

        else -> BitRateMapper.toBitRate(QualityStandard.TierThree(4000000))
    }

    // 比特率最低不低于2000kbps
    if (bitrate < 2000 * 1000) {
        // The floor is applied before the cap, so the cap wins. For example, originBitrate
        // 1,500,000 with a computed 1,200,000 is raised to 2,000,000 and then lowered back to
        // 1,500,000. An originBitrate of 0 gives a bitrate of 0.
        bitrate = 2000 * 1000
    }
    // 压缩码率不应高于原始码率
    if (bitrate > originBitrate) {
        bitrate = originBitrate
    }

    LogHelper.i(TAG, "dest compress bitrate=$bitrate")

    // 按分辨率等级把较长边缩放到目标值,宽高都不足则维持原尺寸.
    val high = ResolutionCompressType.HIGH
    val medium = ResolutionCompressType.MEDIUM
    val low = ResolutionCompressType.LOW
    // Scaling happens only when either side reaches the level's value. That puts the longer side
    // at or above the target, so frames are only shrunk and never enlarged.
    if (resolutionLevel == high.type) {
        if (width >= high.value ||
            height >= high.value
        ) {
            scaleToLargerSide(this, high.value)
        }
    } else if (resolutionLevel == medium.type) {
        if (width >= medium.value ||
            height >= medium.value
        ) {
            scaleToLargerSide(this, medium.value)
        }
    } else if (resolutionLevel == low.type) {
        if (width >= low.value ||
            height >= low.value
        ) {
            scaleToLargerSide(this, low.value)
        }
    }
}

/**
 * Sets the longer side to largerSide and scales the shorter side proportionally with truncating
 * integer division. For example, 1920x1080 at 1280 gives height 1080*1280/1920 = 720 and width
 * 1280. The shorter side must be computed before the longer one is overwritten.
 */
fun scaleToLargerSide(videoInfo: VideoInfo, largerSide: Int) {
    if (videoInfo.width >= videoInfo.height) {
        videoInfo.height = videoInfo.height * largerSide / videoInfo.width
        videoInfo.width = largerSide
    } else {
        videoInfo.width = videoInfo.width * largerSide / videoInfo.height
        videoInfo.height = largerSide
    }
}


/**
 * 删除之前无需再使用的压缩视频
 **/
fun Context.deleteCompressVideo() {
    // Failures are only printed and logged, so callers never see an exception.
    try {
        // Resolving the path creates the folder if it is missing, just before it is deleted.
        val f = generateVideoParentPath(DEFAULT_VIDEO_FOLDER)
        FileUtils2.delete(File(f))
    } catch (e: Exception) {
        e.printStackTrace()
        LogHelper.e(TAG, "deleteCompressVideo failed:${e.message}")
    }
}

/**
 * 获取文件存储目录
 */
fun Context.generateVideoParentPath(folderName: String): String {
    // Falls back to internal filesDir when external storage is unavailable.
    val externalFilesDir = getExternalFilesDir(null) ?: filesDir
    val videosDirPath = "${externalFilesDir?.absolutePath}${File.separator}$folderName"
    val videosDir = File(videosDirPath)
    // The result of mkdirs is ignored, and the path is returned even if the folder could not be
    // created.
    if (!videosDir.exists()) videosDir.mkdirs()
    return videosDirPath
}

/**
 * Any failure, including unparsable metadata, yields VideoInfo(0, 0, 0). The retriever is released
 * in finally on both the success and failure paths.
 */
fun readVideoInfo(context: Context, videoPath: Uri): VideoInfo {
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(context, videoPath)
        VideoInfo(
            getWidth(retriever).toInt(),
            getHeight(retriever).toInt(),
            getBitrate(retriever).toInt(),
            getDuration(retriever),
            getMimeType(retriever)
        )
    } catch (e: Exception) {
        e.printStackTrace()
        VideoInfo(0, 0, 0)
    } finally {
        retriever.release()
    }
}

/**
 * 读取视频的时长
 *
 * @return 毫秒
 */
fun getDuration(retriever: MediaMetadataRetriever): Long {
    val duration =
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
    // The value is in milliseconds, and a missing key gives 0. Non-numeric text makes toLong
    // throw, which readVideoInfo catches.
    return if (duration.isNullOrEmpty()) 0L else duration.toLong()
}

fun getHeight(retriever: MediaMetadataRetriever): Double {
    val height =
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
    // Parsed as Double; readVideoInfo truncates it with toInt. A missing key gives 0.0.
    return if (height.isNullOrEmpty()) 0.0 else height.toDouble()
}

fun getMimeType(retriever: MediaMetadataRetriever): String {
    val mimeType =
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)

    // A missing MIME type becomes an empty string rather than null.
    return if (mimeType.isNullOrEmpty()) "" else mimeType
}

fun getWidth(retriever: MediaMetadataRetriever): Double {
    val width =
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
    return if (width.isNullOrEmpty()) 0.0 else width.toDouble()
}


fun getBitrate(retriever: MediaMetadataRetriever): Double {
    val bitrate =
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
    // Android reports this key in bits per second, the unit compressConfig compares against. A
    // missing key gives 0.0.
    return if (bitrate.isNullOrEmpty()) 0.0 else bitrate.toDouble()
}
