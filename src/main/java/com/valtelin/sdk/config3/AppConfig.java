/*
 * Compile-time constants for this build: debug disabled, release type, native library name.
 */
package com.valtelin.sdk.config3;

public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String NATIVE_LIB_NAME = "com.valtelin.sdk.nativelib";
    public static final String BUILD_TYPE = "release";
}
