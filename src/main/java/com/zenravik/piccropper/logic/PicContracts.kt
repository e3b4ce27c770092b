/*
 * Helpers that make image URIs usable for cropping and create output destinations. Input first
 * goes through processInputUri, which copies remote-library, unopenable media-document and
 * HEIF/HEIC images to local storage. It then goes through ensureUcropReadableUri, which copies any
 * foreign content URI into this app's FileProvider cache; prepareUriForCropPipeline chains the two
 * steps. Output URIs come either from a MediaStore insert into DCIM, with a cache-file fallback,
 * or from a file URI under cache/crop_images. A failed copy is thrown as SecurityException rather
 * than returned as null.
 */
package com.zenravik.piccropper.logic

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.core.content.contentValuesOf
import com.zenravik.piccropper.PicCropperFileProviderAuth
import com.zenravik.piccropper.utils.FileUtils
import com.zenravik.piccropper.utils.LogUtils
import java.io.File
import java.util.Locale

private const val DEFAULT_IMAGE_MIME_TYPE = "image/jpeg"

fun String?.sanitizeImageMimeType(): String {
    val normalized = this?.substringBefore(';')?.trim()?.lowercase(Locale.ROOT)
    if (normalized != null && normalized.startsWith("image/")) {
        val subtype = normalized.substringAfter('/')
        if (
            subtype.isNotBlank() &&
            subtype == subtype.trim() &&
            subtype != "*"
        ) {
            return normalized
        }
    }
    return DEFAULT_IMAGE_MIME_TYPE
}

/**
 * The fixed cases skip MimeTypeMap. For any other type, a missing or blank extension falls back to
 * "jpg".
 */
fun imageExtensionForMimeType(mimeType: String): String {
    return when (mimeType) {
        "image/jpeg", "image/jpg" -> "jpg"
        "image/png" -> "png"
        "image/webp" -> "webp"
        "image/gif" -> "gif"
        else -> MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            ?.takeIf { it.isNotBlank() }
            ?: "jpg"
    }
}

/**
 * 创建图片输出 Uri
 * Scoped Storage：Android 10+ 优先使用 MediaStore，否则使用 Cache 目录
 */
internal fun createImageOutputUri(context: Context, imageName: String, mimeType: String): Uri {
    // Android 10+ 使用 MediaStore（Scoped Storage）
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        try {
            val values = contentValuesOf(
                MediaStore.MediaColumns.DISPLAY_NAME to imageName,
                MediaStore.MediaColumns.MIME_TYPE to mimeType,
                MediaStore.MediaColumns.RELATIVE_PATH to Environment.DIRECTORY_DCIM
            )
            // The entry is created before any bytes exist; CropPhotoContract passes it as
            // EXTRA_OUTPUT for the crop to write into.
            val uri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )
            if (uri != null) {
                return uri
            }
            LogUtils.w("ImageOutput", "MediaStore insert returned null, fallback to cache")
        } catch (e: Exception) {
            LogUtils.e("ImageOutput", "MediaStore insert failed, fallback to cache: ${e.message}")
        }
    }

    // Android 9 及以下或 MediaStore 失败时使用 Cache 目录 + FileProvider
    val targetFile = File(context.cacheDir, imageName)
    // Reached on Android 9 and below, or on Q+ when the insert returned null or threw. Only a URI
    // is built here; the file itself is not created.
    return FileProvider.getUriForFile(
        context,
        PicCropperFileProviderAuth.authority(context),
        targetFile
    )
}

/**
 * 为 uCrop 创建输出目录，确保目录存在。
 */
internal fun createUcropOutputUri(context: Context, imageName: String): Uri {
    val targetFolder = File(context.cacheDir, "crop_images")
    // An existing folder passes without calling mkdirs, so this throws only when the folder is
    // missing and cannot be made.
    if (!targetFolder.exists() && !targetFolder.mkdirs()) {
        throw IllegalStateException("Cannot create uCrop output directory: ${targetFolder.absolutePath}")
    }
    val targetFile = File(targetFolder, imageName)
    // ensureUcropReadableUri passes file-scheme URIs through unchanged, so this one needs no
    // FileProvider.
    return Uri.fromFile(targetFile)
}

/**
 * 检查 Uri 是否有效且非空
 */
fun Uri?.isNotEmpty(): Boolean = this != null && toString().isNotEmpty()

/**
 * 处理输入 Uri，确保可用
 * - 检测云相册和 HEIF 格式
 * - 需要拷贝到本地的自动拷贝
 */
internal fun processInputUri(context: Context, uri: Uri): Uri {
    // A null copy result becomes a SecurityException instead of letting an unreadable URI through.
    return if (needsCopyToLocal(context, uri)) {
        copyImageToLocal(context, uri)
            ?: throw SecurityException("Failed to copy remote/cloud image to local cache: $uri")
    } else {
        uri
    }
}

/**
 * 判断是否需要拷贝到本地
 * 检测条件：
 * 1. Google Photos 云相册
 * 2. 云端 DocumentProvider
 * 3. HEIF/HEIC 格式
 */
private fun needsCopyToLocal(context: Context, uri: Uri): Boolean {
    // Google Photos
    if (uri.authority?.contains("com.google.android.apps.photos") == true) {
        // URIs from this photo-library authority are always copied, without probing.
        return true
    }

    // 云端 DocumentProvider
    if (uri.authority?.contains("com.android.providers.media.documents") == true) {
        // Media documents are copied only when they cannot be opened here.
        return isCloudDocument(context, uri)
    }

    // HEIF/HEIC 格式
    return context.contentResolver.getType(uri)?.contains("heif") == true ||
            context.contentResolver.getType(uri)?.contains("heic") == true
}

/**
 * 判断是否为云端 DocumentProvider
 */
private fun isCloudDocument(context: Context, uri: Uri): Boolean {
    return try {
        val inputStream = context.contentResolver.openInputStream(uri)
        // use{} yields Unit for an open stream, so the result is true only when openInputStream
        // returns null. An exception also counts as needing a copy.
        inputStream?.use { } == null
    } catch (_: Exception) {
        // 查询失败的情况下，需要去拷贝
        true
    }
}

/**
 * 拷贝图片到本地
 */
private fun copyImageToLocal(context: Context, sourceUri: Uri): Uri? {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The copy strategy is chosen by SDK level. An exception from either path falls back
            // to copyImageBasic, whose null result makes processInputUri throw.
            FileUtils.copyImageToLocalQ(context, sourceUri)
        } else {
            FileUtils.copyImageToLocalN(context, sourceUri)
        }
    } catch (e: Exception) {
        LogUtils.e("CropPhotoContract", "Failed to copy image to local")
        FileUtils.copyImageBasic(context, sourceUri)
    }
}

/**
 * 确保 uCrop 可读取：非本应用 FileProvider 的 content URI 拷贝到应用缓存。
 */
internal fun ensureUcropReadableUri(context: Context, uri: Uri): Uri {
    val fp = PicCropperFileProviderAuth.authority(context)
    // Checks run in order: file URIs, this app's own FileProvider content URIs and any non-content
    // scheme pass through. A null scheme passes too, because the null-safe equals is false. Only
    // content URIs from other authorities are copied.
    if (uri.scheme.equals("file", ignoreCase = true)) {
        return uri
    }
    if (
        uri.scheme.equals("content", ignoreCase = true) &&
        uri.authority == fp
    ) {
        return uri
    }
    if (!uri.scheme.equals("content", ignoreCase = true)) {
        return uri
    }
    return copyToFileProviderCacheForUcrop(context, uri)
        ?: throw SecurityException(
            "Cannot copy content URI to app cache for UCrop (no read permission or IO error): $uri"
        )
}

private fun copyToFileProviderCacheForUcrop(context: Context, sourceUri: Uri): Uri? {
    return try {
        // This always uses copyImageToLocalN, with no SDK split as in copyImageToLocal.
        FileUtils.copyImageToLocalN(context, sourceUri)
    } catch (e: Exception) {
        LogUtils.e("CropPhotoContract", "copyToFileProviderCacheForUcrop failed: ${e.message}")
        FileUtils.copyImageBasic(context, sourceUri)
    }
}

/** 裁剪前处理输入 URI，并保证 uCrop 能打开同一份数据 */
fun prepareUriForCropPipeline(context: Context, uri: Uri): Uri {
    // Uri.EMPTY skips both stages and comes back unchanged.
    if (uri == Uri.EMPTY) {
        return uri
    }
    // processInputUri may already return a copied URI. ensureUcropReadableUri passes it through
    // only if it is a file URI or uses this app's FileProvider authority.
    val processed = processInputUri(context, uri)
    return ensureUcropReadableUri(context, processed)
}
