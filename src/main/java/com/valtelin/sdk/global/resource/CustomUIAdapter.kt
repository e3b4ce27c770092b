/*
 * Supplies the global-edition UI pieces to whatever uses a DefaultUIAdapter. Each override either
 * builds a concrete view, dialog or action object, or returns a fixed value or class-name string.
 * Login and register screens, the float-view controller, the refresh action and the default dialog
 * come straight from factory calls or constructors. The account web page and the notice dialog are
 * assembled here from option and parameter objects. launchGameHelper filters rapid repeats before
 * handing off to openAccountWebView, and showNoticeDialog attaches the nested OpenLinkAction so a
 * button link opens in either an external browser or the SDK web view.
 */
package com.valtelin.sdk.global.resource

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.customdialog.model.BtnParams
import com.valtelin.sdk.core.customdialog.model.ContentParams
import com.valtelin.sdk.core.customdialog.model.DialogParams
import com.valtelin.sdk.core.customdialog.model.TitleParams
import com.valtelin.sdk.core.view.IView
import com.valtelin.sdk.core.webveiew.model.WebviewOptions
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.floatview.GlobalFloatViewManager
import com.valtelin.sdk.floatview.FloatViewController
import com.valtelin.sdk.global.GlobalSDKApi
import com.valtelin.sdk.global.customdialog.GlobalCustomDialog
import com.valtelin.sdk.global.dialog.GlobalCommonDialogV2
import com.valtelin.sdk.global.login.view.GlobalLoginViewV2
import com.valtelin.sdk.global.login.view.GlobalRegisterViewV2
import com.valtelin.sdk.global.resources.DefaultUIAdapter
import com.valtelin.sdk.globalwebparams.GlobalWebParamsWrapper
import com.valtelin.sdk.globalwebparams.WebViewLauncher
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.login.presenter.LoginPresenter
import com.valtelin.sdk.action3.FloatViewAction
import com.valtelin.sdk.tca.TcaAction
import com.valtelin.sdk.dialog4.CommonDialog2
import com.valtelin.sdk.tracking.EventTracker

class CustomUIAdapter : DefaultUIAdapter() {
    /**
     * 创建登录页面显示
     */
    override fun createLoginView(activity: Activity, presenter: LoginPresenter): IView {
        return GlobalLoginViewV2.newInstance(activity, presenter)
    }

    /**
     * 创建注册界面
     */
    override fun createRegisterView(activity: Activity, data: Bundle?, presenter: LoginPresenter): IView {
        return GlobalRegisterViewV2.newInstance(activity, data, presenter)
    }

    /**
     * 默认配置表
     */
    override fun getDefaultConfig(): FloatViewController {
        return GlobalFloatViewManager
    }

    /**
     * 创建刷新Task
     */
    override fun getTcaAction(): TcaAction<*> {
        // A new FloatViewAction is built on every call, always with the same "refreshRiverSdk"
        // argument.
        return FloatViewAction("refreshRiverSdk")
    }

    /**
     * 创建默认处理器
     */
    override fun createDefaultHandler(): CommonDialog2 {
        return GlobalCommonDialogV2()
    }

    override fun getDefaultLocale(): String {
        // Returns the endpoint's officialPassportPage value as it is; no locale lookup happens
        // here.
        return ApiEndpoints.INSTANCE.officialPassportPage
    }

    override fun isSupported(context: Context?): Boolean {
        // Reports support for every context, a null one included.
        return true
    }

    override fun launchGameHelper(activity: Activity): Boolean {
        // When ActivityUtils flags a fast click under the "logo_click" key, the web view is not
        // opened, but true is still returned, so callers see the tap as handled either way.
        if (ActivityUtils.isFastClick("logo_click")) {
            LogHelper.w(TAG, "onLogoClick click too fast!")
            return true
        }
        openAccountWebView(activity, null)
        return true
    }

    override fun openAccountWebView(activity: Activity, callbackTag: String?) {
        val options = WebviewOptions()
        options.isTransparent = true
        options.isBackToFinish = true
        options.isHideToolbar = true
        options.isHideCloseButton = true
        options.isHideProgressBar = true
        options.isShowProgressDialog = true
        val extras = Bundle()
        // The options travel inside the Bundle under "WEBVIEW_OPTIONS", so the receiving screen
        // has to read them back by that same key.
        extras.putParcelable("WEBVIEW_OPTIONS", options)
        // The callback tag is added only when one is given; with null the key is absent from the
        // extras rather than stored as null.
        if (callbackTag != null) extras.putString("WEBVIEW_CALLBACK_TAG", callbackTag)
        // The URL argument is null, so only the ACCOUNT web type and the extras are passed; the
        // current time is recorded after this launch call returns.
        WebViewLauncher.instance.openWebViewWithExtras(activity, WebViewUtil.WebType.ACCOUNT, null, extras)
        EventTracker.recordTime(System.currentTimeMillis())
    }

    /**
     * @return GlobalLoginContentViewV2
     */
    override fun getLoginContentViewClassName(): String {
        // These class names are plain strings, so the compiler will not catch a rename or move of
        // the named class; the string has to change with it.
        return "com.valtelin.sdk.global.login.view.GlobalLoginContentViewV2"
    }

    /**
     * @return GlobalPopupWebContentViewV2
     */
    override fun getPopupWebContentViewClassName(): String {
        return "com.valtelin.sdk.global.popup.GlobalPopupWebContentViewV2"
    }

    /**
     * @return GlobalWebContentViewV2
     */
    override fun getWebContentViewClassName(): String {
        return "com.valtelin.sdk.global.webview.view.GlobalWebContentViewV2"
    }

    /**
     * @return g1_sdk_main_color
     */
    override fun getThemeColorName(): String {
        // A resource name string, not a resolved color id.
        return "g1_sdk_main_color"
    }

    override fun showNoticeDialog(activity: Activity, msg: String, btnText: String, link: String) {
        val titleParams =
            TitleParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
        val contentParams = ContentParams().setText(msg)
        val confirmBtnParams =
            BtnParams().setText(btnText).setLink(GlobalWebParamsWrapper.putPublicParams2URL(link)).setAction(
                "openWebview"
            )
        val cancelBtnParams =
            BtnParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"))
        val params = DialogParams()
            .setTitleParams(titleParams)
            .setContentParams(contentParams)
            .setConfirmBtnParams(confirmBtnParams)
            .setCancelBtnParams(cancelBtnParams)
        // Each notice dialog gets a fresh OpenLinkAction, which picks the opener when a link is
        // followed.
        GlobalCustomDialog(activity, params)
            .setOpenLinkAction(OpenLinkAction())
            .show()
    }

    /**
     * Chooses the opener on every call from isBrowser: the system browser through WebViewUtil, or
     * the SDK's WebViewLauncher.
     */
    class OpenLinkAction : GlobalCustomDialog.OpenLinkAction {
        override fun openLink(activity: Activity, link: String?, isBrowser: Boolean) {
            if (isBrowser) {
                WebViewUtil.openInBrowser(activity, link)
            } else {
                // A null link becomes an empty string on the in-app path, while the browser path
                // passes it through unchanged.
                WebViewLauncher.instance.openUrl(activity, link ?: "", null)
            }
        }
    }

    override fun openGameHelperIfReady(activity: Activity, sdkApi: GlobalSDKApi?) {
        // With a null sdkApi the call is skipped and nothing is shown.
        sdkApi?.sqSDKPresentUserCenterView(activity, UserCenterCallback())
    }

    companion object {
        const val TAG = "CustomUIAdapter"
    }
}
