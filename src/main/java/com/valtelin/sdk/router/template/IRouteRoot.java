package com.valtelin.sdk.router.template;

import java.util.Map;

/**
 * Markup interface.
 */
@Deprecated
public interface IRouteRoot {
    /**
     * Load in all the route group.
     *
     * @param routes All route groups.
     */
    void loadInto(Map<String, Class<? extends IRouteGroup>> routes);
}
