/*
 * Four trackEvent overloads: an event name with or without a function name, each with or without a
 * parameter map.
 */
package com.valtelin.sdk.core.monitor;

import java.util.Map;

public interface IDataApi {

    void trackEvent(String functionName, String eventName, Map<String, Object> eventParams);

    void trackEvent(String functionName, String eventName);

    void trackEvent(String eventName, Map<String, Object>eventParams);

    void trackEvent(String eventName);


}
