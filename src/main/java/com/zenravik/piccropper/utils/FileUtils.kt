/*
 * Copies an image referenced by a Uri into storage the app controls and returns a new Uri for the
 * copy, or null if any step throws. Each public method is a separate strategy: a MediaStore entry
 * under Pictures/Crop, a cache file shared through FileProvider, a private files-dir file returned
 * as a file Uri, or a decode and JPEG re-encode. None of them calls another, so the caller picks
 * the variant. All but the last derive the MIME type first and then an extension for a name built
 * from the current millisecond. Failures are logged through LogUtils rather than rethrown.
 */
package com.zenravik.piccropper.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object FileUtils {

    private const val TAG = "FileUtils"

    /**
     * Uses VOLUME_EXTERNAL_PRIMARY, RELATIVE_PATH and IS_PENDING, which need API 29 or later; the
     * method itself does no version check.
     */
    fun copyImageToLocalQ(context: Context, sourceUri: Uri): Uri? {
        return try {
            val mimeType = getMimeType(context, sourceUri)
            val extension = getExtension(mimeType)
            val fileName = "temp_crop_${System.currentTimeMillis()}.$extension"

            // 创建ContentValues
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Crop")
                // While IS_PENDING is 1, the new row is hidden from other apps; it is cleared to 0
                // once the bytes are written.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }

            // 插入媒体库
            val collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            // A failed insert returns null directly instead of reaching the catch block.
            val newImageUri = context.contentResolver.insert(collection, contentValues) ?: return null

            // 复制文件内容
            context.contentResolver.openOutputStream(newImageUri)?.use { output ->
                context.contentResolver.openInputStream(sourceUri)?.use { input ->
                    input.copyTo(output)
                }
            }

            // 更新状态
            contentValues.clear()
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
            context.contentResolver.update(newImageUri, contentValues, null, null)

            newImageUri
        } catch (e: Exception) {
            LogUtils.e(TAG, "Failed to copy in Q+, error: ${e.message}")
            null
        }
    }

    /**
     * Writes into cache/crop_images and returns a content Uri under the authority
     * packageName.fileprovider. getUriForFile throws if no configured path covers the file; the
     * catch block turns that into null.
     */
    fun copyImageToLocalN(context: Context, sourceUri: Uri): Uri? {
        LogUtils.d(TAG, "copyImageToLocalN: sourceUri = $sourceUri")
        return try {
            val mimeType = getMimeType(context, sourceUri)
            val extension = getExtension(mimeType)
            
            // 创建临时文件
            val cacheDir = File(context.cacheDir, "crop_images")
            // A mkdirs failure is not checked here; it surfaces as an exception from copyFile.
            if (!cacheDir.exists()) cacheDir.mkdirs()

            val tempFile = File(cacheDir, "temp_crop_${System.currentTimeMillis()}.$extension")
            copyFile(context, sourceUri, tempFile)

            // 返回FileProvider URI
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                tempFile
            )
        } catch (e: Exception) {
            LogUtils.e(TAG, "Failed to copy in N+, error: ${e.message}")
            null
        }
    }

    /**
     * Streams the source into target in 8192-byte chunks. It throws IOException if the resolver
     * yields no stream, and it leaves every exception for the caller's catch.
     */
    private fun copyFile(context: Context, source: Uri, target: File) {
        val input = context.contentResolver.openInputStream(source)
            ?: throw IOException("Cannot open input stream")
        var output: OutputStream? = null
        try {
            output = FileOutputStream(target)
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                // read returns -1 only at end of stream; a return of 0 just loops again.
                if (read == -1) break
                output.write(buffer, 0, read)
            }
            output.flush()
        } finally {
            closeQuietly(input)
            // output stays null if the FileOutputStream constructor threw, so only streams that
            // were opened get closed.
            output?.let { closeQuietly(it) }
        }
    }


    fun copyImageToLocalLegacy(context: Context, sourceUri: Uri): Uri? {
        LogUtils.d(TAG, "copyImageToLocalLegacy: sourceUri = $sourceUri")
        return try {
            val mimeType = getMimeType(context, sourceUri)
            val extension = getExtension(mimeType)
            
            // 创建临时文件
            val tempDir = File(context.filesDir, "crop_images")
            if (!tempDir.exists()) {
                tempDir.mkdirs()
            }

            val fileName = "temp_crop_${System.currentTimeMillis()}.$extension"
            val tempFile = File(tempDir, fileName)

            // 复制文件内容
            copyFile(context, sourceUri, tempFile)

            // 返回文件URI
            Uri.fromFile(tempFile)
        } catch (e: Exception) {
            LogUtils.e(TAG, "Failed to copy image, error:${e.message}")
            null
        }
    }


    /**
     * Decodes the whole image into a Bitmap and re-encodes it as JPEG at quality 90, so the output
     * is always .jpg whatever the source format. The file sits directly in cacheDir, not in
     * crop_images. An OutOfMemoryError is not an Exception and is not caught here.
     */
    fun copyImageBasic(context: Context, sourceUri: Uri): Uri? {
        LogUtils.d(TAG, "copyImageBasic: sourceUri = $sourceUri")

        return try {
            // ImageDecoder exists from API 28; older releases use the MediaStore decoder.
            val bitmap = if (Build.VERSION.SDK_INT >= 28) {
                ImageDecoder.decodeBitmap(
                    ImageDecoder.createSource(context.contentResolver, sourceUri)
                )
            } else {
                MediaStore.Images.Media.getBitmap(context.contentResolver, sourceUri)
            }

            val tempFile = File(context.cacheDir, "temp_crop_${System.currentTimeMillis()}.jpg")

            FileOutputStream(tempFile).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            }

            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                tempFile
            )
        } catch (e: Exception) {
            LogUtils.e(TAG, "Basic copy failed, error: ${e.message}")
            null
        }
    }

    // 获取MIME类型
    private fun getMimeType(context: Context, uri: Uri): String {
        // Tries the resolver's type, then a type guessed from the Uri's extension, then
        // image/jpeg. For example, a Uri with no reported type and no extension yields image/jpeg.
        return context.contentResolver.getType(uri) ?: run {
            val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "image/jpeg"
        }
    }

    // 根据MIME类型获取扩展名
    private fun getExtension(mimeType: String): String {
        // MimeTypeMap is consulted first, so image/png gives png. Otherwise the first substring
        // match wins: an unregistered type containing "jpeg" gives jpg, and an unrecognised type
        // also falls back to jpg.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: when {
            mimeType.contains("jpeg") -> "jpg"
            mimeType.contains("png") -> "png"
            mimeType.contains("webp") -> "webp"
            mimeType.contains("gif") -> "gif"
            else -> "jpg"
        }
    }


    // 安全关闭流尝试
    private fun closeQuietly(closeable: Closeable) {
        // Swallows close errors so that a failed close cannot replace the copy's own result or
        // exception.
        try {
            closeable.close()
        } catch (e: Exception) {
            LogUtils.e(TAG, "Failed to close stream, error: ${e.message}")
        }
    }
}
