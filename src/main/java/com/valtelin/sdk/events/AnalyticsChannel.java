/*
 * Contract for an analytics destination that takes named events with argument maps, optionally
 * with a result callback.
 */
package com.valtelin.sdk.events;

import java.util.Map;

public interface AnalyticsChannel {

    void trackEvent(String eventName, Map<String, Object> args);

    void trackEvent(String eventName, Map<String, Object> args, EventTrackCallback callback) ;


    String getName() ;

}
