/*
 * Fixed build constants for the global package: release build type, custom flavor and debugging
 * off.
 */
package com.valtelin.sdk.globalinfo;

public final class GlobalBuildInfo {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.valtelin.sdk.global";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "custom";
}
