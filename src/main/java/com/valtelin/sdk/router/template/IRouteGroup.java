package com.valtelin.sdk.router.template;

import com.valtelin.sdk.routemodel.RouteInfo;

import java.util.Map;

/**
 * Markup interface.
 */
@Deprecated
public interface IRouteGroup {

    /**
     * Load in all the route data that belongs to this group.
     *
     * @param atlas Store the relationships and configuration data information.
     */
    void loadInto(Map<String, RouteInfo> atlas);
}
