/*
 * Popup web container for the game-button popup, reporting page status to GameButtonPopupManager.
 * When a page fails to load, a retry view replaces the web view and a tracking event is sent.
 * Retry taps reload the page, and too many taps show a dialog that finishes the activity. A later
 * successful load removes the retry view and shows the web view again.
 */
package com.valtelin.sdk.global.popup;

import android.app.Activity;
import android.view.View;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.model.DataBundle;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.monitor.utils.TrackEventUtil;
import com.valtelin.sdk.core.popup.view.PopupWebContentView;
import com.valtelin.sdk.core.view.SDKProgressDialog;
import com.valtelin.sdk.core.webveiew.SDKWebViewClient;
import com.valtelin.sdk.global.dialog.CommonDialog;
import com.valtelin.sdk.global.dialog.DialogParams;
import com.valtelin.sdk.global.webview.GlobalWebViewClient;
import com.valtelin.sdk.floatpopup.GameButtonPopupManager;
import com.valtelin.sdk.popup.PopupListener;

import java.util.Map;

public final class GlobalPopupWebContentViewV2 extends PopupWebContentView {
    private final String TAG = "GPopupWebContentViewV2";
    private final String ERROR_RETRY_TAG = "errorRetryView";

    //最多重试多少次
    private final int MAX_RETRY_NUM = 3;

    //当前重试次数
    private int retryNum;

    //错误重试view
    private View errorRetryView;

    public GlobalPopupWebContentViewV2(Activity context, DataBundle options) {
        super(context, options);
    }

    @Override
    public SDKWebViewClient getPlatWebViewClient() {
        return options.isShowProgressDialog() ?
                new GlobalWebViewClient(mActivity, new SDKProgressDialog(mActivity)) :
                new GlobalWebViewClient(getActivity());
    }

    @Override
    public PopupListener getOnPopupPageStatusListener() {
        return GameButtonPopupManager.INSTANCE;
    }

    /**
     * 初始化sdk报错view
     */
    private void createSDKErrorView() {
        // The view is inflated once and reused on later failures; its tag lets load callbacks find
        // it inside the content container.
        if (errorRetryView==null) {
            errorRetryView = View.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_webview_error_layout"), null);
            if (errorRetryView!=null) {
                errorRetryView.setTag(ERROR_RETRY_TAG);
            }
            if (errorRetryView!=null) {
                View view = errorRetryView.findViewById(ResourceUtils.getResourceId(getContext(), "iv_retry"));
                if (view!=null) {
                    view.setOnClickListener((v) -> {
                        // The counter only rises and is not reset by a successful load; with
                        // MAX_RETRY_NUM 3, taps one to three just reload, while the fourth tap
                        // reloads and also opens the retry-later dialog.
                        retryNum++;

                        if (sdkWebView!=null) {
                            sdkWebView.reload();
                        }

                        if (retryNum > MAX_RETRY_NUM) {
                            showRetryLaterDialog();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onPageLoadFail(String url, String description, int errorCode) {
        super.onPageLoadFail(url, description, errorCode);

        View view;
        // The view is looked up by tag in the content container; when the container is null the
        // lookup counts as not found, and createSDKErrorView does nothing once the view is already
        // inflated.
        if (((view = getFlContentView())==null? null:view.findViewWithTag(ERROR_RETRY_TAG)) == null) {
            createSDKErrorView();
        }

        addChild(errorRetryView);

        if (sdkWebView!=null) {
            // The web view is hidden so the retry view is what the user sees.
            sdkWebView.setVisibility(View.GONE);
        }

        // The failure is reported on every failed load, including failures that follow a retry
        // tap.
        reportWebRetry(url, description, errorCode);
    }

    @Override
    public void onPageLoadSuc(String url) {
        super.onPageLoadSuc(url);

        View view;
        // The tag check means removeChild is only called when the retry view is really in the
        // container.
        if (((view = getFlContentView())==null? null:view.findViewWithTag(ERROR_RETRY_TAG))!=null) {
            removeChild(errorRetryView);
        }

        if (sdkWebView!=null) {
            sdkWebView.setVisibility(View.VISIBLE);
        }
    }

    private void reportWebRetry(String url, String message, int errorCode) {
        // Reported under category "custom_sdk_ui" and event "webview_retry", with the failed URL,
        // error description and error code.
        Map<String, Object> params  = TrackEventUtil.getSuitableMap();
        params.put("url", url);
        params.put("msg", message);
        params.put("errorCode", errorCode);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "webview_retry", params);
    }

    /**
     * 显示稍后重试
     */
    private void showRetryLaterDialog() {
        // The dialog has no close button and only a confirm button, so confirming is the way to
        // dismiss it.
        CommonDialog dialog = new CommonDialog(mActivity, ResourceUtils.getStyleId(mActivity, "g1_common_dialog_style"));
        dialog.setShowCloseBtn(false).
                setMessageContent(ResourceUtils.getString(mActivity, "g1_sdk_webview_retry_later_tip")).
                setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM).
                setConfirmListener(new DialogParams.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // 用户点击确认按钮后，移除之前添加的错误页面view并关闭页面
                        retryNum = 0;
                        removeChild(findChild(ERROR_RETRY_TAG));
                        getActivity().finish();
                        dialog.dismiss();
                    }
                }).show();
    }
}
