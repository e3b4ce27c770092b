/*
 * Applies two window adjustments through DisplayCutoutHelper, skipping a null window so callers
 * need not check for one.
 */
package com.valtelin.sdk.utils;

import android.view.Window;

import com.valtelin.sdk.helper.DisplayCutoutHelper;

/**
 * Window look of an SDK page host activity (purchase pages): the display cutout is adapted and the
 * navigation bar hidden, each as the SDK settings say.
 */
public class WebViewStyleHelper {

    public static void setupWindow(Window window) {
        if (window == null) {
            return;
        }
        DisplayCutoutHelper.adaptCutout(window);
        DisplayCutoutHelper.hideNavBar(window);
    }
}
