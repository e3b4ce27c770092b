/*
 * The four constructors only forward the context and the chosen progress indicators (a bar, a
 * dialog, both or neither) to SDKWebView. The one override makes sure a WebViewTracker is the
 * presenter before the base onCreate setup runs.
 */
package com.valtelin.sdk.global.webview.view;

import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.widget.ProgressBar;

import com.valtelin.sdk.accountflow.WebViewTracker;
import com.valtelin.sdk.core.webveiew.SDKWebView;

/**
 * The global SDK's web view: an SDKWebView whose life is reported to WebViewTracker (page
 * operations, game buttons, enrichment clicks).
 */
public class GlobalSDKWebView extends SDKWebView {

    public GlobalSDKWebView(MutableContextWrapper context) {
        super(context);
    }

    public GlobalSDKWebView(MutableContextWrapper context, ProgressBar progressBar) {
        super(context, progressBar);
    }

    public GlobalSDKWebView(MutableContextWrapper context, Dialog progressDialog) {
        super(context, progressDialog);
    }

    public GlobalSDKWebView(MutableContextWrapper context, ProgressBar progressBar, Dialog progressDialog) {
        super(context, progressBar, progressDialog);
    }

    /** Runs from the SDKWebView constructor, so the tracker is in place before it is told. */
    @Override
    protected void onCreate() {
        // A presenter that is already assigned is kept, and a new tracker is created only when
        // none is set. super.onCreate() comes after this check, so it always sees a non-null
        // presenter.
        if (mPresenter == null) {
            mPresenter = new WebViewTracker();
        }
        super.onCreate();
    }
}
