/*
 * Hands a subscriber's delivery to an ExecutorManager task; the active flag is checked when the
 * task runs, so a subscriber deactivated before then receives nothing.
 */
package com.valtelin.sdk.eventbus;

import com.valtelin.sdk.event2.SdkEvent;
import com.valtelin.sdk.util.ExecutorManager;

public final class AsyncDispatcher implements Dispatcher2<SdkEvent<? extends Object>> {

    private final void dispatchEvent(EventSubscriber subscriber, SdkEvent event) {
        if (subscriber.getActive()) {
            subscriber.onReceive(event.getParams());
        }
    }

    @Override
    public void dispatch(EventSubscriber<? extends Object> eventSubscriber, SdkEvent<? extends Object> sdkEvent) {
        ExecutorManager.getInstance().executeTask(() -> this.dispatchEvent(eventSubscriber, sdkEvent));
    }
}
