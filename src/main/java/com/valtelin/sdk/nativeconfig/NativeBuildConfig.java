/*
 * Compile-time constants giving the native library module's application ID and marking it a
 * non-debug release build.
 */
package com.valtelin.sdk.nativeconfig;

public final class NativeBuildConfig {
  public static final String APPLICATION_ID = "com.valtelin.sdk.nativelib";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;
}
