/*
 * Holds fixed release-build constants for the social package, with debugging turned off.
 */
package com.valtelin.sdk.social;

public final class SocialBuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.valtelin.sdk.social";
}
