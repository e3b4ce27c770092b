/*
 * Callback for a trigger's start and end, and for a failed event identified by name and value.
 */
package com.valtelin.sdk.listener4;

import com.valtelin.sdk.core.tca.model.Trigger;

public interface TriggerListener {
    void onTriggerBegin(Trigger trigger);

    void onTriggerFailed(String eventName, String eventValue, String msg);

    void onTriggerEnd(Trigger trigger);
}
