/*
 * Supplies the router with one fixed route record: a CUSTOM_SERVICE entry binding the imported
 * social handler class to its path, with the path's first segment passed next and null last.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.functions.kakao.handler.KakaoSocialHandler;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

/**
 * Registers KakaoSocialHandler at /kakao/social.
 */
public class RiverRouter$$Serivces$kakao$social implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                KakaoSocialHandler.class,
                "/kakao/social",
                "kakao",
                null
        );
    }
}
