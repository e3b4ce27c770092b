/*
 * Gives the router a RouteInfo that binds PGSAuthHandler as a CUSTOM_SERVICE at "/pgs/auth". The
 * group "pgs" matches the path's first segment, and null is passed last.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.functions.pgs.PGSAuthHandler;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$pgs$auth implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                PGSAuthHandler.class,
                "/pgs/auth",
                "pgs",
                null
        );
    }
}
