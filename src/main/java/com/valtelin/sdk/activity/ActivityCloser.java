/*
 * Closes a screen, or steps back inside a WebView's history first: goBackOrFinish goes back a page
 * when the WebView has history and otherwise finishes the activity through finishActivity. The
 * business field is fetched once, when each instance is created.
 */
package com.valtelin.sdk.activity;

import android.app.Activity;
import android.webkit.WebView;

import com.valtelin.sdk.purchase3.BasePurchaseBusiness;
import com.valtelin.sdk.purchase3.BillingConfigFetcher;

public class ActivityCloser {
    protected final BasePurchaseBusiness business = BillingConfigFetcher.getBusiness();

    public interface FinishListener {
        void onFinished(String event, String message);
    }

    public void finishActivity(Activity activity) {
        // Skipping null or already finishing activities makes a repeated close request do nothing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void goBackOrFinish(Activity activity, WebView origWebview) {
        if (origWebview == null) {
            finishActivity(activity);
        } else if (origWebview.canGoBack()) {
            origWebview.goBack();
        } else {
            finishActivity(activity);
        }
    }
}
