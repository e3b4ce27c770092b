/*
 * A stateless object whose methods each delegate to one call on the shared bus. subscribe is an
 * alias of register, so both names reach the same register call.
 */
package com.valtelin.sdk.event

import com.valtelin.sdk.event2.SdkEvent
import com.valtelin.sdk.eventbus.EventSubscriber as BusSubscriber

/**
 * Kotlin entry to the SDK event bus, called as `EventBus.register(...)` / `EventBus.post(...)`.
 * Every call goes to the one bus, [com.valtelin.sdk.eventbus.EventBus.INSTANCE], so Java and
 * Kotlin subscribers see the same events.
 */
object EventBus {

    fun register(subscriber: BusSubscriber<out Any?>) {
        com.valtelin.sdk.eventbus.EventBus.INSTANCE.register(subscriber)
    }

    /** Same as [register]. */
    fun subscribe(subscriber: BusSubscriber<out Any?>) {
        register(subscriber)
    }

    fun unregister(subscriber: BusSubscriber<out Any?>) {
        com.valtelin.sdk.eventbus.EventBus.INSTANCE.unregister(subscriber)
    }

    /**
     * Returns once the event is handed to the bus; delivery then follows that bus's rules.
     */
    fun post(event: SdkEvent<out Any?>) {
        com.valtelin.sdk.eventbus.EventBus.INSTANCE.post(event)
    }
}
