/*
 * Fixed build constants for the social package: debug off and the release build type.
 */
package com.valtelin.sdk.social;

public final class SocialConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.valtelin.sdk.social";
  public static final String BUILD_TYPE = "release";
}
