/*
 * The status code and params are ignored. Any call closes the dialog, and the isShowing check
 * skips a dialog that is already closed.
 */
package com.valtelin.sdk.global.share

import com.valtelin.sdk.core.callback.SDKCallback

/**
 * Given to each button of the bottom share dialog. The buttons call it only for a finished share
 * (code 1), which closes the dialog.
 */
class BottomShareCallback(private val dialog: BottomShareDialog) : SDKCallback() {
    override fun onResult(statusCode: Int, params: Map<String, String>?) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
