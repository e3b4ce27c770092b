/*
 * Paints the given content view with a colour that ResourceUtils looks up by resource name, using
 * the activity as context.
 */
package com.valtelin.sdk.webstyle

import android.app.Activity
import android.view.View
import com.valtelin.sdk.common.utils.ResourceUtils

/**
 * Look of an opaque SDK web page container: the brand's web page background colour.
 */
object WebViewStyleHelper {

    @JvmStatic
    fun applyStyle(activity: Activity, contentView: View) {
        contentView.setBackgroundColor(ResourceUtils.getColor(activity, "g1_sdk_webview_bg_color"))
    }
}
