/*
 * Callbacks for login and purchase status changes and login failures, each carrying a free-form
 * parameter map.
 */
package com.valtelin.sdk.core.monitor.handler;

import java.util.Map;

public interface CoreFunEventHandler {

    void trackLoginStatus(String status, Map<String, Object> eventParams);

    void trackLoginFailed(String loginType, Map<String, Object> eventParams);

    void trackPurchaseStatus(String status, Map<String, Object> eventParams);

}
