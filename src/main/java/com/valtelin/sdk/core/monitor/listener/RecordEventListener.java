/*
 * Records the name of every tracked event in EventDao's store, which EventDao.hasReportedEvent
 * lookups read.
 */
package com.valtelin.sdk.core.monitor.listener;

import android.content.Context;

import com.valtelin.sdk.analytics.EventLog;
import com.valtelin.sdk.core.monitor.dao.EventDao;
import com.valtelin.sdk.events.TrackedEventListener;

/**
 * @description 记录事件的持久化存储。
 */
public class RecordEventListener implements TrackedEventListener {

    private Context context;

    public RecordEventListener(Context context) {
        // Keeping the application context avoids holding a shorter-lived context for the
        // listener's lifetime.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onTrack(EventLog eventLog) {
        EventDao.getInstance().recordEvent(context, eventLog.getEventName());
    }
}
