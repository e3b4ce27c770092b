/*
 * Contract for reporting a named event with its value, the triggers tied to it and extra data,
 * with interruptions reported through a TriggerInterruptListener.
 */
package com.valtelin.sdk.interceptor2;

import android.content.Context;

import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.listener4.TriggerInterruptListener;

import java.util.List;

/**
 * 事件上报器
 */
public interface EventReporter {
    void report(Context context, String eventName, String eventValue,
                List<? extends Trigger> triggerList, Object extra, TriggerInterruptListener listener);
}
