/*
 * Each call returns a route record built from the same fixed arguments: kind CUSTOM_SERVICE, the
 * imported social handler class, its route path, the path's first segment, then null.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.functions.line.handler.LineSocialHandler;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

/**
 * Registers LineSocialHandler at /line/social.
 */
public class RiverRouter$$Serivces$line$social implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                LineSocialHandler.class,
                "/line/social",
                "line",
                null
        );
    }
}
