/*
 * Holds fixed settings: a debug flag set to false, a package name, and two environment names.
 */
package com.valtelin.sdk.config4;

public final class SdkConfig {

    public static final boolean debug = false;
    public static final String globalPackage = "com.valtelin.sdk.global";

    public static final String releaseEnv = "release";
    public static final String customEnv = "custom";
}
