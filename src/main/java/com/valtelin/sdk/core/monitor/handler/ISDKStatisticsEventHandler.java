/*
 * Statistics events: play time, operations, and web and network load timings passed as maps.
 */
package com.valtelin.sdk.core.monitor.handler;

import java.util.Map;

public interface ISDKStatisticsEventHandler {
    void trackPlayTime();
    void trackOperationEvent(String eventType, Map<String, Object> params);
    void trackWebLoadTime(Map<String,Object> timeMap);
    void trackNetWorkLoadTime(Map<String,Object> extendParams);
}
