/*
 * Holds process-wide static maps: routes keyed by String, services keyed by Class, and two
 * deprecated maps for groups and routes. clearAll empties all four maps.
 */
package com.valtelin.sdk.routing;

import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.template.IRouteGroup;
import com.valtelin.sdk.router.template.IServices;

import java.util.HashMap;
import java.util.Map;

public class RouteRegistry {
    public static Map<String, RouteInfo> routes = new HashMap<>();
    public static Map<Class, IServices> services = new HashMap<>();

    @Deprecated
    public static Map<String, Class<? extends IRouteGroup>> deprecatedGroups = new HashMap<>();
    @Deprecated
    public static Map<String, RouteInfo> deprecatedRoutes = new HashMap<>();

    public static void clearAll() {
        routes.clear();
        deprecatedGroups.clear();
        services.clear();
        deprecatedRoutes.clear();
    }
}
