/*
 * Turns CropParams into a UCrop intent and returns the cropped Uri, tracking intermediate input
 * Uris so they can be deleted after the crop. processInputUri and ensureUcropReadableUri may each
 * replace the input, and every replacement is recorded as temporary. The input's MIME type decides
 * the extension of a generated output file. parseResult reads the output, deletes the recorded
 * temporaries with the stored application context, and then resets that state, so createIntent
 * must run before parseResult on the same instance.
 */
package com.zenravik.piccropper.logic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.zenravik.piccropper.model.CropParams
import com.zenravik.piccropper.utils.LogUtils
import com.yalantis.ucrop.UCrop
import java.io.File
import kotlin.ranges.coerceAtLeast

class UCropContract : ActivityResultContract<CropParams, Uri?>() {
    private val temporaryInputUris = mutableSetOf<Uri>()
    private var appContext: Context? = null

    override fun createIntent(context: Context, input: CropParams): Intent {
        appContext = context.applicationContext
        // Each launch starts with an empty set, so only Uris made for this launch are tracked.
        temporaryInputUris.clear()

        val rawInput = processInputUri(context, input.uri)
        // Only Uris that differ from the caller's Uri count as temporary, so the caller's own
        // image is never deleted.
        if (rawInput != input.uri) {
            temporaryInputUris.add(rawInput)
        }

        val cropInputUri = ensureUcropReadableUri(context, rawInput)
        if (cropInputUri != rawInput) {
            temporaryInputUris.add(cropInputUri)
        }

        // Match new temp file extension to the input image's MIME type.
        val cropType = (
            context.contentResolver.getType(cropInputUri)
                ?: context.contentResolver.getType(rawInput)
        ).sanitizeImageMimeType()
        // The MIME type comes from cropInputUri, or from rawInput if that is unknown, and is
        // sanitized before it is mapped to an extension.
        val crExt = imageExtensionForMimeType(cropType)

        // A caller-supplied output Uri is used as is. Otherwise a new output is created with a
        // millisecond timestamp name, such as "1234.jpg" for a JPEG.
        val cropOutputUri: Uri = if (input.extraOutputUri.isNotEmpty()) {
            requireNotNull(input.extraOutputUri)
        } else {
            val out = "${System.currentTimeMillis()}.$crExt"
            createUcropOutputUri(context, out)
        }

        return UCrop.of(cropInputUri, cropOutputUri).apply {
            withAspectRatio(input.aspectX, input.aspectY)
            // The maximum size is set only when both dimensions exceed 10: 800x600 is capped at
            // 800x600, while 10x500 leaves the size uncapped. The aspect ratio is always applied.
            if (input.outputX > 10 && input.outputY > 10) {
                val w = input.outputX.coerceAtLeast(10)
                val h = input.outputY.coerceAtLeast(10)
                withMaxResultSize(w, h)
            }
        }
            .getIntent(context)
            // 确保 UCropActivity 有权读取源（content） & 写入输出（file）
            .also {
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        // A cancelled crop or a missing intent gives null.
        val uCropResultUri = if (resultCode == Activity.RESULT_OK && intent != null) {
            UCrop.getOutput(intent)
        } else {
            null
        }
        // Cleanup runs whether the crop succeeded or not. If createIntent never ran on this
        // instance, appContext is null and nothing is deleted.
        appContext?.let { ctx ->
            deleteTemporaryUcropInputUris(ctx, temporaryInputUris)
        }
        temporaryInputUris.clear()
        appContext = null
        return uCropResultUri
    }

    /**
     * 裁剪结束后清理处理过程中生成的源副本，也清理 ensureUcropReadableUri 生成的 URI。
     * 相册/系统相机直接传入的 content 不在此集合中，不会在此删除。
     */
    private fun deleteTemporaryUcropInputUris(context: Context, uris: Collection<Uri>) {
        if (uris.isEmpty()) return
        val resolver = context.contentResolver
        for (u in uris) {
            try {
                // The scheme is lowercased so that "FILE" or "Content" still match. A Uri with no
                // scheme falls to the skip branch.
                when (u.scheme?.lowercase()) {
                    "file" -> {
                        // A file Uri with no path is skipped.
                        val path = u.path ?: continue
                        val f = File(path)
                        if (f.delete()) {
                            LogUtils.d(TAG, "deleteTemporaryUcropInputUris: deleted file $path")
                        } else {
                            LogUtils.w(TAG, "deleteTemporaryUcropInputUris: file delete returned false for $path")
                        }
                    }
                    "content" -> {
                        val rows = resolver.delete(u, null, null)
                        if (rows > 0) {
                            LogUtils.d(TAG, "deleteTemporaryUcropInputUris: deleted content uri=$u rows=$rows")
                        } else {
                            LogUtils.w(TAG, "deleteTemporaryUcropInputUris: no rows deleted for $u")
                        }
                    }
                    else -> {
                        LogUtils.w(TAG, "deleteTemporaryUcropInputUris: skip unsupported scheme $u")
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "deleteTemporaryUcropInputUris failed: $u — ${e.message}")
            }
        }
    }

    companion object {
        private const val TAG = "UCropContract"
    }
}
