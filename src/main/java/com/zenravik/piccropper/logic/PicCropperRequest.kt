/*
 * A fluent request that fetches a picture from the camera or album and optionally crops it,
 * reporting the outcome through one PicOperationListener. The Builder fills a single instance, and
 * build rejects one without a listener. Fetch results go through handlePictureRequest. In STANDARD
 * mode the URI is delivered as is; for any other type it is written into cropParams and
 * cropPicture runs. Exceptions thrown while starting an operation are turned into onFail codes by
 * handleException.
 */
package com.zenravik.piccropper.logic

import android.net.Uri
import com.zenravik.piccropper.callback.PicOperationListener
import com.zenravik.piccropper.model.CropParams
import com.zenravik.piccropper.model.PicErrorCodes
import com.zenravik.piccropper.model.PicType
import com.zenravik.piccropper.utils.LogUtils

class PicCropperRequest private constructor() {
    private var picType: PicType = PicType.STANDARD
    private var picOperationListener: PicOperationListener? = null
    /**
     * Default params, replaced as a whole by setCropParams.
     */
    private var cropParams: CropParams = CropParams()

    fun setPicType(picType: PicType): PicCropperRequest {
        this.picType = picType
        return this
    }

    private fun setUri(uri: Uri): PicCropperRequest {
        this.cropParams.uri = uri
        return this
    }

    /**
     * The object is kept by reference, so a later fetch in crop mode writes its uri into the
     * caller's own CropParams.
     */
    fun setCropParams(cropParams: CropParams): PicCropperRequest {
        this.cropParams = cropParams
        return this
    }

    fun setPicOperationListener(listener: PicOperationListener): PicCropperRequest {
        this.picOperationListener = listener
        return this
    }

    fun getPicFromCamera() {
        try {
            handlePictureRequest { callback -> PicOperation.instance.getPicFromCamera { callback(it) } }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    fun getPicFromAlbum() {
        try {
            handlePictureRequest { callback -> PicOperation.instance.getPicFromAlbum { callback(it) } }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    fun cropPicture() {
        try {
            // A null or empty uri fails fast with EMPTY_CROPPARAMS, before PicOperation is called.
            if (!cropParams.uri.isNotEmpty()) {
                picOperationListener?.onFail(PicErrorCodes.EMPTY_CROPPARAMS, PicErrorCodes.getErrorMessage(PicErrorCodes.EMPTY_CROPPARAMS))
                return
            }

            // A null crop result is reported as CORP_FAIL, and a non-null one goes to onSuccess.
            PicOperation.instance.cropPicture(cropParams) { outputUri ->
                if (outputUri == null) {
                    picOperationListener?.onFail(PicErrorCodes.CORP_FAIL, PicErrorCodes.getErrorMessage(PicErrorCodes.CORP_FAIL))
                    return@cropPicture
                }
                picOperationListener?.onSuccess(outputUri)
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * requestFunction receives the callback that routes the fetched URI: null gives
     * IMAGE_FETCH_FAILED; otherwise STANDARD delivers it, and any other type crops it.
     */
    private fun handlePictureRequest(requestFunction: (((uri: Uri?) -> Unit)) -> Unit): PicCropperRequest {
        requestFunction { uri ->
            uri?.let {
                if (picType == PicType.STANDARD) {
                    picOperationListener?.onSuccess(it)
                } else {
                    cropParams.uri = it
                    // cropPicture has its own try block, so failures in this nested crop are
                    // reported through handleException as well.
                    cropPicture()
                }
            } ?: picOperationListener?.onFail(PicErrorCodes.IMAGE_FETCH_FAILED, PicErrorCodes.getErrorMessage(PicErrorCodes.IMAGE_FETCH_FAILED))
        }
        return this
    }

    /**
     * SecurityException maps to PERMISSION_DENIED and anything else to UNKNOWN_FAILED. The
     * exception message is preferred over the stock error text.
     */
    private fun handleException(e: Exception) {
        LogUtils.e(TAG, "Operation failed: ${e.javaClass.simpleName} - ${e.message}")

        // 根据异常类型返回相应的错误回调
        picOperationListener?.onFail(
            when (e) {
                is SecurityException -> PicErrorCodes.PERMISSION_DENIED
                else -> PicErrorCodes.UNKNOWN_FAILED
            },
            e.message ?: PicErrorCodes.getErrorMessage(PicErrorCodes.UNKNOWN_FAILED)
        )
    }

    companion object {
        const val TAG = "PicCropperApi"

        class Builder {
            /**
             * Each Builder owns one request, and build returns that same instance, so Builder
             * setters called after build still change it.
             */
            private val request: PicCropperRequest = PicCropperRequest()

            fun setPicType(picType: PicType) = apply { request.setPicType(picType) }

            fun setPicOperationListener(listener: PicOperationListener) =
                apply { request.setPicOperationListener(listener) }

            fun setCropParams(cropParams: CropParams) = apply { request.setCropParams(cropParams) }

            fun build() = request.apply {
                LogUtils.d(TAG, "PicCropperRequest build picType: $picType cropParams: $cropParams picOperationListener: $picOperationListener")
                // Checked at build time so that a request always has a listener when it is built.
                if (picOperationListener == null) {
                    LogUtils.e(TAG, "PicOperationListener is null")
                    throw IllegalArgumentException("PicOperationListener is null")
                }
            }
        }

        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
