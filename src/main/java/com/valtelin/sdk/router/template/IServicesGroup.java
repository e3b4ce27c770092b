/*
 * Contract for filling a caller-supplied map with RouteInfo entries keyed by string.
 */
package com.valtelin.sdk.router.template;

import com.valtelin.sdk.routemodel.RouteInfo;

import java.util.Map;

@Deprecated
public interface IServicesGroup {
    void loadInto(Map<String, RouteInfo> serviceMap);
}
