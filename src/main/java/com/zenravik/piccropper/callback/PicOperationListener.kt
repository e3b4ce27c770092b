/*
 * A callback interface with one success path that carries a Uri and one failure path that carries
 * a code and a message.
 */
package com.zenravik.piccropper.callback

import android.net.Uri

/**
 * Result of a pick or crop request: the picked or cropped image, or an error code from
 * [com.zenravik.piccropper.model.PicErrorCodes] with its message.
 */
interface PicOperationListener {
    fun onSuccess(uri: Uri)

    fun onFail(type: Int, why: String)
}
