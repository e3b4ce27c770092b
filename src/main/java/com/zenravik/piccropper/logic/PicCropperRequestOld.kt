/*
 * Gets an image from the camera or the album through TransparentPicActivity and either hands its
 * Uri straight to the listener or, for any PicType other than STANDARD, passes it on to a crop
 * step. The Builder fills in a single request instance, and build() checks that a listener is set
 * and registers UCropWindowInsetsHelper on the Application. Every launch result goes through
 * handlePictureRequest, which either reports the outcome or writes the Uri into the shared
 * cropParams and then calls cropPicture. Each public operation catches exceptions thrown while it
 * runs and reports them to the listener, and the activity must be set before any operation is
 * started.
 */
package com.zenravik.piccropper.logic

import android.app.Activity
import android.app.Application
import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import com.zenravik.piccropper.TransparentPicActivity
import com.zenravik.piccropper.callback.PicOperationListener
import com.zenravik.piccropper.model.CropParams
import com.zenravik.piccropper.model.PicErrorCodes
import com.zenravik.piccropper.model.PicType
import com.zenravik.piccropper.utils.LogUtils
import com.zenravik.piccropper.utils.UCropWindowInsetsHelper

class PicCropperRequestOld private constructor() {
    private var picType: PicType = PicType.STANDARD

    private lateinit var activity: Activity

    private var picOperationListener: PicOperationListener? = null

    private var cropParams = CropParams()

    fun setPicType(picType: PicType) = apply { this.picType = picType }

    private fun setUri(uri: Uri?) = apply { cropParams.uri = uri ?: Uri.EMPTY }

    fun setCropParams(cropParams: CropParams) = apply { this.cropParams = cropParams }

    fun setActivity(activity: Activity) = apply { this.activity = activity }

    fun setPicOperationListener(listener: PicOperationListener) =
        apply { this.picOperationListener = listener }

    fun getPicFromCamera() {
        try {
            // The lambda gets the routing callback and wraps it for the launcher, so the camera
            // result flows back into handlePictureRequest.
            handlePictureRequest { callback ->
                TransparentPicActivity.startForCamera(activity, ActivityResultCallback { result -> callback(result) })
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    fun getPicFromAlbum() {
        try {
            handlePictureRequest { callback ->
                TransparentPicActivity.startForAlbum(activity, ActivityResultCallback { result -> callback(result) })
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    fun cropPicture() {
        try {
            // An empty crop Uri, whether left as the default or given through setCropParams, fails
            // at once with EMPTY_CROPPARAMS and starts no activity.
            if (!cropParams.uri.isNotEmpty()) {
                picOperationListener?.onFail(
                    PicErrorCodes.EMPTY_CROPPARAMS,
                    PicErrorCodes.getErrorMessage(PicErrorCodes.EMPTY_CROPPARAMS)
                )
                return
            }

            TransparentPicActivity.cropPicture(
                activity,
                cropParams
            ) { result ->
                if (result == null) {
                    // A null crop result means no output Uri came back and is reported as
                    // CORP_FAIL.
                    picOperationListener?.onFail(
                        PicErrorCodes.CORP_FAIL,
                        PicErrorCodes.getErrorMessage(PicErrorCodes.CORP_FAIL)
                    )
                } else {
                    picOperationListener?.onSuccess(result)
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Calls request with a function that routes a Uri? result: null becomes IMAGE_FETCH_FAILED,
     * STANDARD goes straight to onSuccess, and any other type goes on to cropPicture. The returned
     * this is not used by its callers.
     */
    private fun handlePictureRequest(request: ((Uri?) -> Unit) -> Unit): PicCropperRequestOld {
        request.invoke { result ->
            if (result == null) {
                picOperationListener?.onFail(
                    PicErrorCodes.IMAGE_FETCH_FAILED,
                    PicErrorCodes.getErrorMessage(PicErrorCodes.IMAGE_FETCH_FAILED)
                )
            } else if (picType == PicType.STANDARD) {
                // STANDARD skips cropping entirely.
                picOperationListener?.onSuccess(result)
            } else {
                // Update the cropParams with the selected image URI
                cropParams.uri = result
                // Now call cropPicture() which will use the cropParams for cropping
                cropPicture()
            }
        }
        return this
    }

    /**
     * Logs the exception, then sends PERMISSION_DENIED for a SecurityException and UNKNOWN_FAILED
     * for anything else. The exception message is used if it has one; otherwise the default
     * message for UNKNOWN_FAILED is sent.
     */
    private fun handleException(e: Exception) {
        LogUtils.e(TAG, "Operation failed: ${e.javaClass.simpleName} - ${e.message}")
        picOperationListener?.onFail(
            when (e) {
                is SecurityException -> PicErrorCodes.PERMISSION_DENIED
                else -> PicErrorCodes.UNKNOWN_FAILED
            },
            e.message ?: PicErrorCodes.getErrorMessage(PicErrorCodes.UNKNOWN_FAILED)
        )
    }


    companion object {
        const val TAG = "PicCropperRequestOld"

        @JvmStatic
        fun newBuilder() = Builder()

        /**
         * Creates the request eagerly and build() returns that same instance, so calling build
         * twice gives the same object, and setters called after build still change it.
         */
        class Builder {
            private val request: PicCropperRequestOld = PicCropperRequestOld()

            fun setPicType(picType: PicType) = apply { this.request.setPicType(picType) }

            fun setPicOperationListener(listener: PicOperationListener) =
                apply { this.request.setPicOperationListener(listener) }

            fun setCropParams(cropParams: CropParams) =
                apply { this.request.setCropParams(cropParams) }

            fun setActivity(activity: Activity) = apply { this.request.setActivity(activity) }

            fun build(): PicCropperRequestOld {
                LogUtils.d(TAG, "PicCropperRequestOld build picType: ${this.request.picType} cropParams: ${this.request.cropParams} activity: ${this.request.activity} picOperationListener: ${this.request.picOperationListener}")

                // A missing listener is rejected because every success and failure is delivered
                // only through it.
                if (this.request.picOperationListener == null) {
                    LogUtils.e(TAG, "PicOperationListener is null")
                    throw IllegalArgumentException("PicOperationListener is null")
                }

                if (this.request.activity == null) {
                    LogUtils.e(TAG, "Activity is null")
                    throw IllegalArgumentException("Activity is null")
                }
                
                // 注册UCropActivity窗口适配回调
                try {
                    // Registration happens only when the application context is an Application.
                    // Any exception is logged and swallowed, so build still returns the request.
                    // It runs again on every build call.
                    val appContext = this.request.activity.applicationContext
                    if (appContext is Application) {
                        UCropWindowInsetsHelper.registerLifecycleCallback(appContext)
                        LogUtils.d(TAG, "UCropActivity窗口适配回调已注册")
                    }
                } catch (e: Exception) {
                    LogUtils.e(TAG, "注册UCropActivity窗口适配回调失败: ${e.message}")
                }
                
                return this.request
            }
        }
    }

}
