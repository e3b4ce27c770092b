/*
 * Gives the router a RouteInfo that registers PGSSocialHandler as a CUSTOM_SERVICE at
 * "/pgs/social" in group "pgs". Every getRouteInto call creates a new object, with null as the
 * last argument.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.functions.pgs.PGSSocialHandler;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$pgs$social implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                PGSSocialHandler.class,
                "/pgs/social",
                "pgs",
                null
        );
    }
}
