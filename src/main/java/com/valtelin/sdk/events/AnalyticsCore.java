/*
 * Entry-point contract for the analytics core: it is initialised with a context and lists of
 * listeners and channels (plus optional filters), takes an interceptor, then tracks events,
 * optionally narrowed by an int channel flag or sent to one channel with a callback.
 */
package com.valtelin.sdk.events;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface AnalyticsCore {

    void init(Context context , List<TrackedEventListener> listeners , List<AnalyticsChannel> channels , List<EventFilter> filters);

    void init(Context context ,  List<TrackedEventListener> listeners,List<AnalyticsChannel> channels ) ;


    void setEventLogInterceptor(EventInterceptor2 interceptor2);

    void trackEvent(String eventName, Map<String, Object> args);

    void trackEvent(String eventName, Map<String, Object> args, int channelFlag);

    void trackEvent(String eventName, Map<String, Object> args, int channelFlag, AnalyticsChannel channel, EventTrackCallback callback);

}
