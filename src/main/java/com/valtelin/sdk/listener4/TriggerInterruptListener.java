/*
 * Callback that receives a trigger list, a map of messages for each trigger and an action string.
 */
package com.valtelin.sdk.listener4;

import com.valtelin.sdk.core.tca.model.Trigger;

import java.util.List;
import java.util.Map;

public interface TriggerInterruptListener {
    void onInterrupt(List<? extends Trigger> list, Map<Trigger, String> msg, String action);
}
