/*
 * Schedules delivery on the main thread after the subscriber's own delay; the active flag is read
 * only when the task runs, so unregistering during the delay drops the event.
 */
package com.valtelin.sdk.eventbus;

import com.valtelin.sdk.event2.SdkEvent;
import com.valtelin.sdk.util.ExecutorManager;

public final class MainDispatcher implements Dispatcher2<SdkEvent<? extends Object>> {

    private final void dispatchEvent(EventSubscriber subscriber, SdkEvent event) {
        if (subscriber.getActive()) {
            subscriber.onReceive(event.getParams());
        }
    }

    @Override
    public void dispatch(EventSubscriber<? extends Object> eventSubscriber, SdkEvent<? extends Object> sdkEvent) {
        ExecutorManager.getInstance().runDelayedOnMainThread(() -> this.dispatchEvent(eventSubscriber, sdkEvent), eventSubscriber.getDelay());
    }
}
