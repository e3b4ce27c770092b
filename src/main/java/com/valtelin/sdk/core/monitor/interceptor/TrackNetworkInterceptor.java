/*
 * Reports whether a report URL, with a fallback host, should be blocked.
 */
package com.valtelin.sdk.core.monitor.interceptor;

/*
 * 是否拦截上报URL
 */
public interface TrackNetworkInterceptor {

    boolean intercept(String url, String host);
}
