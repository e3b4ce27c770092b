/*
 * Builds the intent for the system crop action and turns the crop result into an output URI.
 * createIntent prepares the input through processInputUri and picks an output format and an output
 * URI. It saves that output URI in a field, and also the resolver that made it when the contract
 * created the URI itself. parseResult reads those fields, so every launch must go through
 * createIntent first, and each new launch overwrites the previous state. When a crop is cancelled
 * or fails, only an output entry that this contract inserted is deleted.
 */
package com.zenravik.piccropper.logic

import android.app.Activity
import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import com.zenravik.piccropper.model.CropParams
import com.zenravik.piccropper.utils.LogUtils

class CropPhotoContract : ActivityResultContract<CropParams, Uri?>() {

    private var inputUri: Uri? = null
    private var outputUri: Uri? = null
    private var createdOutputResolver: ContentResolver? = null

    override fun createIntent(context: Context, input: CropParams): Intent {
        val uri = processInputUri(context, input.uri)
        inputUri = uri

        // The provider may report null, parameters or a wildcard, and sanitizing turns each of
        // these into image/jpeg, so the file name and format below always get a concrete type.
        val inputMimeType = context.contentResolver.getType(uri).sanitizeImageMimeType()

        // 根据输入图片类型动态设置输出图片的后缀名
        val imageName = System.currentTimeMillis().toString() + "." + imageExtensionForMimeType(inputMimeType)

        // Known types map to the CompressFormat names: for example, image/png gives a file name
        // ending in ".png" and the format "PNG". Any other type keeps the caller's outputFormat,
        // even though its extension came from the MIME type.
        val outputFormat = when (inputMimeType) {
            "image/jpeg" -> Bitmap.CompressFormat.JPEG.toString()
            "image/png" -> Bitmap.CompressFormat.PNG.toString()
            "image/webp" -> Bitmap.CompressFormat.WEBP.toString()
            else -> input.outputFormat
        }

        // A caller-supplied output URI is not owned by this contract, so the resolver is cleared
        // and parseResult will never delete it.
        outputUri = if (input.extraOutputUri.isNotEmpty()) {
            createdOutputResolver = null
            input.extraOutputUri
        } else {
            createdOutputResolver = context.applicationContext.contentResolver
            createImageOutputUri(context, imageName, inputMimeType)
        }

        val intent = Intent("com.android.camera.action.CROP")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            .setDataAndType(uri, "image/*")
            .putExtra("outputX", input.outputX)
            .putExtra("outputY", input.outputY)
            .putExtra("aspectX", input.aspectX)
            .putExtra("aspectY", input.aspectY)
            .putExtra("scale", input.scale)
            .putExtra("crop", input.crop)
            .putExtra("return-data", input.returnData)
            .putExtra("noFaceDetection", input.noFaceDetection)
            .putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            .putExtra("outputFormat", outputFormat)

        // 创建 ClipData
        val clipData = ClipData.newUri(context.contentResolver, "CropInput", uri)
        // Listing both URIs in ClipData lets the read and write grant flags cover the output URI
        // as well as the input.
        clipData.addItem(ClipData.Item(outputUri ?: throw IllegalArgumentException("Required value was null.")))

        // 设置到 Intent 中
        intent.clipData = clipData

        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        LogUtils.d(TAG, "resultCode: $resultCode crop photo outputUri : $outputUri")
        if (resultCode != Activity.RESULT_OK) {
            val resolver = createdOutputResolver
            val uri = outputUri
            // The resolver is cleared before deleting, so a created entry is removed at most once
            // per launch.
            createdOutputResolver = null
            if (resolver != null && uri != null && uri.scheme == ContentResolver.SCHEME_CONTENT) {
                resolver.delete(uri, null, null)
            }
            return null
        }
        // On success the stored output URI is returned, whatever data the result intent carries.
        return outputUri
    }

    companion object {
        const val TAG = "CropPhotoContract"
    }
}
