/*
 * Closes an activity, or steps back inside its WebView. finishOrGoBack goes back when the WebView
 * has history and otherwise calls finishActivity, which ignores a null activity or one already
 * finishing. The constructor fetches the default purchase business from the factory and stores it
 * for subclasses.
 */
package com.valtelin.sdk.activity;

import android.app.Activity;
import android.webkit.WebView;

import com.valtelin.sdk.purchase3.BasePurchaseBusiness;
import com.valtelin.sdk.purchase2.PurchaseBusinessFactory;

public class ActivityFinisher {

    protected final BasePurchaseBusiness purchaseBusiness;

    public ActivityFinisher() {
        purchaseBusiness = PurchaseBusinessFactory.getDefaultBusiness();
    }

    public void finishActivity(Activity activity) {
        // Skipping an activity that is already finishing keeps finish from being requested twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public interface FinishListener {
        void onFinished(String result, String message);
    }



    public void finishOrGoBack(Activity activity, WebView webView) {
        if (webView == null) {
            finishActivity(activity);
            return;
        }

        // 如果webView在第一级页面，直接关闭activity，否则导航到上一级页面
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishActivity(activity);
        }
    }
}
