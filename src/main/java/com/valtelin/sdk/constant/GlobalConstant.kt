/*
 * Holds SDK-wide constants in a companion of an SDKConstant subclass: a log tag, fully qualified
 * class names of login, web, popup, purchase and JS-method components, and storage paths. The
 * class names are plain strings, so moving or renaming one of those classes means updating its
 * string here.
 */
package com.valtelin.sdk.constant

import android.os.Environment
import com.valtelin.sdk.core.constant.SDKConstant

class GlobalConstant : SDKConstant() {
    companion object {

        const val GLOBAL_TAG: String = "LAASGlobal_GLOBAL"

        /**
         * These names are plain text, so a mistyped or stale name is not caught at compile time.
         */
        const val LOGIN_CONTENT_VIEW_CLASS:String = "com.valtelin.sdk.global.login.view.GlobalLoginContentView"
        const val LOGIN_CONTENT_VIEW_V2_CLASS:String = "com.valtelin.sdk.global.login.view.GlobalLoginContentViewV2"
        //出海版本jsmethod
        const val JS_METHOD_CLASS:String = "com.valtelin.sdk.global.webview.model.GlobalJSMethod"
        //出海购买
        const val PURCHASE_VIEW_CLASS:String = "com.valtelin.sdk.global.purchase.view.GlobalPurchaseView"
        const val PERMANENT_POPUP_JS_METHOD_CLASS:String = "com.valtelin.sdk.global.popup.GlobalPermanentPopupJSMethod"
        const val WV_ACTIVITY_PRESENTER_CLASS: String = "com.valtelin.sdk.global.webview.presenter.WVActivityPresenter"

        //webview
        const val WEB_CONTENT_VIEW_CLASS:String ="com.valtelin.sdk.global.webview.view.GlobalWebContentView"
        //弹窗
        const val POPUP_WEB_CONTENT_VIEW_CLASS:String ="com.valtelin.sdk.global.popup.GlobalPopupWebContentView"
        const val DP_POPUP_WEB_CONTENT_VIEW_CLASS:String ="com.valtelin.sdk.global.popup.deeplink_popup.GlobalDPPopupWebContentView"

        //出海webview
        const val WEB_CONTENT_VIEW_V2_CLASS:String ="com.valtelin.sdk.global.webview.view.GlobalWebContentViewV2"
        //出海弹窗
        const val POPUP_WEB_CONTENT_VIEW_V2_CLASS:String ="com.valtelin.sdk.global.popup.GlobalPopupWebContentViewV2"

        const val ENCODED_VALUE:String = "zixW*#cZ6R6#lGN1!vwY0!dZe#0nlVYSkkNHuraH!j9gg%YKxmM&o5QZPxTCD#e6"
        const val SDK_CONTROL_NAME:String = "sdkCtrl"

        /**
         * Both paths are set once, when the companion is initialized. ROOT_PATH is built from
         * SDCARD_PATH at that moment, so reassigning SDCARD_PATH later does not change ROOT_PATH.
         * If storage is "/storage/emulated/0", ROOT_PATH is
         * "/storage/emulated/0/Android/data/globalsdk".
         */
        var SDCARD_PATH: String = Environment.getExternalStorageDirectory().getAbsolutePath()
        var ROOT_PATH: String = SDCARD_PATH  + "/Android/data/globalsdk"

    }
}
