package com.valtelin.sdk.event

import com.valtelin.sdk.core.eventbus.model.ThreadMode

/**
 * A subscriber of the SDK event bus as the Kotlin callers declare it: the event it listens to
 * may be given as `eventType` or as `eventName`, and a null thread mode means POSTING. Otherwise
 * it is [com.valtelin.sdk.eventbus.EventSubscriber].
 */
abstract class EventSubscriber<T>(
    threadMode: ThreadMode? = ThreadMode.POSTING,
    eventType: Any? = null,
    active: Boolean = true,
    sticky: Boolean = false,
    delay: Long = 0,
    onlyRunOnce: Boolean = false,
    eventName: Any? = null,
) : com.valtelin.sdk.eventbus.EventSubscriber<T>(
    threadMode ?: ThreadMode.POSTING,
    eventType ?: eventName,
    active,
    sticky,
    delay,
    onlyRunOnce,
)
