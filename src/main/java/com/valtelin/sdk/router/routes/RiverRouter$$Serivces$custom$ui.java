/*
 * Gives the router a RouteInfo that registers CustomUIAdapter as a CUSTOM_SERVICE at "/custom/ui"
 * in group "custom". Each getRouteInto call builds a fresh object, with null as the last argument.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.global.resource.CustomUIAdapter;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$custom$ui implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                CustomUIAdapter.class,
                "/custom/ui",
                "custom",
                null
        );
    }
}
