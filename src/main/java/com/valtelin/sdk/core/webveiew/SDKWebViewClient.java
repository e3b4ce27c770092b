/*
 * Drives an SDKWebView through each page load. onPageStarted records the URL, shows the optional
 * progress dialog and the dot loader, and notifies the listener. Errors on the main frame, or on
 * URLs that begin with the recorded URL, mark the load as failed. onPageFinished hides the loaders
 * and reports success only if no such failure occurred. doUpdateVisitedHistory clears history left
 * over from preloading once the view has been reused, and requests pass through a cache
 * interceptor unless the preload setting is "0". reset and onDestroy return the shared state to
 * its starting values.
 */
package com.valtelin.sdk.core.webveiew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.view.SDKProgressDialog;
import com.valtelin.sdk.core.webveiew.manager.WebViewCacheInterceptorInst;

public class SDKWebViewClient extends WebViewClient {
    public static final String TAG = "SDKWebViewClient";

    /**
     * URLs with this prefix are parsed as Android intents in both shouldOverrideUrlLoading
     * overloads instead of being loaded in the view.
     */
    public static final String INTENT_SCHEME = "intent://";
    protected SDKWebView mSDKWebView;
    protected Context mContext;
    protected Dialog mProgressDialog;
    protected PageLoadResultListener mOnPageLoadResultListener;

    /**
     * Set by a main-frame error and cleared by onPageStarted, so it suppresses onPageLoadSuc only
     * for the load that failed.
     */
    private boolean isLoadFailed = false;
    /**
     * URL of the latest onPageStarted, used as a prefix both to match history updates after reuse
     * and to treat subresource errors as page errors; it is empty before the first start and after
     * reset.
     */
    private String loadUrl = "";
    /**
     * Latch that limits history clearing to once between resets.
     */
    private boolean isClearPreHistory = false;

    public SDKWebViewClient(Context context) {
        this(context, null);
    }

    /**
     * 清除预加载时在WebView中产生的历史记录。
     * <p>
     * 判断方法：
     * 1、url是否以原始loadUrl开头（loadUrl为空时也视为满足）。
     * 2、SDKWebView#isReused()为true，表示已经执行过了reuse操作。
     * <p>
     * 以上两者都满足，则清除当前SDKWebView的历史记录，且之后不再进行判断。
     */
    private void clearPreHistoryIfNeed(String url) {
        // Once the latch is set or the view is detached, no further checks or logging happen.
        if (isClearPreHistory || mSDKWebView == null) {
            return;
        }
        // With an empty loadUrl every URL matches, so a history update that arrives before any
        // onPageStarted still qualifies if the view has been reused.
        boolean urlEquals = TextUtils.isEmpty(loadUrl) || url.startsWith(loadUrl);
        boolean isReused = mSDKWebView.isReused();
        LogHelper.i(TAG, hashCode() + ":clearPreHistoryIfNeed loadUrl:" + loadUrl);
        LogHelper.i(TAG, hashCode() + ":clearPreHistoryIfNeed currUrl:" + url);
        LogHelper.i(TAG, hashCode() + ":clearPreHistoryIfNeed urlEquals:" + urlEquals + " isReused:" + isReused);
        if (urlEquals && isReused) {
            mSDKWebView.clearHistory();
            isClearPreHistory = true;
            LogHelper.i(TAG, hashCode() + ":clearPreHistoryIfNeed confirm clearHistory!!!");
        }
    }

    /**
     * Both callers check mProgressDialog for null first; an SDKProgressDialog exposes its activity
     * directly, so the validity check looks at that activity rather than at the dialog's own
     * context.
     */
    private Context getDialogContext() {
        if (mProgressDialog instanceof SDKProgressDialog) {
            return ((SDKProgressDialog) mProgressDialog).getActivity();
        } else {
            return mProgressDialog.getContext();
        }
    }

    private void startThirdApp(String url) {
        try {
            // A malformed intent URL throws here, and the catch swallows it, so the link is simply
            // not opened.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector and adding BROWSABLE means any explicit target
            // named in the URL is dropped, and only activities that accept browsable links can
            // match.
            intent.setComponent(null);
            intent.setSelector(null);
            if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {
                //若无法启动该应用，则根据intent的包名跳转应用市场
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()));
            }
            // Any exception while starting either the resolved intent or the market fallback is
            // only printed.
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissDialog() {
        if (mProgressDialog == null) {
            return;
        }
        // The dialog is dismissed only while its activity is still valid, so no window operation
        // runs against a finishing activity; showProgressDialog uses the same guard.
        if (CommonUtils.isValidActivityContext(getDialogContext())) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Unwraps exactly one MutableContextWrapper level; any other context, or a wrapper whose base
     * is not an Activity, yields null.
     */
    protected Activity getActivity() {
        Context context = mContext;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    public PageLoadResultListener getOnPageLoadResultListener() {
        return mOnPageLoadResultListener;
    }

    /**
     * reset runs first so the listener is dropped; with the fields nulled, the dialog helpers and
     * clearPreHistoryIfNeed return early on later callbacks.
     */
    public void onDestroy() {
        reset();
        mContext = null;
        mSDKWebView = null;
        mProgressDialog = null;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // History is cleared before the base class records the new entry.
        clearPreHistoryIfNeed(url);
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogHelper.i(TAG, hashCode() + ":SDKWebViewClient isClearPreHistory：" + isClearPreHistory + " onPageFinished: " + url);
        dismissDialog();
        if (view instanceof SDKWebView) {
            ((SDKWebView) view).setDotLoadingVisible(false);
            ((SDKWebView) view).notifyPageFinished();
        }
        // The failure flag ensures that a load which reported onPageLoadFail does not also report
        // onPageLoadSuc.
        if (mOnPageLoadResultListener != null && !isLoadFailed) {
            mOnPageLoadResultListener.onPageLoadSuc(url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogHelper.i(TAG, hashCode() + ":SDKWebViewClient onPageStarted: " + url);
        showProgressDialog();
        if (view instanceof SDKWebView) {
            ((SDKWebView) view).setDotLoadingVisible(true);
            ((SDKWebView) view).notifyPageStarted(url);
        }
        // Each new start clears the failure flag and replaces loadUrl, so an error from an earlier
        // page no longer blocks success or skews the prefix match.
        isLoadFailed = false;
        loadUrl = url;
        if (mOnPageLoadResultListener != null) {
            mOnPageLoadResultListener.onPageLoadStart(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This overload only logs and tracks the error; it neither sets isLoadFailed nor notifies
        // the listener.
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError url: " + failingUrl + " errorCode:" + errorCode + " description:" + description);
        RiverDataMonitor.getInstance().trackWebLoadError(failingUrl, description, errorCode);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        LogHelper.e(TAG, hashCode() + ":SDKWebViewClient onReceivedHttpError url=" + (request == null ? "null" : StringUtils.safeString(request.getUrl())));
        LogHelper.e(TAG, hashCode() + ":SDKWebViewClient onReceivedHttpError getStatusCode=" + StringUtils.safeString(errorResponse.getStatusCode()));
        // HTTP error responses are only logged and never mark the load as failed.
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        LogHelper.e(TAG, "SDKWebViewClient onReceivedSslError error=" + StringUtils.safeString(error));
        Activity activity = getActivity();
        // Without a valid activity no dialog is shown and the handler is not called.
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String message = "SSL Certificate error.";
        if (error != null) {
            // Only the primary error selects the text; any other code keeps the generic prefix,
            // giving "SSL Certificate error. Do you want to continue anyway?".
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                default:
                    break;
            }
        }
        message += " Do you want to continue anyway?";
        builder.setTitle("SSL Certificate Error");
        builder.setMessage(message);
        builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 重置该client的状态
     */
    public void reset() {
        // Clearing loadUrl makes the next clearPreHistoryIfNeed match any URL, and the history
        // latch is re-armed; the context, view and dialog stay attached.
        LogHelper.w(TAG, "reset");
        this.loadUrl = "";
        this.isClearPreHistory = false;
        this.isLoadFailed = false;
        mOnPageLoadResultListener = null;
    }

    public void setOnPageLoadResultListener(PageLoadResultListener onPageLoadResultListener) {
        this.mOnPageLoadResultListener = onPageLoadResultListener;
    }

    public void setSDKWebView(SDKWebView sdkWebView) {
        this.mSDKWebView = sdkWebView;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Interception is on unless the setting is exactly "0"; returning null lets the WebView
        // load the request normally.
        boolean openWebPreload = !"0"
                .equals(SDKInformation.getInstance().getRiverSDKSettings(mContext).getOpenWebPreload());
        return !openWebPreload ? null : WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        LogHelper.i(TAG, "shouldOverrideUrlLoading request=" + request.getUrl());
        String url = request.getUrl().toString();
        if (url.startsWith(INTENT_SCHEME)) {
            startThirdApp(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            return;
        }
        if (CommonUtils.isValidActivityContext(getDialogContext())) {
            mProgressDialog.show();
        }
    }

    /**
     * progressDialog may be null, in which case showProgressDialog and dismissDialog do nothing.
     */
    public SDKWebViewClient(Context context, Dialog progressDialog) {
        mContext = context;
        mProgressDialog = progressDialog;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        boolean openWebPreload = !"0"
                .equals(SDKInformation.getInstance().getRiverSDKSettings(mContext).getOpenWebPreload());
        return !openWebPreload ? null : WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogHelper.i(TAG, "shouldOverrideUrlLoading url=" + url);
        if (url.startsWith(INTENT_SCHEME)) {
            startThirdApp(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        LogHelper.e(TAG, hashCode() + ":SDKWebViewClient onReceivedError url=" + (request == null ? "null" : StringUtils.safeString(request.getUrl())));
        LogHelper.e(TAG, hashCode() + ":SDKWebViewClient onReceivedError method=" + (request != null ? request.getMethod() : "null"));
        LogHelper.e(TAG, hashCode() + ":SDKWebViewClient onReceivedError error=" + StringUtils.safeString(error));
        // Tracking runs for every error, subresources included, before the main-frame filter
        // below.
        RiverDataMonitor.getInstance().trackWebLoadError(request.getUrl().toString(), error.getDescription().toString(), error.getErrorCode());
        String url = StringUtils.safeString(request.getUrl());
        // 筛选部分错误，避免额外的非页面加载错误问题
        boolean isMainError = request.isForMainFrame() || url.startsWith(loadUrl);
        // Besides main-frame errors, an error on a subresource whose URL begins with loadUrl also
        // counts; with an empty loadUrl every error counts.
        if (isMainError) {
            if (mOnPageLoadResultListener != null) {
                String description = StringUtils.safeString(error.getDescription());
                int errorCode = error.getErrorCode();
                mOnPageLoadResultListener.onPageLoadFail(url, description, errorCode);
            }
            // The flag is set even without a listener, so onPageFinished still skips success for
            // this load.
            isLoadFailed = true;
        }
    }

    /**
     * For one load, onPageLoadFail may fire once per matching error, and onPageLoadSuc is then
     * skipped.
     */
    public interface PageLoadResultListener {
        void onPageLoadStart(String url);

        void onPageLoadFail(String url, String reason, int errorCode);

        void onPageLoadSuc(String url);
    }
}
