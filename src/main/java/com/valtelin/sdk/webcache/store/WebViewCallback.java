/*
 * Defines default no-op hooks, so an implementer overrides only the events it needs and callers
 * may invoke every hook without checking.
 */
package com.valtelin.sdk.webcache.store;

import com.valtelin.sdk.core.webveiew.SDKWebView;

/**
 * Hears an SDKWebView's life: created, each URL it loads, each page start and finish, and reset
 * before it goes back to the pool. Every method is optional.
 */
public interface WebViewCallback {

    default void onWebViewCreated(SDKWebView sdkWebView) {
    }

    default void onLoadUrl(SDKWebView sdkWebView, String url) {
    }

    default void onPageStarted(SDKWebView sdkWebView, String url) {
    }

    /**
     * Unlike the other hooks, this one passes no URL, so a listener that needs it must keep the
     * one from onPageStarted.
     */
    default void onPageFinished(SDKWebView sdkWebView) {
    }

    default void onWebViewReset(SDKWebView sdkWebView) {
    }
}
