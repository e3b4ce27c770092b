/*
 * Compile-time constants for the Google Play release build: debugging is off, and the package name
 * and build type are fixed.
 */
package com.valtelin.sdk.buildflavor;

/**
 * Google Play 构建的配置
 */
public final class GooglePlayBuildConfig {
    public final static boolean IS_DEBUG = false;

    public final static String PACKAGE_NAME = "com.valtelin.sdk.googleplay";
    public static final String BUILD_TYPE = "release";
}
