/*
 * Listener handed an event log object, returning nothing.
 */
package com.valtelin.sdk.events;

import com.valtelin.sdk.analytics.EventLog;

public interface TrackedEventListener {

    void onTrack(EventLog eventLog);
}
