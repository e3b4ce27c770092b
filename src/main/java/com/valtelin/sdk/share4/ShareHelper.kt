package com.valtelin.sdk.share4

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Base64
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.view.SDKProgressDialog
import com.valtelin.sdk.provider.ProviderUtil
import java.io.File
import java.io.FileOutputStream

object ShareHelper {
    const val TAG = "ShareExt"

    /**
     * Decodes a Base64 encoded string into a Bitmap and saves it to a local file.
     * @param context The application context.
     * @param imageBase64Str The Base64 encoded string representing the image.
     * @return Uri of the saved image file, or null if the string is null or empty.
     */
    private fun decodeBase64ToUri(context: Context, imageBase64Str: String?): Uri? {
        LogHelper.i(TAG, "imageBase64Str: $imageBase64Str")
        if (imageBase64Str.isNullOrEmpty()) {
            return null
        }
        // Only this exact PNG data-URL prefix is stripped; any other prefix stays in the string
        // passed to decode.
        val base64Data = imageBase64Str.replace("data:image/png;base64,", "")  //Eliminate the prefix
        // Malformed Base64 makes decode throw IllegalArgumentException, also caught in
        // constructUri.
        val decodedBytes = Base64.decode(base64Data, Base64.DEFAULT)
        // decodeByteArray returns null for bytes that are not an image; passing that on as a
        // non-null Bitmap throws, which constructUri catches and reports as a null Uri.
        val imgBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        return saveBitmapToUri(context, imgBitmap)
    }

    /**
     * Loads an image from a URL and saves it to a local file, passing the Uri to the callback.
     * @param context The application context.
     * @param imageUrl The URL of the image.
     * @param callback The callback to pass the Uri.
     */
    private fun loadUrlToUri(context: Context, imageUrl: String?, callback: ShareCallback) {
        Glide.with(context).asBitmap().load(imageUrl).into(BitmapTarget(context, callback))
    }

    /**
     * Writes the bitmap as a JPEG into the app's files directory and returns a FileProvider Uri for it.
     */
    private fun saveBitmapToUri(context: Context, bitmap: Bitmap): Uri {
        // The file name is fixed, so each save overwrites the image written by the previous share.
        val file = File(context.filesDir, "image.jpg")
        FileOutputStream(file).use { stream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        }
        LogHelper.i(TAG, "imgPath: ${file.absolutePath}")
        // The authority must match a FileProvider declared for the app, and filesDir must be one
        // of its configured paths, or getUriForFile throws.
        return FileProvider.getUriForFile(context, ProviderUtil.getAuthority(context), file)
    }

    /**
     * Constructs the Uri for an image to share.
     * It first tries the Base64 string, and if none is given, it loads from the URL.
     * @param activity The activity context.
     * @param imageBase64Str The Base64 encoded string (optional).
     * @param imageUrl The image URL (optional).
     * @param callback The callback to receive the resulting Uri.
     */
    fun constructUri(activity: Activity, imageBase64Str: String?, imageUrl: String?, callback: ShareCallback) {
        val dialog = SDKProgressDialog(activity)
        // With neither source given, the callback gets null at once and no dialog is shown.
        if (imageBase64Str.isNullOrEmpty() && imageUrl.isNullOrEmpty()) {
            callback.onFinish(null)
            return
        }
        dialog.showDialog()
        try {
            // A null result here means no Base64 string was given, so the URL is used instead.
            val uri = decodeBase64ToUri(activity, imageBase64Str)
            if (uri != null) {
                callback.onFinish(uri)
            } else {
                loadUrlToUri(activity, imageUrl, callback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "constructUri error: ${e.message}")
            callback.onFinish(null)
        } finally {
            dialog.hideDialog()
        }
    }

    /**
     * Callback interface for returning the Uri of a generated image.
     */
    interface ShareCallback {
        fun onFinish(uri: Uri?)
    }

    /**
     * A custom Glide target to handle loading bitmaps and converting them to a file Uri.
     */
    class BitmapTarget(private val context: Context, private val callback: ShareCallback) : CustomTarget<Bitmap>() {
        /**
         * A cleared load is reported to the caller as a null Uri.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
            callback.onFinish(null)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            LogHelper.e(TAG, "imgUrlToUri load failed")
            callback.onFinish(null)
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            val uri = saveBitmapToUri(context, resource)
            LogHelper.i(TAG, "imgUrlToUri: $uri")
            callback.onFinish(uri)
        }
    }
}
