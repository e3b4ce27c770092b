/*
 * A single process-wide object that forwards every WebResourceInterceptor call to one
 * WebViewCacheInterceptor set through init. Before init, every call does nothing and returns null
 * or false, so callers can use it before setup without checking.
 */
package com.valtelin.sdk.core.webveiew.manager;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.cache2.WebResourceInterceptor;
import com.valtelin.sdk.core.webveiew.model.CacheEntryData;

import java.util.List;

public class WebViewCacheInterceptorInst implements WebResourceInterceptor {
    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile WebViewCacheInterceptorInst intance = null;
    private WebResourceInterceptor mInterceptor = null;


    private WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        if (intance == null) {
            synchronized (WebViewCacheInterceptorInst.class) {
                if (intance == null) {
                    intance = new WebViewCacheInterceptorInst();
                }
            }
        }
        return intance;
    }


    @Override
    public void getStaticResourceList(RequestCallback<CacheEntryData> callback) {
        if (mInterceptor != null) {
            mInterceptor.getStaticResourceList(callback);
        }
    }


    /**
     * A null argument is ignored, so once set, the delegate can be replaced but never cleared.
     */
    public void init(WebViewCacheInterceptor interceptor) {
        if (interceptor != null) {
            mInterceptor = interceptor;
        }
    }

    /**
     * Without a delegate, null leaves every request to the network.
     */
    @Override
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (mInterceptor != null) {
            return mInterceptor.interceptRequest(request);
        }

        return null;
    }

    @Override
    public void openIntercept() {
        if (mInterceptor != null) {
            mInterceptor.openIntercept();
        }
    }

    @Override
    public void setHtmlList(List<String> htmls) {
        if (mInterceptor != null) {
            mInterceptor.setHtmlList(htmls);
        }
    }

    @Override
    public boolean showIntercept(String url) {
        // Without a delegate, no url is intercepted or preloaded.
        if (mInterceptor != null) {
            return mInterceptor.showIntercept(url);
        }
        return false;
    }

    @Override
    public boolean showPreload(String url) {
        if (mInterceptor != null) {
            return mInterceptor.showPreload(url);
        }
        return false;
    }

    @Override
    public WebResourceResponse interceptRequest(String url) {
        if (mInterceptor != null) {
            return mInterceptor.interceptRequest(url);
        }
        return null;
    }
}
