/*
 * Fixed build constants for the video package: debug off and the release build type.
 */
package com.valtelin.sdk.video;

public final class VideoConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.valtelin.sdk.video";
  public static final String BUILD_TYPE = "release";
}
