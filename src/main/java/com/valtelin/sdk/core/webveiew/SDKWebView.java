/*
 * A WebView subclass that pools and reuses web pages: each instance builds its own chrome and view
 * clients, tracks its JavaScript bridges, and reports creation, URL loads, page start and finish,
 * and resets to an optional WebViewCallback presenter. A MutableContextWrapper is kept as mContext
 * so the Activity beneath the view can be swapped. reset() returns a used instance to a blank,
 * detached state for reuse, while destroy() resets it and then releases it for good. Native code
 * asks the page for permission before navigating back by calling fixed JavaScript functions
 * through evaluateJavascript and reading the JSON result as a boolean.
 */
package com.valtelin.sdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valtelin.sdk.webcache.store.WebViewCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.DataBundle;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil;
import com.valtelin.sdk.core.webveiew.view.IExtendView;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SDKWebView extends WebView {

    public static final String TAG = "SDKWebView";

    private static final String JSMETHOD_PHONE_RETURNFN = "phoneReturnFn";
    private static final String JSMETHOD_HIDE_DIALOG = "hideDialog";
    /**
     * Mirrors every bridge added through addJavascriptInterface, keyed by name, so reset() can
     * remove all of them; adding the same name twice keeps only the last object.
     */
    protected Map<String, Object> javascriptInterfaces = new HashMap<>();
    protected IExtendView extendView;
    protected SDKWebChromeClient webChromeClient;
    protected SDKWebViewClient webViewClient;
    protected WebViewCallback mPresenter;
    protected Context mContext;
    protected GestureDetector mGestureDetector;
    private Object mTag;
    /**
     * Reuse flag kept for callers; reset() clears it to false.
     */
    private boolean isReused = false;
    /**
     * Set to true when reset() throws, so callers can tell that an instance was not cleaned; a
     * reset that completes sets it back to false.
     */
    private boolean notRecycled = false;
    /** Set once destroy() has run; a destroyed view is never pooled or reused. */
    private boolean destroyed = false;
    /** Shown while a page loads, hidden when it has finished; may be null. */
    private View dotLoadingView;
    /** The data the hosting content view was opened with. */
    private DataBundle extraData;

    /**
     * Wraps the application context, then points the wrapper at the given Activity, so init()
     * stores the wrapper in mContext and a later setBaseContext can move the view to another
     * Activity.
     */
    public SDKWebView(Activity context) {
        super(context, null);
        MutableContextWrapper mutableContextWrapper = new MutableContextWrapper(LAASGlobalApplicationProxy.getContext());
        mutableContextWrapper.setBaseContext(context);
        init(mutableContextWrapper, null, null);
        onCreate();
    }

    private static final void removeJavascriptInterfaces(WebView webView) {
    }

    public SDKWebView(MutableContextWrapper context) {
        this(context, null, null);
    }

    public SDKWebView(MutableContextWrapper context, ProgressBar mProgressBar) {
        this(context, mProgressBar, null);
    }

    public SDKWebView(MutableContextWrapper context, Dialog progressDialog) {
        this(context, null, progressDialog);
    }

    public SDKWebView(MutableContextWrapper context, ProgressBar mProgressBar, Dialog progressDialog) {
        super(context, null);
        init(context, mProgressBar, progressDialog);
        onCreate();
    }

    /**
     * May run again on an existing instance, so old clients are torn down before new ones replace
     * them. If the given context is not a wrapper but the view's own context is one, that wrapper
     * is retargeted to the given context. Both new clients get the unwrapped base context.
     */
    protected void init(Context context, ProgressBar mProgressBar, Dialog progressDialog) {
        if (context instanceof MutableContextWrapper) {
            mContext = context;
        } else if (getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) getContext()).setBaseContext(context);
            mContext = getContext();
        } else {
            LogHelper.w(TAG, "Initializing SDKWebView without a MutableContextWrapper. Context updates might not work as expected for pooling.");
            mContext = context;
        }

        initSetting();
        Context baseContext = mContext;
        if (baseContext instanceof MutableContextWrapper) {
            baseContext = ((MutableContextWrapper) baseContext).getBaseContext();
        }

        // A failure in tearing down the old clients is only logged, so new clients are still
        // installed.
        try {
            if (webChromeClient != null) {
                webChromeClient.onDestroy();
            }
            if (webViewClient != null) {
                webViewClient.reset();
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "Initializing SDKWebView" + " reset webViewClient or webChromeClient Error:" + e.getMessage());
        }

        if (mProgressBar != null) {
            webChromeClient = new SDKWebChromeClient(baseContext, mProgressBar);
        } else {
            webChromeClient = new SDKWebChromeClient(baseContext);
        }
        setWebChromeClient(webChromeClient);

        if (progressDialog != null) {
            webViewClient = new SDKWebViewClient(baseContext, progressDialog);
        } else {
            webViewClient = new SDKWebViewClient(baseContext);
        }
        setWebViewClient(webViewClient);

        setBackgroundColor(Color.WHITE);
        setHorizontalScrollBarEnabled(false);// 是否显示滚动条
        setVerticalScrollBarEnabled(false);
        removeJavascriptInterfaces(this);
    }

    protected void onCreate() {
        if (mPresenter != null) {
            mPresenter.onWebViewCreated(this);
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        javascriptInterfaces.put(name, object);
    }

    @Override
    public boolean canGoBack() {
        {
            // 上一页为空白页时不允许后退
            WebBackForwardList mWebBackForwardList = this.copyBackForwardList();
            if (mWebBackForwardList != null && mWebBackForwardList.getSize() > 0) {
                int currentIndex = mWebBackForwardList.getCurrentIndex() - 1;
                if (currentIndex >= 0) {
                    WebHistoryItem historyItem = mWebBackForwardList.getItemAtIndex(currentIndex);
                    if (historyItem != null) {
                        String url = historyItem.getUrl();
                        if (WebViewUtil.isBlankUrl(url)) {
                            return false;
                        }
                    }
                }
            }
            return super.canGoBack();
        }
    }

    /**
     * Calls the page's hideDialog() function. The callback gets true when the page handled back
     * itself and native navigation should stop.
     */
    public void canHideDialog(final ResultCallback<Boolean> callback) {
        canReturn(JSMETHOD_HIDE_DIALOG, callback);
    }

    /**
     * Same as canHideDialog but calls the page's phoneReturnFn() function.
     */
    public void canReturn(ResultCallback<Boolean> callback) {
        canReturn(JSMETHOD_PHONE_RETURNFN, callback);
    }

    /**
     * Unwraps one ContextWrapper layer from mContext and finishes it only if it is an Activity;
     * otherwise nothing happens.
     */
    public void closePage() {
        Context ctx = mContext;
        if (ctx != null) {
            if (ctx instanceof ContextWrapper) {
                ctx = ((ContextWrapper) ctx).getBaseContext();
            }
            if (ctx instanceof Activity) {
                ((Activity) ctx).finish();
            }
        }
    }

    @Override
    public void destroy() {
        LogHelper.i(TAG, "Destroying WebView [" + hashCode() + "], tag = " + StringUtils.toText(getSdkTag()));
        webViewClient = null;
        webChromeClient = null;
        reset();
        super.destroy();
        destroyed = true;
    }

    /**
     * Returns true only after destroy(); a reset() alone leaves it false.
     */
    public boolean isReset() {
        return destroyed;
    }

    public void setDotLoadingView(View dotLoadingView) {
        this.dotLoadingView = dotLoadingView;
    }

    /** Tells the presenter a page started loading. */
    void notifyPageStarted(String url) {
        if (mPresenter != null) {
            mPresenter.onPageStarted(this, url);
        }
    }

    /** Tells the presenter a page finished loading. */
    void notifyPageFinished() {
        if (mPresenter != null) {
            mPresenter.onPageFinished(this);
        }
    }

    /**
     * Shows or hides the optional loading view; does nothing while none has been set.
     */
    void setDotLoadingVisible(boolean visible) {
        if (dotLoadingView != null) {
            dotLoadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setExtraData(DataBundle extraData) {
        this.extraData = extraData;
    }

    public DataBundle getExtraData() {
        return extraData;
    }

    public boolean existJavascriptInterface(String name) {
        return javascriptInterfaces.containsKey(name);
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    public Object getJavascriptInterface(String name) {
        return javascriptInterfaces.get(name);
    }

    public Object getSdkTag() {
        return mTag;
    }

    public void goBackPage() {
        // Asks the page first. A true answer means the page consumed the back action. Any other
        // parsed answer, such as "false" or "null", falls through to ordinary history navigation.
        canHideDialog(shouldTerminate -> {
            if (shouldTerminate) {
                return;
            }
            if (canGoBack()) {
                goBack();
            }
        });
    }

    public void goForwardPage() {
        if (canGoForward()) {
            goForward();
        }
    }

    /**
     * Searches the whole view hierarchy of the root view for a view tagged "NavigationContainer"
     * and hides it if one is found.
     */
    public void hideNavigationContainer() {
        LogHelper.d(TAG, "hideNavigationContainer:" + this);
        View nv = getRootView().findViewWithTag("NavigationContainer");
        if (nv != null) {
            nv.setVisibility(GONE);
        }
    }

    /**
     * Runs on every init(). Remote debugging follows the app's debuggable flag, and third-party
     * cookies are enabled for this view only.
     */
    public void initSetting() {
        WebSettings webSettings = getSettings();

        WebView.setWebContentsDebuggingEnabled(isDebuggableApp());
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(this, true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 支持multi windows
        webSettings.setSupportMultipleWindows(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMinimumFontSize(1);
    }

    /**
     * Inserts params unchanged as JavaScript source: methodName "f" with params "1,'a'" becomes
     * "javascript:f(1,'a')". The callback gets the JSON-encoded result string as WebView delivers
     * it. A blank method name returns without ever calling the callback.
     */
    public void invokeJSMethod(String methodName, String params, final ResultCallback callback) {
        LogHelper.i(TAG, "invokeJSMethod methodName = " + methodName + " params =" + params);
        if (StringUtils.isBlank(methodName)) {
            return;
        }
        String url = "javascript:" + methodName + "(" + (params == null ? "" : params) + ")";
        LogHelper.i(TAG, "invokeJSMethod url = " + url);
        evaluateJavascript(url, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String result) {
                LogHelper.i(TAG, "invokeJSMethod onReceiveValue value = " + result);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public boolean isNotRecycled() {
        return notRecycled;
    }

    public boolean isReused() {
        return isReused;
    }

    /**
     * Also stores the URL as the View tag, which is separate from the SDK tag in mTag. A blank URL
     * is only logged.
     */
    public void load(String url) {
        if (StringUtils.isNotBlank(url)) {
            this.setTag(url);
            loadUrl(url);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        if (mPresenter != null) {
            mPresenter.onLoadUrl(this, url);
        }
    }

    public void onActivityResult(Activity activity, final int requestCode,
                                 final int resultCode, final Intent intent) {
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(activity, requestCode, resultCode,
                    intent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent p_event) {
        if (mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(p_event) || super.onTouchEvent(p_event);
        }
        return super.onTouchEvent(p_event);
    }

    public void reloadPage() {
        reload();
    }

    /**
     * Keeps javascriptInterfaces in step with WebView so that existJavascriptInterface stays
     * accurate.
     */
    @Override
    public void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        javascriptInterfaces.remove(name);
    }

    /**
     * The presenter is told first, while the view still has its URL, tag and bridges. Clients are
     * torn down and cleared, so later client-dependent calls do nothing and invokeJSMethod with a
     * default treats the view as destroyed. Any exception partway through leaves the remaining
     * steps undone and sets notRecycled.
     */
    public void reset() {
        LogHelper.d(TAG, "Resetting WebView [" + hashCode() + "]");
        try {
            if (mPresenter != null) {
                mPresenter.onWebViewReset(this);
            }

            if (webViewClient != null) {
                webViewClient.reset();
            }
            if (webChromeClient != null) {
                webChromeClient.onDestroy();
            }
            webViewClient = null;
            webChromeClient = null;
            stopLoading();
            clearHistory();
            clearCache(true);
            clearFormData();
            clearSslPreferences();
            clearMatches();
            // 设置背景为白色
            setBackgroundColor(Color.WHITE);
            loadUrl("about:blank");
            // 从父View中移除，并移除所有子View
            if (getParent() != null) {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(this);
                }
            }
            removeAllViews();
            // Iterates over a copy and calls super.removeJavascriptInterface, because the override
            // would remove keys from the map while it is being iterated.
            if (!javascriptInterfaces.isEmpty()) {
                Map<String, Object> tmpJavascriptInterfaces = new HashMap<>(javascriptInterfaces);
                Set<String> keys = tmpJavascriptInterfaces.keySet();
                for (String key : keys) {
                    super.removeJavascriptInterface(key);
                }
                javascriptInterfaces.clear();
            }
            setSdkTag(null);
            setTag(null);
            isReused = false;
            notRecycled = false;
            LogHelper.d(TAG, "WebView [" + hashCode() + "] reset complete.");
        } catch (Exception e) {
            notRecycled = true;
            LogHelper.e(TAG, "Error resetting WebView [" + hashCode() + "].");
            e.printStackTrace();
        }
    }

    public void setExtendView(IExtendView extendView) {
        this.extendView = extendView;
    }

    public void setNotRecycled(boolean notRecycled) {
        this.notRecycled = notRecycled;
    }

    /**
     * Does nothing after reset() or destroy(), since the chrome client is then null.
     */
    public void setProgressBar(ProgressBar mProgressBar) {
        if (webChromeClient != null) {
            webChromeClient.setMProgressBar(mProgressBar);
        }
    }

    /**
     * Does nothing after reset() or destroy(), since the view client is then null.
     */
    public void setProgressDialog(ProgressDialog progressDialog) {
        if (webViewClient != null) {
            webViewClient.mProgressDialog = progressDialog;
        }
    }

    public void setReused(boolean isReused) {
        this.isReused = isReused;
    }

    public void setSdkTag(Object tag) {
        mTag = tag;
    }

    /**
     * Gives an SDKWebViewClient a reference back to this view before installing it, so the client
     * can reach the view's methods.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        if (client instanceof SDKWebViewClient) {
            ((SDKWebViewClient) client).setSDKWebView(this);
        }
        super.setWebViewClient(client);
    }

    /**
     * A null callback keeps any detector already installed; a non-null one replaces it.
     */
    public void setWebviewScroolCallback(ScrollCallback callback) {
        if (callback != null) {
            mGestureDetector = new GestureDetector(new CustomGestureDetector(callback));
        }
    }

    /**
     * Calls the named JS function with no arguments and parses its JSON result with
     * Boolean.parseBoolean, which ignores case. "true" gives true, while "null", "false" or a
     * quoted string "\"true\"" give false. A null result fails in toString and is reported as
     * true.
     */
    private void canReturn(String methodName,
                           final ResultCallback<Boolean> callback) {
        invokeJSMethod(methodName, "", result -> {
            LogHelper.i(TAG, "SDKWebView canReturn shouldTerminate: " + result);
            try {
                Boolean shouldTerminate = Boolean.parseBoolean(result.toString());
                callback.onResult(shouldTerminate);
            } catch (Exception e) {
                callback.onResult(Boolean.TRUE);
            }
        });
    }

    private void syncCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.flush();
    }

    /**
     * True only when the ApplicationInfo flags include FLAG_DEBUGGABLE.
     */
    private boolean isDebuggableApp() {
        ApplicationInfo info = getContext().getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Turns single-pointer flings into scroll callbacks and never consumes the event.
     */
    protected class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private ScrollCallback mCallback;

        public CustomGestureDetector(ScrollCallback callback) {
            mCallback = callback;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1) {
                try {
                    // Uses the vertical distance from the start of the fling to its end. Start y
                    // 500 and end y 400 give 100, which is over 20, so onScrollDown runs. Start
                    // 400 and end 410 give -10, which is under 20, so onScrollUp runs. A
                    // difference of exactly 20 calls neither.
                    if (e1.getY() - e2.getY() > 20) {
                        if (mCallback != null) {
                            mCallback.onScrollDown();
                        }
                    } else if (e1.getY() - e2.getY() < 20) {
                        if (mCallback != null) {
                            mCallback.onScrollUp();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Receives the direction reported by CustomGestureDetector once it is installed through
     * setWebviewScroolCallback.
     */
    public interface ScrollCallback {

        void onScrollDown();

        void onScrollUp();
    }

    /**
     * Header-carrying variant of load(String); it also stores the URL as the View tag and only
     * logs a blank URL.
     */
    public void load(String url, HashMap<String, String> additionalHttpHeaders) {
        if (StringUtils.isNotBlank(url)) {
            this.setTag(url);
            loadUrl(url, additionalHttpHeaders);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        if (mPresenter != null) {
            mPresenter.onLoadUrl(this, url);
        }
    }

    /**
     * Unlike the three-argument form, this calls the callback with defaultValue when the method
     * name is blank or when both clients are null, which is the case after reset() or destroy().
     * Otherwise the callback gets the raw JSON result string.
     */
    public void invokeJSMethod(String methodName, String params, Object defaultValue, final ResultCallback callback) {
        LogHelper.i(TAG, "invokeJSMethod methodName = " + methodName + " params =" + params);
        if (webChromeClient == null && webViewClient == null) {
            LogHelper.w(TAG, "invokeJSMethod webView is destroy!");
            if (callback != null) {
                callback.onResult(defaultValue);
            }
            return;
        }
        if (StringUtils.isBlank(methodName)) {
            if (callback != null) {
                callback.onResult(defaultValue);
            }
            return;
        }
        String url = "javascript:" + methodName + "(" + (params == null ? "" : params) + ")";
        LogHelper.i(TAG, "invokeJSMethod url = " + url);
        evaluateJavascript(url, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String result) {
                LogHelper.i(TAG, "invokeJSMethod onReceiveValue value = " + result);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Delivers one asynchronous result, which may arrive after the calling method has returned.
     */
    public interface ResultCallback<T> {

        public void onResult(T result);
    }
}
