/*
 * Compile-time build constants for the net module: a release build with debugging off, plus its
 * package name.
 */
package com.valtelin.sdk.netbuild;

/**
 * net 模块的构建配置
 */

public final class NetBuildConfig {
    /**
     * 是否是调试构建.
     */
    public final static boolean IS_DEBUG = false;
    public final static String PACKAGE_NAME = "com.valtelin.sdk.net";
    public static final String BUILD_TYPE = "release";
}
