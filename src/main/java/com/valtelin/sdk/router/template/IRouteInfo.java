/*
 * Declares a single accessor that supplies a RouteInfo through getRouteInto.
 */
package com.valtelin.sdk.router.template;

import com.valtelin.sdk.routemodel.RouteInfo;

public interface IRouteInfo {
    RouteInfo getRouteInto();
}
