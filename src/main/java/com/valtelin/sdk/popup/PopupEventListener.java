/*
 * Declares four callbacks that each receive a String payload and return nothing.
 */
package com.valtelin.sdk.popup;

public interface PopupEventListener {

    void initPopupInfo(String data);

    void onPopupWindowFinished(String data);

    void hideWindowWithinDays(String data);

    void notifyVisit(String data);
}
