/*
 * Styles a screen's window in a fixed order, adapting the cutout before hiding the navigation bar;
 * a null window is ignored.
 */
package com.valtelin.sdk.ui

import android.view.Window
import com.valtelin.sdk.helper.DisplayCutoutHelper

/**
 * Window look of an SDK screen: the display cutout is adapted and the navigation bar hidden, as the
 * SDK settings say.
 */
object WindowUtils {

    @JvmStatic
    fun applyWindowStyle(window: Window?) {
        if (window == null) {
            return
        }
        DisplayCutoutHelper.adaptCutout(window)
        DisplayCutoutHelper.hideNavBar(window)
    }
}
