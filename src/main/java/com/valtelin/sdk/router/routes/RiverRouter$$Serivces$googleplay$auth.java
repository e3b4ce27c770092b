/*
 * Gives the router a RouteInfo that binds GooglePlayAuthHandler as a CUSTOM_SERVICE at
 * "/googleplay/auth". The group "googleplay" matches the path's first segment, and the last
 * argument passed is null.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.functions.googleplay.handler.GooglePlayAuthHandler;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$googleplay$auth implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                GooglePlayAuthHandler.class,
                "/googleplay/auth",
                "googleplay",
                null
        );
    }
}
