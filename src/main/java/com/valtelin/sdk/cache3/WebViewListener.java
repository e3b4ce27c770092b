/*
 * Declares callbacks for an SDKWebView page starting, finishing with its html, or failing.
 */
package com.valtelin.sdk.cache3;

import com.valtelin.sdk.core.webveiew.SDKWebView;

public interface WebViewListener {

    void onPageStarted(SDKWebView view);

    void onPageFinished(SDKWebView view, String html);

    void onPageError(SDKWebView view);

}
