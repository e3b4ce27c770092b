/*
 * Compile-time constants naming the router package and marking a release, non-debug build.
 */
package com.valtelin.sdk.routing;

public final class RouterConfig {

    public static final String ROUTER_PACKAGE = "com.valtelin.sdk.router";

    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

}
