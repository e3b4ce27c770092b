/*
 * The status and params are not read; any call closes the panel, and one already closed is left as
 * it is.
 */
package com.valtelin.sdk.global.share

import com.valtelin.sdk.core.callback.SDKCallback

/**
 * Given to each button of the share panel. The buttons call it only for a finished share (code 1),
 * which closes the panel.
 */
class SharePanelCallback(private val dialog: SharePanelDialog) : SDKCallback() {
    override fun onResult(statusCode: Int, params: Map<String, String>?) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
