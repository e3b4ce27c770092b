/*
 * Gives the router a single CUSTOM_SERVICE route record, built from fixed arguments: the imported
 * social handler class, its route path, that path's first segment, and null as the last argument.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.functions.twitter.handler.TwitterSocialHandler;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

/**
 * Registers TwitterSocialHandler at /twitter/social.
 */
public class RiverRouter$$Serivces$twitter$social implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                TwitterSocialHandler.class,
                "/twitter/social",
                "twitter",
                null
        );
    }
}
