package com.valtelin.sdk.router;

import com.valtelin.sdk.request5.RouteRequest;

/**
 * 路由回调接口
 */
public interface RouteCallback {
    
    /**
     * 找到目标路由后的回调
     *
     * @param request 请求实体
     */
    void onRouteFound(RouteRequest request);

    /**
     * 找不到目标路由的回调
     *
     * @param request 未匹配到路由的请求
     */
    void onRouteFailed(RouteRequest request);

    /**
     * 路由被拦截的回调
     *
     * @param request 路由请求实体
     */
    void onRouteInterrupted(RouteRequest request);
    
    /**
     * 路由完成回调
     *
     * @param request 请求实体
     */
    void onRouteCompleted(RouteRequest request);
}
