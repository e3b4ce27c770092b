/*
 * Single handler type combining the data API with the function, statistics, UI, ad, failure and
 * game event interfaces, plus duplicate-report checks and network error tracking.
 */
package com.valtelin.sdk.core.monitor.handler;

import com.valtelin.sdk.core.monitor.IDataApi;

public interface IEventHandler extends IDataApi ,ISDKFuncEventHandlerV3,ISDKStatisticsEventHandler,ISDKUIEventHandler,
        ISDKAdEventHandler,ISDKFailedEventHandler,IGameEventHandler {
    boolean hasReportedEvent(String event);
    void trackNetErrorEvent(String url, String errorCode, String errorMsg, String method);
}
