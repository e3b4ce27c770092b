/*
 * Exposes methods to a WebView's JavaScript and sends calls from the page to Java methods of this
 * class, or of a subclass, picked by name at run time. callSDKMethodWithParameters moves the call
 * to the current activity's UI thread, and invokeMethod finds and runs the method. The two
 * invokeJSMethod overloads call back into the page through the SDKWebView held in a weak
 * reference.
 */
package com.valtelin.sdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.model.DataBundle;
import com.valtelin.sdk.core.webveiew.SDKWebView;
import com.valtelin.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * JS bridge for WebViews; calls from JS are dispatched by method name via reflection.
 */
public class SDKJSMethod {

    public static final String TAG = "SDKJSMethod";

    private DataBundle extraData;

    /**
     * Weak, so the bridge does not keep the WebView alive; once the WebView is collected, the
     * invokeJSMethod calls do nothing. setWebView must run before getWebView, which dereferences
     * this field.
     */
    public WeakReference<SDKWebView> mWebViewWF;

    @JavascriptInterface
    public void callSDKMethodWithParameters(final String methodName, final String params) {
        // JavaScript interface methods run off the main thread, so the call is posted to the UI
        // thread. With no current activity, the call is dropped without notice.
        if (getActivity() != null) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            invokeMethod(methodName, params);
                        }
                    });
        }
    }

    @JavascriptInterface
    public void close() {
    }

    public Activity getActivity() {
        return LAASGlobalApplicationProxy.getCurrentActivity();
    }

    /**
     * Get Extra data.
     *
     * @return extra data.
     */
    public DataBundle getExtraData() {
        return extraData;
    }

    public SDKWebView getWebView() {
        return mWebViewWF.get();
    }

    public void setWebView(SDKWebView webView) {
        this.mWebViewWF = new WeakReference<>(webView);
    }

    public void invokeJSMethod(String jsMethodName, String params) {
        if (getWebView() != null && getWebView() instanceof SDKWebView) {
            getWebView().invokeJSMethod(jsMethodName, params, null);
        }
    }

    public void invokeJSMethod(String jsMethodName, String params, Object defaultVal, SDKWebView.ResultCallback callback) {
        if (getWebView() != null && getWebView() instanceof SDKWebView) {
            getWebView().invokeJSMethod(jsMethodName, params, defaultVal, callback);
        }
    }

    public void invokeMethod(String methodName, String params) {
        LogHelper.i(TAG, "invokeMethod methodName = " + methodName + " params = " + params);
        if (StringUtils.isEmpty(methodName)) return;
        Method declaredMethod = null;

        try {
            // First looks for a method taking one String that is declared on the runtime class
            // itself, private ones included. If there is none, it falls back to public methods,
            // inherited ones included. A name with no match, or an exception inside the method, is
            // only printed and never reported to the page.
            declaredMethod = this.getClass().getDeclaredMethod(methodName, String.class);
            declaredMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            LogHelper.w(TAG, "NoSuchMethodException in getDeclaredMethod " + this.getClass().getCanonicalName() + ", continue getMethod.");
            try {
                declaredMethod = this.getClass().getMethod(methodName, String.class);
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }

        if (declaredMethod != null) {
            try {
                declaredMethod.invoke(this, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setExtraData(DataBundle extraData) {
        this.extraData = extraData;
    }
}
