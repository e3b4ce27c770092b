/*
 * Plugs a GlobalWebViewClient and c.D0 into the shared popup web view as its client and page
 * status listener, and handles back presses so web history is walked before the popup closes.
 */
package com.lanrato.riversdk.global.popup

import android.app.Activity
import com.lanrato.riversdk.b7.c
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.popup.view.PopupWebContentView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.global.webview.GlobalWebViewClient
import com.lanrato.riversdk.`r1$Y`.f
import com.lanrato.riversdk.v2.a_2

open class GlobalPopupWebContentView(activity: Activity, bundle: DataBundle) : PopupWebContentView(activity, bundle) {
    private val TAG = "GPopupWebContentView"

    override fun getPlatWebViewClient(): SDKWebViewClient {
        return GlobalWebViewClient(activity)
    }

    override fun getOnPopupPageStatusListener(): a_2 {
        return c.D0
    }

    override fun onBackPressed() {
        LogHelper.i(TAG, "onBackPressed")
        // Back navigation runs only when canHideDialog reports false: it steps back in history if
        // possible, otherwise closes the popup when both f.b(activity) and options.isBackToFinish
        // hold, and otherwise does nothing.
        sdkWebView.canHideDialog { shouldTerminate ->
            if (!shouldTerminate) {
                if (sdkWebView != null && sdkWebView.canGoBack()) {
                    sdkWebView.goBack()
                } else {
                    if (f.b(activity) && options.isBackToFinish) {
                        closePopup()
                    }
                }
            }
        }
    }
}
