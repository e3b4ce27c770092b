/*
 * Produces one constant route record for the router: kind CUSTOM_SERVICE, the imported social
 * handler class, its path, the path's first segment, and null for the last argument.
 */
package com.valtelin.sdk.router.routes;

import com.valtelin.sdk.functions.vk.handler.VkSocialHandler;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.annotation.model.RouteType;
import com.valtelin.sdk.router.template.IRouteInfo;

/**
 * Registers VkSocialHandler at /vk/social.
 */
public class RiverRouter$$Serivces$vk$social implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.createWithParams(
                RouteType.CUSTOM_SERVICE,
                VkSocialHandler.class,
                "/vk/social",
                "vk",
                null
        );
    }
}
