/*
 * Starts a camera capture into an output Uri allocated in advance and returns that Uri when the
 * capture succeeds. On Android Q and later the Uri is a new MediaStore row under DCIM; on older
 * versions it is a FileProvider Uri for a file in the external cache directory. createIntent
 * stores the Uri and a resolver in fields that parseResult reads later, so each launch needs
 * createIntent before parseResult, and a second launch overwrites the first.
 */
package com.zenravik.piccropper.logic

import android.app.Activity
import android.content.ClipData
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.FileProvider
import com.zenravik.piccropper.PicCropperFileProviderAuth
import com.zenravik.piccropper.utils.LogUtils
import java.io.File

class TakePhotoContract : ActivityResultContract<Unit, Uri?>() {
    private var uri: Uri? = null
    private var resolver: ContentResolver? = null
    override fun createIntent(context: Context, input: Unit): Intent {
        // Named after the current time in milliseconds, so a time of 1234 gives "1234.jpg".
        val fileName = "${System.currentTimeMillis()}.jpg"
        val newUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            }
            context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )
        } else {
            val authority = PicCropperFileProviderAuth.authority(context)
            // externalCacheDir must be non-null here, or the !! throws.
            val outputDir = context.externalCacheDir!!.absolutePath
            val file = File(outputDir, fileName)
            FileProvider.getUriForFile(context, authority, file)
        }
        // Stored before the null check, so a failed allocation also clears any Uri from an earlier
        // launch.
        uri = newUri
        // Uses the application context's resolver, which parseResult needs later for deletion.
        resolver = context.applicationContext.contentResolver
        if (newUri == null) {
            throw IllegalArgumentException(
                "TakePhotoContract: failed to allocate output Uri (MediaStore insert / FileProvider)",
            )
        }
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, newUri)

            // 通过 FLAG_GRANT + ClipData 授予相机应用对输出 Uri 的读写权限
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // Puts the output Uri in ClipData so the read and write grant flags also apply to it.
            clipData = ClipData.newUri(context.contentResolver, "PiccropperCameraOutput", newUri)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        LogUtils.d(TAG, "resultCode: $resultCode take photo uri: $uri")
        // A cancelled or failed capture on Q and later deletes the MediaStore row it inserted. The
        // pre-Q cache file is not removed here.
        if (resultCode != Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) uri?.let { resolver?.delete(it, null, null) }
            return null
        }
        // The result intent is ignored, and the Uri allocated in createIntent is the result.
        return uri
    }

    companion object {
        const val TAG = "TakePhotoContract"
    }
}
