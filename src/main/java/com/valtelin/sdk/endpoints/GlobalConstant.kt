/*
 * Collects string constants for the global SDK edition in a companion object: a log tag, fully
 * qualified class names of login, web, popup and purchase views and of related presenter and
 * JS-method classes, a controller key, and external-storage paths. The class itself extends
 * SDKConstant.
 */
package com.valtelin.sdk.endpoints

import android.os.Environment
import com.valtelin.sdk.core.constant.SDKConstant

class GlobalConstant:SDKConstant() {
    companion object {
        const val GLOBAL_TAG = "LAASGlobal_GLOBAL"
        const val LOGIN_CONTENT_VIEW = "com.valtelin.sdk.global.login.view.GlobalLoginContentView"
        const val LOGIN_CONTENT_VIEW_V2 = "com.valtelin.sdk.global.login.view.GlobalLoginContentViewV2"
        const val JS_METHOD = "com.valtelin.sdk.global.webview.model.GlobalJSMethod"
        const val PURCHASE_VIEW = "com.valtelin.sdk.global.purchase.view.GlobalPurchaseView"
        const val PERMANENT_POPUP_JS_METHOD = "com.valtelin.sdk.global.popup.GlobalPermanentPopupJSMethod"
        const val WV_ACTIVITY_PRESENTER = "com.valtelin.sdk.global.webview.presenter.WVActivityPresenter"
        const val WEB_CONTENT_VIEW = "com.valtelin.sdk.global.webview.view.GlobalWebContentView"
        const val WEB_CONTENT_VIEW_V2 = "com.valtelin.sdk.global.webview.view.GlobalWebContentViewV2"
        const val POPUP_WEB_CONTENT_VIEW = "com.valtelin.sdk.global.popup.GlobalPopupWebContentView"
        const val DP_POPUP_WEB_CONTENT_VIEW = "com.valtelin.sdk.global.popup.deeplink_popup.GlobalDPPopupWebContentView"
        const val POPUP_WEB_CONTENT_VIEW_V2 = "com.valtelin.sdk.global.popup.GlobalPopupWebContentViewV2"
        /**
         * Read once when the companion object is initialised. ROOT_PATH is built from it at that
         * moment, so reassigning SDCARD_PATH later leaves ROOT_PATH under the old directory unless
         * ROOT_PATH is reassigned too.
         */
        var SDCARD_PATH: String = Environment.getExternalStorageDirectory().absolutePath
        // 外部存储的全游戏sdk主目录
        var ROOT_PATH: String = SDCARD_PATH + "/Android/data/global37"
        const val KEY_BLOB = "zixW*#cZ6R6#lGN1!vwY0!dZe#0nlVYSkkNHuraH!j9gg%YKxmM&o5QZPxTCD#e6"
        const val SDK_CONTROLLER = "sdkCtrl"
    }
}
