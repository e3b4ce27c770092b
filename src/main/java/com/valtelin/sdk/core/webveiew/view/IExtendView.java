/*
 * Abstract base for views tied to an SDKWebView: it keeps the web view passed at construction and
 * a never-show flag that callers read and write, while show and hide do nothing unless a subclass
 * overrides them.
 */
package com.valtelin.sdk.core.webveiew.view;

import android.app.Activity;

import com.valtelin.sdk.core.view.IView;
import com.valtelin.sdk.core.webveiew.SDKWebView;

public abstract class IExtendView extends IView {

    protected SDKWebView mSDKWebview;

    protected boolean isNeverShow = false;

    public IExtendView(Activity mContext, SDKWebView sdkWebview) {
        super(mContext);
        mSDKWebview = sdkWebview;
    }

    public boolean isNeverShow(){
        return isNeverShow;
    }

    public void setNeverShow(boolean isNeverShow){
        this.isNeverShow = isNeverShow;
    }

    public void show() {
    }

    public void hide() {
    }
}
