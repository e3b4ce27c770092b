/*
 * Holds fixed build settings: release build type, core component package, debug off.
 */
package com.valtelin.sdk.registry;

public final class ComponentConfig {

  public static final String BUILD_TYPE = "release";
  public static final String COMPONENT_PACKAGE = "com.valtelin.sdk.component.core";
  public static final boolean DEBUG = false;
}
