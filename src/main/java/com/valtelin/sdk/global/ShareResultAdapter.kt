/*
 * Adapts a share popup's finish event to an optional SDKCallback. With a null callback, the result
 * is dropped.
 */
package com.valtelin.sdk.global

import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.share3.PopupFinishListener

class ShareResultAdapter(private val callback: SDKCallback?) : PopupFinishListener {
    override fun finish(statusCode: Int, params: Map<String, String>?) {
        callback?.onResult(statusCode, params)
    }
}
