/*
 * Keeps a static deque of prebuilt SDKWebView instances that every caller shares through the
 * singleton. preCreateOnIdle tops the deque up to two views whenever the calling thread's message
 * queue goes idle. obtainWithTag removes a pooled view whose tag matches the request, or else
 * builds a new one. It then points the view's MutableContextWrapper at the caller's context.
 * recycle and createTrackedWebView add views back to the deque without checking the limit of two,
 * which applies only to idle pre-creation.
 */
package com.valtelin.sdk.webpool;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.webveiew.SDKWebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

@Deprecated
public class WebViewPool<T extends SDKWebView> {

    public static final String logTag = "WebViewPoolOld";

    private static final int poolLimit = 2;

    private static final Deque<SDKWebView> pool = new ArrayDeque<>();

    /**
     * Unchecked cast, so the base SDKWebView is built until setWebViewClass picks a subclass; set
     * it before pre-creating, or the pooled views will be base views.
     */
    private Class<T> webViewClass = (Class<T>) (Class) SDKWebView.class;

    public void setWebViewClass(Class<T> webViewClass) {
        this.webViewClass = webViewClass;
    }

    /**
     * Uses the current thread's Looper, so it must be called on a thread that has one. Returning
     * true keeps the handler registered, so it runs again on every idle and refills the deque
     * after views are taken.
     */
    public void preCreateOnIdle() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (pool.size() < poolLimit) {
                    LogHelper.i(logTag, "precreate webview when the main thread is idle.");
                    pool.offer(createWebView(webViewClass));
                }

                return true;
            }
        });
    }

    private WebViewPool() {

    }

    /**
     * The holder class delays building the singleton until the first getInstance call, and the
     * JVM's class initialization makes that build happen only once.
     */
    private static class InstanceHolder {
        private static final WebViewPool INSTANCE = new WebViewPool();
    }

    public static WebViewPool getInstance() {
        return WebViewPool.InstanceHolder.INSTANCE;
    }


    /**
     * The returned view also stays in the deque, so a later obtainWithTag call with the same tag
     * removes it and hands back this same instance.
     */
    public SDKWebView createTrackedWebView(Context context, String tag) {
        SDKWebView webView = obtainWithTag(context.getApplicationContext(), tag);
        pool.offer(webView);
        return webView;
    }


    private T createWebView(Class<T> webViewClass) {
        LogHelper.i(logTag, "createWebView.");
        // The application context goes into a MutableContextWrapper so that obtainWithTag can
        // later swap in an activity context without rebuilding the view.
        MutableContextWrapper contextWrapper = new MutableContextWrapper(LAASGlobalApplicationProxy.getContext());
        SDKWebView webView = null;

        if (webViewClass == SDKWebView.class) {
            webView = new SDKWebView(contextWrapper);
        } else {
            try {
                // A subclass needs a public constructor that takes exactly MutableContextWrapper;
                // if reflection fails, the stack trace is printed and null is returned.
                Constructor<T> cons = webViewClass.getConstructor(MutableContextWrapper.class);
                return (T) cons.newInstance(contextWrapper);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return (T) webView;
    }

    public void recycle(SDKWebView webView) {
        pool.offer(webView);
    }

    public SDKWebView obtain(Context replaceContext) {
        return obtainWithTag(replaceContext, "");
    }

    /**
     * Requests with no tag never reuse a pooled view and always get a new one, so pooled views are
     * only ever handed out by tag.
     */
    public SDKWebView obtainWithTag(Context replaceContext, String tag) {
        SDKWebView webView;

        if (pool == null || pool.isEmpty()) {
            webView = createWebView(webViewClass);
            if (!TextUtils.isEmpty(tag))
                webView.setTag(tag);
        } else
        {
            webView = null;

            // only a tagged request reuses a pooled view with the same tag
            if (!TextUtils.isEmpty(tag)) {
                for (Iterator<SDKWebView> it = pool.iterator(); it.hasNext(); ) {
                    SDKWebView view = it.next();
                    if (tag.equals(view.getTag())) {
                        it.remove();
                        webView = view;
                        break;
                    }
                }
            }

            if (webView == null)
            {
                webView = createWebView(webViewClass);
                if (!TextUtils.isEmpty(tag))
                    webView.setTag(tag);
            } else {
                LogHelper.i(logTag, "get webview from memory.");
            }
        }

        // The rebinding is skipped when a subclass constructor did not keep the wrapper as its
        // context.
        if (webView != null && webView.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(replaceContext);
        }

        return webView;
    }
}
