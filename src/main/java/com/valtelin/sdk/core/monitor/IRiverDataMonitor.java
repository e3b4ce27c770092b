/*
 * Adds monitor settings to the event handler contract. These are a game version setter and getter,
 * a play id, registration of event and network interceptors, and sets of page names for the UI
 * show list and its ignore list.
 */
package com.valtelin.sdk.core.monitor;

import com.valtelin.sdk.core.monitor.handler.IEventHandler;
import com.valtelin.sdk.core.monitor.interceptor.EventInterceptor;
import com.valtelin.sdk.core.monitor.interceptor.TrackNetworkInterceptor;

import java.util.Set;

public interface IRiverDataMonitor extends IEventHandler{
    void setGameVersion(String version);
    String getGameVersion();
    String getPlayId();
    void addEventInterceptor(EventInterceptor eventInterceptor);
    void addTrackNetworkInterceptor(TrackNetworkInterceptor trackNetworkInterceptor);
    void addUIShowList(Set<String> pages);
    void addIgnoreUIShowList(Set<String> pages);
}
