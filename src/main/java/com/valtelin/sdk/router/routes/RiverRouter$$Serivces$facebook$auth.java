/*
 * Gives the router a RouteInfo that binds FacebookAuthHandler as a CUSTOM_SERVICE at
 * "/facebook/auth". The group "facebook" matches the path's first segment, and the last argument
 * is null.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.functions.facebook.handler.FacebookAuthHandler;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$facebook$auth implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                FacebookAuthHandler.class,
                "/facebook/auth",
                "facebook",
                null
        );
    }
}
