/*
 * Reports WebView activity for tracking. On creation it hands the tracking manager the brand base
 * URL. On each page start it lets the game-button manager try the URL and checks for a button
 * click. On page finish it reports the collected operations and refreshes the game-button list if
 * the last page start was handled.
 */
package com.valtelin.sdk.accountflow;

import com.valtelin.sdk.hosts.BrandUrlResolver;
import com.valtelin.sdk.core.monitor.WebOperationTrackManager;
import com.valtelin.sdk.core.webveiew.SDKWebView;
import com.valtelin.sdk.enrichment.EnrichmentManager;
import com.valtelin.sdk.gamebutton.GameButtonManager;
import com.valtelin.sdk.webcache.store.WebViewCallback;

/**
 * WebView 操作追踪回调
 */
public final class WebViewTracker implements WebViewCallback {
    /**
     * Each page start overwrites this flag, so only the latest start counts; the page finish that
     * acts on it resets it, which makes the refresh run at most once per handled start.
     */
    private boolean sdkLoaded;

    @Override
    public void onPageStarted(SDKWebView sdkWebView, String url) {
        sdkLoaded = GameButtonManager.INSTANCE.tryHandleUrl(sdkWebView.getContext(), url);
        EnrichmentManager.Companion.getInstance().checkAndReportButtonClick(url);
    }

    @Override
    public void onWebViewCreated(SDKWebView sdkWebView) {
        WebOperationTrackManager.getInstance().setSDKBaseUrl(BrandUrlResolver.getInstance().getBaseUrl());
    }

    @Override
    public void onPageFinished(SDKWebView sdkWebView) {
        WebOperationTrackManager.getInstance().reportOperations();
        if (sdkLoaded) {
            GameButtonManager.INSTANCE.refreshGameButtonList(sdkWebView.getContext(), GameButtonManager.FROM_DEFAULT);
            sdkLoaded = false;
        }
    }
}
