/*
 * Abstract host view that forwards activity lifecycle calls to an optional
 * ActivityLifecycleListener created by reflection and to the SDKWebView that subclasses create in
 * createSDKWebView. The constructor reads WebviewOptions from the DataBundle. onCreate loads the
 * bundle's "URL", and an empty URL tears the view down and finishes the activity. onDestroy
 * returns the WebView to WebViewPool unless releaseWebViewOwnership has already handed it out, and
 * scroll callbacks show or hide the extend view.
 */
package com.valtelin.sdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.util.ReflectUtil;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.DataBundle;
import com.valtelin.sdk.core.view.IView;
import com.valtelin.sdk.core.webveiew.WebViewPool;
import com.valtelin.sdk.core.webveiew.SDKWebView;
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod;
import com.valtelin.sdk.core.webveiew.model.WebviewOptions;
import com.valtelin.sdk.activity.ActivityLifecycleListener;
import com.valtelin.sdk.helper.ReflectUtils;

/**
 * The container hosts the WebView and extendView
 */
public abstract class IContentView extends IView implements SDKWebView.ScrollCallback {

    public static final String TAG = "IContentView";

    protected SDKWebView sdkWebView;
    protected IExtendView extendView;
    protected SDKJSMethod sdkJSMethod;
    protected WebviewOptions options;
    protected ActivityLifecycleListener activityPresenter;
    protected DataBundle dataBundle;

    public IContentView(Activity activity, DataBundle dataBundle) {
        super(activity);
        this.dataBundle = dataBundle;
        // Must run after dataBundle is assigned, because it reads the presenter class path from
        // it.
        createActivityPresenter();
        // The bundle must be non-null here, as it is dereferenced directly; missing options fall
        // back to a default WebviewOptions.
        options = (WebviewOptions) dataBundle.getParcelableData("WEBVIEW_OPTIONS");
        if (options == null) {
            options = new WebviewOptions();
        }
    }

    /**
     * create the custom activityPresenter implement ActivityPresenter
     */
    protected void createActivityPresenter() {
        if (dataBundle == null) {
            return;
        }
        String activityPresenterClassPath = dataBundle.getStringData("ACTIVITY_PRESENTER_CLASS_PATH");
        if (StringUtils.isNotEmpty(activityPresenterClassPath)) {
            // A null result leaves activityPresenter null, and every lifecycle forward checks for
            // that.
            Object object = ReflectUtil.createObject(activityPresenterClassPath);
            if (object != null) {
                activityPresenter = (ActivityLifecycleListener) object;
            }
        }
    }

    public ActivityLifecycleListener getActivityPresenter() {
        return activityPresenter;
    }

    /**
     * Get the extended view, may be null
     *
     * @return extendView
     */
    public IExtendView getExtendView() {
        return extendView;
    }

    public SDKJSMethod getSdkJSMethod() {
        return sdkJSMethod;
    }


    public abstract void addChild(View view);

    /**
     * Create WebView
     */
    public abstract void createSDKWebView();

    /**
     * Get SDKWebView
     *
     * @return SDKWebView
     */
    public SDKWebView getSdkWebView() {
        return sdkWebView;
    }

    /**
     * Hands the WebView out of this view for reuse and clears the reference, so this view's
     * destroy no longer touches it.
     */
    public SDKWebView releaseWebViewOwnership() {
        // After this call, loadUrl, onPause, onResume, onActivityResult and onDestroy all skip the
        // WebView, so releasing it becomes the caller's job.
        SDKWebView webView = sdkWebView;
        sdkWebView = null;
        return webView;
    }

    public WebviewOptions getWebviewOptions() {
        return options;
    }

    /**
     * initialize JS data
     */
    protected void initJSData() {
        if (sdkWebView == null || dataBundle == null) {
            return;
        }
        String methodClassPath = dataBundle.getStringData("JS_METHOD_CLASS_PATH");
        String injectObjectName = dataBundle.getStringData("INJECT_OBJECT_NAME");

        // A pooled WebView may already carry an interface under this name, so it is reused as
        // sdkJSMethod rather than registered twice. If that object is not an SDKJSMethod,
        // sdkJSMethod stays null.
        if (sdkWebView.existJavascriptInterface(injectObjectName)) {
            Object object = sdkWebView.getJavascriptInterface(injectObjectName);
            if (object instanceof SDKJSMethod) {
                sdkJSMethod = (SDKJSMethod) object;
            }
            return;
        }
        // Either value being non-empty triggers creation; the object gets its WebView before it is
        // exposed to page scripts under injectObjectName.
        if (StringUtils.isNotEmpty(methodClassPath) || StringUtils.isNotEmpty(injectObjectName)) {
            Object object = ReflectUtils.createInstance(methodClassPath);
            if (object != null) {
                sdkJSMethod = (SDKJSMethod) object;
                sdkJSMethod.setWebView(sdkWebView);
                sdkWebView.addJavascriptInterface(sdkJSMethod, injectObjectName);
            }
        }
    }

    /**
     * load URL
     */
    public void loadUrl(String url) {
        LogHelper.i(TAG, "loadUrl url = " + url);
        // An empty URL means there is nothing to show, so the view is destroyed (its WebView goes
        // back to the pool) and the activity is finished.
        if (StringUtils.isEmpty(url)) {
            onDestroy(getActivity());
            getActivity().finish();
            return;
        }
        if (sdkWebView != null) {
            sdkWebView.load(url);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The presenter receives the result before the WebView does.
        if (activityPresenter != null) {
            activityPresenter.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (sdkWebView != null) {
            sdkWebView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike DefaultWebContentView, this base version does not ask the WebView about open
        // dialogs first; finishing also requires options.isBackToFinish().
        if (sdkWebView != null && sdkWebView.canGoBack()) {
            sdkWebView.goBack();
        } else {
            if (CommonUtils.isValidActivity(getActivity()) && options.isBackToFinish()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onCreate(activity);
        }

        //Load page connection
        if (dataBundle != null) {
            // The page is loaded only after the presenter's onCreate has run.
            loadUrl(dataBundle.getStringData("URL"));
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onDestroy(activity);
        }
        if (sdkWebView != null) {
            WebViewPool.getInstance().release(sdkWebView);
            // Clearing the field after release stops a second onDestroy from releasing the same
            // WebView again.
            sdkWebView = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DataBundle bundle = new DataBundle();
        // The extras are wrapped in a new DataBundle only to read "URL"; the view's own dataBundle
        // is not updated.
        Bundle newData = intent.getExtras();
        bundle.putBundle(newData);
        // An empty URL here keeps the current page, unlike loadUrl, which would finish the
        // activity.
        if (StringUtils.isNotEmpty(bundle.getStringData("URL"))) {
            loadUrl(bundle.getStringData("URL"));
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onPause(activity);
        }
        if (sdkWebView != null) {
            sdkWebView.onPause();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onResume(activity);
        }
        if (sdkWebView != null) {
            sdkWebView.onResume();
        }
    }

    @Override
    public void onScrollDown() {
        // Scrolling down shows the extend view and scrolling up hides it; both do nothing when
        // there is no extend view.
        if (extendView != null) {
            extendView.show();
        }
    }

    @Override
    public void onScrollUp() {
        if (extendView != null) {
            extendView.hide();
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onStop(activity);
        }
    }
}
