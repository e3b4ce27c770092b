/*
 * Notifies the log's listeners unless the flags have bit 4 set, then hands each entry to the event
 * dispatcher as a separate task, so each entry is tracked independently.
 */
package com.valtelin.sdk.analytics;

import com.valtelin.sdk.events.EventDispatcher;
import com.valtelin.sdk.events.EventFlags;
import com.valtelin.sdk.events.EventLogListener;
import com.valtelin.sdk.events.TrackedEventListener;

/**
 * 事件分发器
 */
public class LogDispatcher implements EventLogListener {

    @Override
    public void onEventLogged(EventLog log) {

        // 事件订阅
        if (log.trackListenerList != null &&
                !EventFlags.isBit4(log.getFlags())) {
            for (TrackedEventListener trackedListener : log.trackListenerList) {
                trackedListener.onTrack(log);
            }
        }

        // 事件投递
        for(SingleAnalyticsLog analyticsLog : log.getLogList()){
            // Each entry becomes its own task, even when listener notification was skipped.
            EventDispatcher.getInstance().dispatch(new AnalyticsLogTask(analyticsLog));
        }
    }
}
