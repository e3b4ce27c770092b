/*
 * Process-wide route tables held in public static maps: routes by path, services by class, and two
 * deprecated legacy maps. Any code can read or write them directly.
 */
package com.valtelin.sdk.router;

import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.template.IRouteGroup;
import com.valtelin.sdk.router.template.IServices;

import java.util.HashMap;
import java.util.Map;

/**
 * Route注册表
 */
public class RouteRegistry {

    /**
     * 路由组映射
     */
    @Deprecated
    public static Map<String, Class<? extends IRouteGroup>> legacyRouteGroups = new HashMap<>();

    /**
     * 路由映射
     *
     * key: 路由地址
     * value: 路由信息
     */
    public static Map<String, RouteInfo> routes = new HashMap<>();

    /**
     * 服务映射
     *
     * key: 类型
     * value: 服务
     */
    public static Map<Class, IServices> services = new HashMap<>();

    @Deprecated
    public static Map<String, RouteInfo> legacyRoutes = new HashMap<>();

    /**
     * 清空注册表
     */
    public static void clearAll() {
        // Empties all four maps, legacy ones included. The map objects themselves stay in place,
        // so references held elsewhere see the cleared contents.
        routes.clear();
        legacyRouteGroups.clear();
        services.clear();
        legacyRoutes.clear();
    }
}
