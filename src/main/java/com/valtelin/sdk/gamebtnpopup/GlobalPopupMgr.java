/*
 * Shows popups from a PopupConfig link, either in a new web-view activity or in a pooled
 * SDKWebView. Both paths turn the popup link into a URL through WebViewHelper.getDirLoginUrl. The
 * pooled path attaches a GlobalJSMethod bridge as "sdkCtrl" before loading the URL.
 */
package com.valtelin.sdk.gamebtnpopup;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.agreement.WebViewHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.popup.PopupConfig;
import com.valtelin.sdk.core.webveiew.WebViewPool;
import com.valtelin.sdk.core.webveiew.SDKWebView;
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod;
import com.valtelin.sdk.global.webview.model.GlobalJSMethod;
import com.valtelin.sdk.popup.PopupManager;
import com.valtelin.sdk.uiadapter.UiAdapterManager;

/**
 * 已经弃用，升级为 GlobalPopupMgrV2
 * @see GlobalPopupMgrV2
 */
@kotlin.Deprecated(message = "升级为GlobalPopupMgrV2")
public final class GlobalPopupMgr extends PopupManager {
    private GlobalPopupMgr() {}

    public static final GlobalPopupMgr INSTANCE = new GlobalPopupMgr();

    private final String getConfigValue() {
        // The UI path from the current UI adapter is passed into the web-view intent.
        return UiAdapterManager.INSTANCE.getUiAdapter().getUiPath();
    }

    @Override
    public void showPopupWindow(Activity activity, PopupConfig popupConfig, boolean isNotAllowClose) {
        WebViewHelper webViewHelper = WebViewHelper.INSTANCE;
        String buildUrl = webViewHelper.getDirLoginUrl(popupConfig.getPopupLink());
        startPopupWebview(activity, webViewHelper.createWebviewIntent(activity, buildUrl, getConfigValue(), null), buildUrl, isNotAllowClose);
    }

    @Override
    public void showPopupWindowOnContext(Context context, PopupConfig popupConfig) {
        String buildUrl = WebViewHelper.INSTANCE.getDirLoginUrl(popupConfig.getPopupLink());
        // A null context falls back to the current activity.
        Context webViewCtx = context == null ? LAASGlobalApplicationProxy.getCurrentActivity() : context;
        // Every popup here uses the same fixed pool tag, "TAG_POPUP_WBVIEW".
        SDKWebView sdkWebView1 = WebViewPool.Companion.getInstance().obtain(webViewCtx, "TAG_POPUP_WBVIEW", true);
        SDKJSMethod sdkJSMethod = new GlobalJSMethod();
        sdkJSMethod.setWebView(sdkWebView1);
        // The bridge is attached before loadUrl so the loaded page can call it.
        sdkWebView1.addJavascriptInterface(sdkJSMethod, "sdkCtrl");
        sdkWebView1.loadUrl(buildUrl);
    }
}
