/*
 * Compile-time build settings for the ad library: debug off, release build type.
 */
package com.valtelin.sdk.settings;

public final class SdkBuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.valtelin.sdk.ad";
    public static final String BUILD_TYPE = "release";
}
