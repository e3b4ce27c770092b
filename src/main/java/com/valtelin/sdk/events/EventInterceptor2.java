/*
 * Hook that inspects an event log and returns a boolean verdict on it.
 */
package com.valtelin.sdk.events;

import com.valtelin.sdk.analytics.EventLog;

public interface EventInterceptor2 {

    boolean intercept(EventLog eventLog);
}
