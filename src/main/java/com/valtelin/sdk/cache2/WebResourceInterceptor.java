package com.valtelin.sdk.cache2;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.core.webveiew.model.CacheEntryData;

import java.util.List;

/**
 * 资源拦截器类
 */
public interface WebResourceInterceptor {

    /**
     * 设置需要离线缓存的html
     */
    void setHtmlList(List<String> htmlList);

    /**
     * 请求拦截
     */
    WebResourceResponse interceptRequest(WebResourceRequest request);

    /**
     * 请求拦截
     */
    WebResourceResponse interceptRequest(String url);

    /**
     * 判断是否命中拦截
     */
    boolean showIntercept(String url);

    /**
     * 判断是否命中预加载
     */
    boolean showPreload(String url);

    /**
     * 初始化拦截器代码拦截url资源
     */
    void openIntercept();

    /**
     * 获取需要预加载的静态资源
     */
    void getStaticResourceList(RequestCallback<CacheEntryData> callback);
}
