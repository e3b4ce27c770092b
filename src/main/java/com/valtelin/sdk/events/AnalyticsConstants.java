/*
 * Compile-time build settings for the analytics library: debug off and a release build type.
 */
package com.valtelin.sdk.events;

public final class AnalyticsConstants {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.valtelin.sdk.analytics";
    public static final String BUILD_TYPE = "release";
}
