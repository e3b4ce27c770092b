/*
 * Gives the router a RouteInfo that binds GoogleCredentialAuthHandler as a CUSTOM_SERVICE at
 * "/googleplay/credential_auth" in group "googleplay". A new object is built per getRouteInto
 * call, with null as the last argument.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.functions.googleplay.handler.GoogleCredentialAuthHandler;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$googleplay$credential_auth implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                GoogleCredentialAuthHandler.class,
                "/googleplay/credential_auth",
                "googleplay",
                null
        );
    }
}
