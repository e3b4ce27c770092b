/*
 * Closed set of kinds that every RouteInfo record carries.
 */
package com.valtelin.sdk.router.annotation.model;

/**
 * Kind of a registered route: an Activity the router starts, or a service (IServices) it creates
 * once, initialises and hands out.
 */
public enum RouteType {
    ACTIVITY,
    CUSTOM_SERVICE,
}
