/*
 * Compile-time build constants for the networking module; DEBUG set to false keeps
 * HttpClientManager's body logging off.
 */
package com.valtelin.sdk.netconfig;

public final class NetBuildConfig {
  public static final String APPLICATION_ID = "com.valtelin.sdk.net";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;
}
