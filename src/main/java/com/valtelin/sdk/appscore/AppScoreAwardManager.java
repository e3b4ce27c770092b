/*
 * Opens the score-award web page for the current score item, which is state inherited from
 * PopupHandler. Both entry points build the URL the same way. They start from the item's award
 * URL, or an empty one if there is none, append event fields from buildScoreParams, then pass the
 * result through buildDirLoginUrl. showScoreDialog launches the page as a web view screen through
 * an intent. showItemDialog first stores the given item, then loads the page into a pooled web
 * view with a JS bridge.
 */
package com.valtelin.sdk.appscore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.core.score.AppScoreBeanItem;
import com.valtelin.sdk.core.webveiew.SDKWebView;
import com.valtelin.sdk.core.webveiew.WebViewPool;
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod;
import com.valtelin.sdk.global.webview.model.GlobalJSMethod;
import com.valtelin.sdk.globalwebparams.GlobalWebParamsWrapper;
import com.valtelin.sdk.globalwebparams.WebViewLauncher;
import com.valtelin.sdk.popup3.PopupHandler;
import com.valtelin.sdk.util.ResourceProvider;

/**
 * Singleton popup handler that opens the score-award page, either in a new web view screen or in a
 * pooled web view reserved under getTAG().
 */
public final class AppScoreAwardManager extends PopupHandler {

    public static final AppScoreAwardManager INSTANCE = new AppScoreAwardManager();

    private AppScoreAwardManager() {
    }

    /**
     * Copies five fields of the current item into a Bundle under keys from PopupHandler's getters;
     * with no current item every key is still written, with a null value.
     */
    private Bundle buildScoreParams() {
        Bundle extraParams = new Bundle();
        // INSTANCE is the only instance the private constructor allows, so this reads the same
        // current item as this object.
        AppScoreAwardManager instance = AppScoreAwardManager.INSTANCE;
        extraParams.putString(getKEY_EVENT_NAME(), instance.getCurrentItem() != null ? instance.getCurrentItem().getEventName() : null);
        extraParams.putString(getKEY_EVENT_VALUE(), instance.getCurrentItem() != null ? instance.getCurrentItem().getEventValue() : null);
        extraParams.putString(getKEY_TCA_ACTION_ID(), instance.getCurrentItem() != null ? instance.getCurrentItem().getTcaActionId() : null);
        extraParams.putString(getKEY_ACTION_CREATE_ID(), instance.getCurrentItem() != null ? instance.getCurrentItem().getActionCreateId() : null);
        extraParams.putString(getKEY_POPUP_TYPE(), instance.getCurrentItem() != null ? instance.getCurrentItem().getPopupType() : null);
        return extraParams;
    }

    private String getCurrentChannel() {
        return ResourceProvider.INSTANCE.getUIAdapter().getPopupWebContentViewClassName();
    }

    @Override
    public void showScoreDialog(Activity sourceAct) {
        AppScoreBeanItem item = getCurrentItem();
        String scoreAwardUrl;
        // A missing item or a missing award URL falls back to an empty base URL, so the parameters
        // are still appended.
        if (item == null || (scoreAwardUrl = item.getScoreAwardUrl()) == null) {
            scoreAwardUrl = "";
        }
        String rawUrl = GlobalWebParamsWrapper.INSTANCE.putParams2URL(
                scoreAwardUrl,
                buildScoreParams());
        String targetUrl = WebViewLauncher.instance.buildDirLoginUrl(rawUrl);
        startWebview(sourceAct, WebViewLauncher.instance.buildWebViewIntent(sourceAct, targetUrl, getCurrentChannel(), null), targetUrl);
    }

    @Override
    public void showItemDialog(final Context sourceCtx, AppScoreBeanItem item) {
        // Stored first because buildScoreParams reads the current item, not the argument.
        setCurrentItem(item);
        AppScoreBeanItem currentItem = getCurrentItem();
        String scoreAwardUrl;
        if (currentItem == null || (scoreAwardUrl = currentItem.getScoreAwardUrl()) == null) {
            scoreAwardUrl = "";
        }
        String rawUrl = GlobalWebParamsWrapper.INSTANCE.putParams2URL(
                scoreAwardUrl,
                buildScoreParams());
        String targetUrl = WebViewLauncher.instance.buildDirLoginUrl(rawUrl);


        WebViewPool.Companion companion = WebViewPool.Companion;
        SDKWebView webView = companion.getInstance().obtainWebView(sourceCtx, getTAG(), true);
        SDKJSMethod jsMethod = new GlobalJSMethod();
        jsMethod.setWebView(webView);
        // The bridge is attached before loadUrl so scripts on the loaded page can reach it under
        // the name sdkCtrl.
        webView.addJavascriptInterface(jsMethod, "sdkCtrl");

        webView.loadUrl(targetUrl);
        // Reserved under getTAG() only after loading, so the pool holds a view that already has
        // the page and bridge.
        companion.getInstance().reserveTaggedWebView(getTAG(), webView);
    }
}
