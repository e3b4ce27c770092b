/*
 * Route record source for the router: each call builds a CUSTOM_SERVICE record linking the
 * imported social handler to its path, the path's leading segment and a null final argument.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.functions.naver.handler.NaverSocialHandler;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

/**
 * Registers NaverSocialHandler at /naver/social.
 */
public class RiverRouter$$Serivces$naver$social implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                NaverSocialHandler.class,
                "/naver/social",
                "naver",
                null
        );
    }
}
