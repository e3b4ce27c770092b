/*
 * Base for popup managers that show a TCA popup from a TriggerPopupInfo, either in a separate
 * web-view activity or in a pooled SDKWebView. Both paths build the URL from the config's popup
 * link through getDirLoginUrl. Subclasses can change the activity's content view class through
 * getWebContentViewClassName.
 */
package com.valtelin.sdk.gamebtnpopup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valtelin.sdk.agreement.WebViewHelper;
import com.valtelin.sdk.core.popup.PopupConfig;
import com.valtelin.sdk.core.popup.TriggerPopupInfo;
import com.valtelin.sdk.core.webveiew.SDKWebView;
import com.valtelin.sdk.core.webveiew.WebViewPool;
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod;
import com.valtelin.sdk.global.popup.GlobalSDKPopupJSMethod;
import com.valtelin.sdk.popup.PopupManager2;

/**
 * 所有弹窗的中心逻辑类
 * <p>
 * 通过 getLogTag() 方法获取日志TAG，方便区分不同子类。
 * 子类根据业务需求修改 showPopupInActivity 方法选择性弹窗、指定弹窗
 * </p>
 *
 * @see GlobalPopupMgrV2
 *
 */
public abstract class PopupWebViewBase extends PopupManager2 {

    /**
     * 默认新开单独的 activity 来显示弹窗
     * @param triggerPopupInfo 触发的弹窗信息
     */
    @Override
    public void showPopupInActivity(Activity activity, TriggerPopupInfo triggerPopupInfo) {
        WebViewHelper webViewHelper = WebViewHelper.INSTANCE;
        PopupConfig config = triggerPopupInfo.getConfig();
        // When the trigger has no config, getDirLoginUrl receives null.
        String buildUrl = webViewHelper.getDirLoginUrl(config != null ? config.getPopupLink() : null);
        // The content view class name comes from the overridable hook below, so subclasses can
        // swap the view without rewriting this method.
        Intent intent = webViewHelper.createWebviewIntent(activity, buildUrl, getWebContentViewClassName(), null);
        startPopupActivity(activity, triggerPopupInfo, intent, buildUrl);
    }

    /**
     * 创建 popup 的 web view
     * <p>
     *     1. 构建弹窗的链接
     *     2. 创建 webView
     *     3. 创建 JS method，并设置到 webView 中
     *     4. loadUrl
     * </p>
     * @param triggerPopupInfo 触发的弹窗信息
     */
    @Override
    public SDKWebView createPopupWebView(Context context, TriggerPopupInfo triggerPopupInfo) {
        WebViewHelper webViewHelper = WebViewHelper.INSTANCE;
        PopupConfig config = triggerPopupInfo.getConfig();
        String buildUrl = webViewHelper.getDirLoginUrl(config != null ? config.getPopupLink() : null);
        // A null context falls back to getActiveActivity().
        Context webViewCtx = context == null ? getActiveActivity() : context;
        // 通过 buildWebViewTag 区分不同的 popup
        SDKWebView sdkWebView1 = WebViewPool.Companion.getInstance().obtain(webViewCtx, buildWebViewTag(triggerPopupInfo.getTcaActionId()), true);
        // The bridge gets the trigger info and this manager, so calls from the page are tied to
        // this popup.
        SDKJSMethod sdkJSMethod = new GlobalSDKPopupJSMethod(triggerPopupInfo, this);
        sdkJSMethod.setWebView(sdkWebView1);
        sdkWebView1.addJavascriptInterface(sdkJSMethod, "sdkCtrl");
        // loadUrl runs only after the bridge is set on the view and attached as "sdkCtrl".
        sdkWebView1.loadUrl(buildUrl);
        return sdkWebView1;
    }

    protected String getWebContentViewClassName() {
        // Override to show popup pages in a different content view class.
        return "com.valtelin.sdk.global.popup.GlobalPopupWebContentView";
    }

}
