/*
 * Single-callback interface: the implementer gets the TriggerPopupInfo of the popup that finished
 * loading.
 */
package com.valtelin.sdk.popup;

import com.valtelin.sdk.core.popup.TriggerPopupInfo;

/**
 * Told by the popup manager when a server popup has finished loading, so the action that asked for
 * it can complete its trigger.
 */
public interface ActionHandler {
    void completePopup(TriggerPopupInfo info);
}
