/*
 * Gives the router a RouteInfo that registers GooglePlayPurchaseHandlerV9 as a CUSTOM_SERVICE at
 * "/googleplay/purchasev9" in group "googleplay". A fresh object is built on each getRouteInto
 * call, with null as the final argument.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.functions.googleplay.handler.GooglePlayPurchaseHandlerV9;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$googleplay$purchasev9 implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                GooglePlayPurchaseHandlerV9.class,
                "/googleplay/purchasev9",
                "googleplay",
                null
        );
    }
}
