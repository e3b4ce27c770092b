/*
 * Passes every account event it receives, for the event type it was registered under, to the
 * deeplink popup action so any pending deeplink popup is cancelled.
 */
package com.valtelin.sdk.action2

import com.valtelin.sdk.event2.SDKEvent as AccountEvent
import com.valtelin.sdk.event.EventSubscriber

internal class AccountEventSubscriber(private val popupAction: DeeplinkPopupAction,
                                      eventType: Any) : EventSubscriber<AccountEvent>(
    eventType = eventType
) {

    override fun onReceive(event: AccountEvent) {
        // 切换账号等事件,取消弹框
        popupAction.cancelDeeplinkPopup()
    }
}
