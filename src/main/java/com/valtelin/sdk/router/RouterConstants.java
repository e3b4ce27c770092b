/*
 * String constants for the router: its name and the "::" prefix built from it, the "$$" separator,
 * and name parts for generated classes. For example, SERVICES_CLASS_NAME joins to
 * "RiverRouter$$Serivces", and routes go in ROUTES_PACKAGE.
 */
package com.valtelin.sdk.router;

public class RouterConstants {
    public final static String ROUTER_NAME = "RiverRouter";
    public final static String ROUTER_PREFIX = ROUTER_NAME + "::";

    public final static String SEPARATOR = "$$";

    public final static String ROOT_NAME = "Root";


    public final static String DOT = ".";
    //-----------生成文件名---------------
    public final static String SERVICES_NAME = "Serivces";

    /**
     * 生成路由类文件的包名
     */
    public final static String ROUTES_PACKAGE = "com.valtelin.sdk.router.routes";
    /**
     * 生成的服务注册类名
     */
    public final static String SERVICES_CLASS_NAME = ROUTER_NAME + SEPARATOR + SERVICES_NAME;
}
