/*
 * Deprecated popup manager singleton that shows popup links in web views. showPopup builds a
 * direct-login URL from the popup link and launches it through a web view intent passed to
 * showWebviewPopup. showPopupWithContext instead loads that URL into a pooled SDKWebView obtained
 * under a popup tag, attaches a GlobalJSMethod bridge named "sdkCtrl", and reserves the view in
 * the pool under the same tag.
 */
package com.valtelin.sdk.popup;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.popup.PopupConfig;
import com.valtelin.sdk.core.webveiew.SDKWebView;
import com.valtelin.sdk.core.webveiew.WebViewPool;
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod;
import com.valtelin.sdk.global.webview.model.GlobalJSMethod;
import com.valtelin.sdk.globalwebparams.WebViewLauncher;
import com.valtelin.sdk.util.ResourceProvider;

/**
 * 弹窗管理（已废弃）
 *
 * @see PopupManagerV2
 */
@kotlin.Deprecated(message = "升级为GlobalPopupMgrV2")
public final class PopupManager extends com.valtelin.sdk.popup2.PopupManager {

    public static final PopupManager INSTANCE = new PopupManager();

    private PopupManager() {
        super();
    }

    private String getSessionToken() {
        // Returns the UI adapter's popup web content view class name, which becomes the third
        // argument of buildWebViewIntent.
        return ResourceProvider.INSTANCE.getUIAdapter().getPopupWebContentViewClassName();
    }

    @Override
    public void showPopup(Activity activity, PopupConfig popupConfig, boolean isNotAllowClose) {
        WebViewLauncher launcher = WebViewLauncher.instance;
        String finalUrl = launcher.buildDirLoginUrl(popupConfig.getPopupLink());
        //启动WebView
        showWebviewPopup(activity, launcher.buildWebViewIntent(activity, finalUrl, getSessionToken(), null), finalUrl,
                isNotAllowClose);
    }

    @Override
    public void showPopupWithContext(Context context, PopupConfig popupConfig) {
        String finalUrl = WebViewLauncher.instance.buildDirLoginUrl(popupConfig.getPopupLink());

        String POPUP_WEBVIEW_TAG = "TAG_POPUP_WBVIEW";
        // With a null context, the current activity from LAASGlobalApplicationProxy is used to
        // obtain the view.
        SDKWebView webView = WebViewPool.Companion.getInstance()
                .obtainWebView(context == null ? LAASGlobalApplicationProxy.getCurrentActivity() : context, POPUP_WEBVIEW_TAG, true);

        SDKJSMethod jsMethod = new GlobalJSMethod();
        jsMethod.setWebView(webView);
        // Android applies a JavaScript interface only to pages loaded after it is added, so
        // registering it before loadUrl lets the page reach sdkCtrl on its first load.
        webView.addJavascriptInterface(jsMethod, "sdkCtrl");
        webView.loadUrl(finalUrl);

        //按标签保存WebView
        WebViewPool.Companion.getInstance().reserveTaggedWebView(POPUP_WEBVIEW_TAG, webView);

    }

}
