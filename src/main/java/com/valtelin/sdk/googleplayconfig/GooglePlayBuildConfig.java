/*
 * Compile-time constants giving the Google Play module's application ID and marking it a non-debug
 * release build.
 */
package com.valtelin.sdk.googleplayconfig;

public final class GooglePlayBuildConfig {
  public static final String APPLICATION_ID = "com.valtelin.sdk.googleplay";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;
}
