/*
 * Compile-time constants for the router library: a release build with DEBUG off.
 */
package com.valtelin.sdk.navigation;

/**
 * 路由库编译配置
 */
public final class RouterBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valtelin.sdk.router";
    public static final String BUILD_TYPE = "release";
}
