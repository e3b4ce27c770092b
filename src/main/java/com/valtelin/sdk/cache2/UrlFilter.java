package com.valtelin.sdk.cache2;

/**
 * 资源Filters
 */
public interface UrlFilter {

    /**
     * 判断是否需要加载
     *
     * @param url 请求的资源url
     */
    boolean accept(String url);
}
