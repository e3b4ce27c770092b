/*
 * Gives the router a RouteInfo that registers FacebookSocialHandler as a CUSTOM_SERVICE at
 * "/facebook/social" in group "facebook". A new object is created on each getRouteInto call, with
 * null as the last argument.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.functions.facebook.handler.FacebookSocialHandler;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$facebook$social implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                FacebookSocialHandler.class,
                "/facebook/social",
                "facebook",
                null
        );
    }
}
