/*
 * Gives the router a RouteInfo that binds PurchaseAnalyzeHandlerImpl as a CUSTOM_SERVICE at
 * "/analyze/purchase". A new object is built on every getRouteInto call.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.core.purchase.dao.PurchaseAnalyzeHandlerImpl;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$analyze$purchase implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        // The group is "core", not the path's first segment, and null is passed as the last
        // argument.
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                PurchaseAnalyzeHandlerImpl.class,
                "/analyze/purchase",
                "core",
                null
        );
    }
}
