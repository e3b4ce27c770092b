package com.valtelin.sdk.eventbus

import com.valtelin.sdk.core.eventbus.model.ThreadMode

/*
 * @description: Event subscriber
 */
abstract class EventSubscriber<T>(
    //Thread mode the subscriber is invoked with
    val threadMode: ThreadMode = ThreadMode.POSTING,
    //Listen on what type of event
    val eventType: Any?,
    //Listen state,true:active, false: inactive
    var active: Boolean = true,
    //Whether the subscription is sticky
    val sticky: Boolean = false,
    //Present post event delay time.0:immediately,>0 delay time
    val delay: Long = 0,
    //Whether the subscriber is called back only once
    val onlyRunOnce: Boolean = false,
) {
    /**
     * Callback for each delivered event; threadMode, delay, sticky and onlyRunOnce above describe
     * how delivery is requested.
     */
    abstract fun onReceive(event: T)
}
