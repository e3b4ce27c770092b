/*
 * Callback that receives an event log and returns nothing.
 */
package com.valtelin.sdk.events;

import com.valtelin.sdk.analytics.EventLog;

public interface EventLogListener {

    void onEventLogged(EventLog eventLog);
}
