/*
 * Fixed build constants that mark this package as a release build with debugging off.
 */
package com.valtelin.sdk.buildinfo;

public final class BuildInfo {

    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.valtelin.sdk.functions.pgs";
    public static final String BUILD_TYPE = "release";
}
