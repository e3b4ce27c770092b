/*
 * Empty class marked deprecated; it holds no state or behavior.
 */
package com.valtelin.sdk.analytics;

@Deprecated
public class RiverSingleAnalytics {
}
