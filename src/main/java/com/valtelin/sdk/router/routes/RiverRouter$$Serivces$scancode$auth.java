/*
 * Describes one service route for the router: the imported code-scan auth handler class,
 * registered as CUSTOM_SERVICE at its path, with the leading path segment as the fourth argument
 * and null last.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.functions.scancode.ScanCodeAuthHandler;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

/**
 * Registers ScanCodeAuthHandler at /scancode/auth.
 */
public class RiverRouter$$Serivces$scancode$auth implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                ScanCodeAuthHandler.class,
                "/scancode/auth",
                "scancode",
                null
        );
    }
}
