/*
 * Popup web container that routes page status to PopupManagerV2. It picks a web client with or
 * without a progress dialog from the options. It handles the back key in a fixed order of page,
 * history, then close. Closing goes through PopupManagerV2 with the popup's action and event data
 * while the activity is valid, and through the base class otherwise.
 */
package com.valtelin.sdk.global.popup;

import android.app.Activity;

import com.valtelin.sdk.helper.ActivityHelper;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.DataBundle;
import com.valtelin.sdk.core.popup.view.PopupWebContentView;
import com.valtelin.sdk.core.view.SDKProgressDialog;
import com.valtelin.sdk.core.webveiew.SDKWebView;
import com.valtelin.sdk.core.webveiew.SDKWebViewClient;
import com.valtelin.sdk.global.webview.GlobalWebViewClient;
import com.valtelin.sdk.floatpopup.PopupManagerV2;
import com.valtelin.sdk.popup.PopupListener;

public class GlobalPopupWebContentView extends PopupWebContentView {
    private final String TAG = "GPopupWebContentView";

    public GlobalPopupWebContentView(Activity activity, DataBundle options) {
        super(activity, options);
    }

    @Override
    public SDKWebViewClient getPlatWebViewClient() {
        // The options decide whether page loads show an SDKProgressDialog tied to this activity.
        return options.isShowProgressDialog() ?
                new GlobalWebViewClient(getActivity(), new SDKProgressDialog(getActivity())) :
                new GlobalWebViewClient(getActivity());
    }

    @Override
    public PopupListener getOnPopupPageStatusListener() {
        return PopupManagerV2.INSTANCE;
    }

    @Override
    public void onBackPressed() {
        LogHelper.i(TAG, "onBackPressed");
        sdkWebView.canHideDialog(it -> {
            // A true result means the page took the back key itself, so nothing else happens.
            if ((boolean) it) {
                return;
            }
            //当前网页不消耗返回键的时候
            SDKWebView webView = sdkWebView;
            // Web history is used first; the popup closes only when there is no history, the
            // activity is valid and options allow back-to-finish; otherwise the key is ignored.
            if (webView != null && webView.canGoBack()) {
                sdkWebView.goBack();
            } else if (ActivityHelper.isActivityValid(getActivity()) && options.isBackToFinish()) {
                closePopup();
            }
        });
    }

    @Override
    public void closePopup() {
        if (ActivityHelper.isActivityValid(getActivity())) {
            // The close-callback flag is set before the manager is asked to close the window, so
            // it is already set while that close runs.
            setCallbackClose(true);
            PopupManagerV2.INSTANCE.closePopupWindow(getActivity(), getTcaActionId(), getEventName(), getEventValue(), sdkWebView);
        } else {
            LogHelper.w(TAG, "closePopup: activity invalid, fallback to super");
            super.closePopup();
        }
    }

}
