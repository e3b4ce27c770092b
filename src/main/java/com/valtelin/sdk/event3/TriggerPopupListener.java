/*
 * Callback that receives the popup information when a trigger popup fires.
 */
package com.valtelin.sdk.event3;

import com.valtelin.sdk.core.popup.TriggerPopupInfo;

public interface TriggerPopupListener {
    void onTrigger(TriggerPopupInfo triggerInfo);
}
