/*
 * Activity that runs one photo request (camera capture, album pick or crop) and hands the
 * resulting Uri to a single callback stored in the companion object. Each static starter stores
 * the callback, then launches this activity with a bundle naming the request type, plus crop
 * parameters for crops. onCreate reads that type and launches the matching result contract through
 * a lazily registered launcher. Camera and album results pass through prepareUriForCropPipeline
 * before delivery, while crop results are delivered unchanged. Each result and error handler
 * finishes the activity before invoking the callback, and because the callback is one shared
 * field, a new request replaces any callback still waiting.
 */
package com.zenravik.piccropper

import android.app.Activity
import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import com.zenravik.piccropper.logic.SelectPhotoContract
import com.zenravik.piccropper.logic.TakePhotoContract
import com.zenravik.piccropper.logic.UCropContract
import com.zenravik.piccropper.logic.prepareUriForCropPipeline
import com.zenravik.piccropper.model.CropParams
import com.zenravik.piccropper.utils.LogUtils

/**
 * Feature: Activity访问相册和裁剪
 */
internal class TransparentPicActivity : ComponentActivity() {

    companion object {

        const val TYPE_ALBUM = "album"

        const val TYPE_CROP = "crop"

        const val TYPE_CAMERA = "camera"

        private const val BUNDLE_REQUEST_TYPE = "request_type"

        private const val BUNDLE_CROP_PARAMS = "crop_params"

        private const val EXTRA_BUNDLE = "extra_bundle"

        /**
         * The callback is stored before the activity starts, so it is in place when a result
         * handler runs, and it replaces any callback from an earlier request.
         */
        fun startForCamera(activity: Activity, callback: ActivityResultCallback<Uri?>) {
            photoCalback = callback
            activity.startActivity(createBaseIntent(activity, TYPE_CAMERA))
        }

        fun startForAlbum(activity: Activity, callback: ActivityResultCallback<Uri?>) {
            photoCalback = callback
            activity.startActivity(createBaseIntent(activity, TYPE_ALBUM))
        }

        fun cropPicture(activity: Activity, cropParams: CropParams, callback: ActivityResultCallback<Uri?>) {
            photoCalback = callback
            val intent = createBaseIntent(activity, TYPE_CROP)
            val bundle = intent.getBundleExtra(EXTRA_BUNDLE) ?: Bundle().apply {
                putString(BUNDLE_REQUEST_TYPE, TYPE_CROP)
                putParcelable(BUNDLE_CROP_PARAMS, cropParams)
            }
            // The crop params are written into whichever bundle was found, alongside the request
            // type that createBaseIntent stored.
            bundle.apply { putParcelable(BUNDLE_CROP_PARAMS, cropParams) }
            intent.putExtra(EXTRA_BUNDLE, bundle)
            val inputUri = cropParams.uri
            // Only a non-empty content URI gets a read grant; attaching it as ClipData with
            // FLAG_GRANT_READ_URI_PERMISSION lets the started activity open the caller's URI,
            // while other schemes are passed without a grant.
            if (inputUri != Uri.EMPTY && "content".equals(inputUri.scheme, ignoreCase = true)) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.clipData = ClipData.newUri(activity.contentResolver, "crop_input", inputUri)
            }
            activity.startActivity(intent)
        }

        private fun createBaseIntent(context: Activity, type: String): Intent {
            return Intent(context, TransparentPicActivity::class.java).apply {
                val bundle = Bundle().also { it.putString(BUNDLE_REQUEST_TYPE, type) }
                putExtra(EXTRA_BUNDLE, bundle)
            }
        }

        /**
         * Single shared slot for the pending request's callback; every handler reads it when
         * delivering, and it is not cleared after use.
         */
        private var photoCalback: ActivityResultCallback<Uri?>? = null
    }

    /**
     * Lazy, so registration happens on first access, either from a launch reached through
     * handleIntent or from the touch in onCreate after recreation; both happen during onCreate,
     * before the activity is started.
     */
    private val takePhoto by lazy {
        registerForActivityResult(TakePhotoContract()) {
            this.handlePickResult(it)
        }
    }

    private val selectPhoto by lazy {
        registerForActivityResult(SelectPhotoContract()) {
            this.handlePickResult(it)
        }
    }

    private val cropPhoto by lazy {
        registerForActivityResult(UCropContract()) {
            this.handleCropResult(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh creation launches a request; after recreation the earlier launch is still
        // pending, so launching again would start a second camera, picker or crop.
        if (savedInstanceState == null) {
            intent.apply {
                handleIntent(this)
            }
        } else {
            // Re-register the pending launcher so its result is still delivered after recreation.
            when (intent.getBundleExtra(EXTRA_BUNDLE)?.getString(BUNDLE_REQUEST_TYPE)) {
                // Reading the lazy property runs registerForActivityResult; a missing or unknown
                // type registers nothing.
                TYPE_CAMERA -> takePhoto
                TYPE_ALBUM -> selectPhoto
                TYPE_CROP -> cropPhoto
            }
        }
    }

    private fun handleIntent(intent: Intent) {
        val bundle = intent.getBundleExtra(EXTRA_BUNDLE) ?: run {
            LogUtils.e("TransparentPicActivity", "参数Bundle为空")
            finishWithError("参数异常")
            return
        }

        // A missing type becomes an empty string and falls into the else branch.
        when (val requestType = bundle.getString(BUNDLE_REQUEST_TYPE) ?: "") {
            TYPE_CAMERA -> getPicFromCamera()
            TYPE_ALBUM -> getPicFromAlbum()
            TYPE_CROP -> handleCropRequest(bundle)
            else -> {
                LogUtils.e("TransparentPicActivity", "未知请求类型: $requestType")
                finishWithError("无效操作类型")
            }
        }
    }

    private fun handleCropRequest(bundle: Bundle) {
        val cropParams = bundle.getParcelable<CropParams>(BUNDLE_CROP_PARAMS)
            ?: run {
                LogUtils.e("TransparentPicActivity", "裁剪参数缺失")
                finishWithError("裁剪配置错误")
                return
            }
        // An empty URI is rejected before any file work is attempted.
        if (cropParams.uri == Uri.EMPTY) {
            finishWithError("裁剪配置错误")
            return
        }
        // Both catch branches log and end the request with Uri.EMPTY, so any failure while
        // preparing the input stops before the crop is launched.
        val pipelineUri = try {
            prepareUriForCropPipeline(this, cropParams.uri)
        } catch (e: SecurityException) {
            LogUtils.e("TransparentPicActivity", "handleCropRequest: ${e.message}")
            finishWithError("无法读取图片")
            return
        } catch (e: Exception) {
            LogUtils.e("TransparentPicActivity", "handleCropRequest: ${e.message}")
            finishWithError("无法读取图片")
            return
        }
        // The crop launcher receives the prepared URI, which replaces the caller's URI inside the
        // same CropParams object.
        cropParams.uri = pipelineUri

        try {
            cropPhoto.launch(cropParams)
        } catch (e: Exception) {
            LogUtils.e("TransparentPicActivity", "launch crop failed: ${e.message}")
            finishWithError("无法裁剪图片")
        }
    }

    private fun getPicFromCamera() {
        takePhoto.launch(Unit)
    }

    private fun getPicFromAlbum() {
        selectPhoto.launch(Unit)
    }

    private fun finishWithError(msg: String) {
        LogUtils.e("TransparentPicActivity", "finishWithError:$msg")
        finish()
        // The callback runs after finish(), which does not stop this method, so the caller
        // receives Uri.EMPTY for these errors.
        photoCalback?.onActivityResult(Uri.EMPTY)
    }

    private fun handlePickResult(uri: Uri?) {
        var workUri = uri
        try {
            // null and Uri.EMPTY pass through unchanged, and if preparation throws the callback
            // gets null, unlike finishWithError which sends Uri.EMPTY, so callers must treat both
            // as no result.
            if (workUri != null && workUri != Uri.EMPTY) {
                workUri = prepareUriForCropPipeline(this, workUri)
            }
        } catch (e: Exception) {
            LogUtils.e("TransparentPicActivity", "handlePickResult: ${e.message}")
            workUri = null
        }
        LogUtils.d("PicOperation", "pick photo result: $workUri")
        finish()
        photoCalback?.onActivityResult(workUri)
    }

    private fun handleCropResult(uri: Uri?) {
        LogUtils.d("PicOperation", "crop photo result: $uri")
        finish()
        // Crop output is delivered exactly as UCropContract returns it, without going through
        // prepareUriForCropPipeline.
        photoCalback?.onActivityResult(uri)
    }

    override fun onStop() {
        super.onStop()
        LogUtils.d("TransparentPicActivity", "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d("TransparentPicActivity", "onDestroy")
    }

    override fun onRestart() {
        super.onRestart()
        LogUtils.d("TransparentPicActivity", "onRestart")
    }

    override fun onStart() {
        super.onStart()
        LogUtils.d("TransparentPicActivity", "onStart")
    }
}
