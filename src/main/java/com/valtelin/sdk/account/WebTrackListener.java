/*
 * Connects SDK WebView lifecycle events to tracking. Init points the operation tracker at the
 * primary domain. Each page start records whether the game-button manager handled the URL and
 * reports a possible button click. Each page finish reports collected operations and runs
 * game-button finish handling when the start flagged it.
 */
package com.valtelin.sdk.account;

import com.valtelin.sdk.cache3.WebViewListener;
import com.valtelin.sdk.core.monitor.WebOperationTrackManager;
import com.valtelin.sdk.core.webveiew.SDKWebView;
import com.valtelin.sdk.domain.HostDRManager;
import com.valtelin.sdk.gamebutton.GameButtonManager2;
import com.valtelin.sdk.oo0O.EnrichmentManager;

public final class WebTrackListener implements WebViewListener {

    /**
     * Carries the result of onPageStarted to the next onPageFinished and is reset there, so one
     * flagged start triggers at most one finish handling.
     */
    private boolean isTracking;

    @Override
    public void onPageStarted(SDKWebView webView, String url) {
        isTracking = GameButtonManager2.INSTANCE.handleGameButtonUrl(webView.getContext(), url);
        EnrichmentManager.Companion.getInstance().checkAndReportButtonClick(url);
    }

    @Override
    public void onWebViewInit(SDKWebView webView) {
        WebOperationTrackManager.getInstance().setSDKBaseUrl(
            HostDRManager.getInstance().getPrimaryDomain()
        );
    }

    @Override
    public void onPageFinished(SDKWebView webView) {
        WebOperationTrackManager.getInstance().reportOperations();
        if (isTracking) {
            GameButtonManager2.handlePageFinished(
                    GameButtonManager2.INSTANCE, webView.getContext(), 0, 2, null
            );
            isTracking = false;
        }
    }
}
