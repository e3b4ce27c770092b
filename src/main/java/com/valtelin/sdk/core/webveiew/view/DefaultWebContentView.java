/*
 * Inflates the web layout, takes an SDKWebView from WebViewPool, wires it to the progress bar and
 * scroll callbacks, registers the JS bridge and places it in the fl_content frame. Unless the
 * options hide the toolbar, it then creates an extend view by reflection from the bundle's class
 * path and stacks it above the WebView. A back press first lets the WebView close a dialog, then
 * goes back in history, then may finish the activity.
 */
package com.valtelin.sdk.core.webveiew.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.model.DataBundle;
import com.valtelin.sdk.core.webveiew.WebViewPool;
import com.valtelin.sdk.core.webveiew.SDKWebView;
import com.valtelin.sdk.helper.ReflectUtils;
import com.valtelin.sdk.helper.DisplayCutoutHelper;

public class DefaultWebContentView extends IContentView {

    protected FrameLayout contentView;
    protected ProgressBar progressBar;

    public DefaultWebContentView(Activity activity, DataBundle dataBundle) {
        super(activity, dataBundle);
        // initView must run first because createSDKWebView uses progressBar and contentView. The
        // extend view comes last because its constructor receives the created sdkWebView.
        initView();
        createSDKWebView();
        if (!options.isHideToolbar()) {
            initExtendView();
        }
    }

    private void initView() {
        inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "r1_plat_core_view_webview_activity"), this);
        contentView = findViewById(ResourceUtils.getResourceId(getContext(), "fl_content"));
        progressBar = findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));
    }

    @Override
    public void addChild(View view) {
        if (view != null && contentView != null) {
            contentView.addView(view);
        }
    }

    @Override
    public void createSDKWebView() {
        // Without a bundle, the pool is asked for an untagged, uncached WebView.
        String webViewTag = dataBundle == null ? "" : dataBundle.getStringData("WEBVIEW_TAG");
        boolean useWebviewCache = dataBundle == null ? false : dataBundle.getBoolData("USE_WEBVIEW_CACHE");
        sdkWebView = WebViewPool.getInstance().obtainWebView(mActivity, webViewTag, useWebviewCache);
        sdkWebView.setProgressBar(progressBar);
        sdkWebView.setWebviewScroolCallback(this);
        // Transparent pages clear the background of the WebView, its container and this view;
        // opaque pages get display-cutout padding instead.
        if (options.isTransparent()) {
            sdkWebView.setBackgroundColor(Color.TRANSPARENT);
            findViewById(ResourceUtils.getResourceId(getContext(), "webview_container")).setBackgroundColor(Color.TRANSPARENT);
            this.setBackgroundColor(Color.TRANSPARENT);
        } else {
            DisplayCutoutHelper.applyCutoutPadding(mActivity, this);
        }

        // Runs only after sdkWebView is assigned, since initJSData returns early when it is null.
        initJSData();
        if (contentView != null) {
            contentView.addView(sdkWebView);
        }
    }

    /**
     * Create a webview extended view
     */
    protected void initExtendView() {
        if (dataBundle != null) {
            String extendViewClassPath = dataBundle.getStringData("EXTEND_VIEW_PATH");
            createExtendView(extendViewClassPath);
            if (sdkWebView != null && extendView != null) {
                //Associate the extended view with the webview
                sdkWebView.setExtendView(extendView);
            }
        }
    }

    /**
     * Create a webview extended view
     */
    protected void createExtendView(String extendViewClassPath) {
        if (StringUtils.isNotEmpty(extendViewClassPath)) {
            // The class is built with an (Activity, SDKWebView) constructor; a null result leaves
            // extendView unset and adds nothing.
            Object object = ReflectUtils.createInstance(extendViewClassPath, new Class[]{Activity.class, SDKWebView.class}, new Object[]{getActivity(), sdkWebView});
            if (object != null) {
                extendView = (IExtendView) object;
                if (contentView != null) {
                    // It is added after the WebView, so it draws on top of it within the
                    // FrameLayout.
                    contentView.addView((View) extendView);
                }
            }
        }
    }


    /**
     * Press the return key on the touch screen
     */
    @Override
    public void onBackPressed() {
        // If the WebView reports it can hide a dialog, the press ends there; otherwise it goes
        // back in history, or finishes a valid activity when options allow it.
        sdkWebView.canHideDialog(canHide -> {
            if (canHide) {
                return;
            }
            if (sdkWebView != null && sdkWebView.canGoBack()) {
                sdkWebView.goBack();
            } else {
                if (CommonUtils.isValidActivity(getActivity()) && options.isBackToFinish()) {
                    getActivity().finish();
                }
            }
        });
    }
}
