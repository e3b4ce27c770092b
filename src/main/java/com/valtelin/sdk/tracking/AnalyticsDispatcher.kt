/*
 * A singleton that holds no callbacks itself: registerCallback and addCallback do the same thing,
 * both handing the callback to AdPlatformManager.
 */
package com.valtelin.sdk.tracking

import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.platform.AdPlatformManager

/**
 * The ad channel data callbacks: each registered callback receives the attribution (conversion)
 * data the ad platforms report, or their failure, through [AdPlatformManager].
 */
class AnalyticsDispatcher private constructor() {

    fun registerCallback(callback: RequestCallback<in Map<String, String>>) {
        addCallback(callback)
    }

    @Suppress("UNCHECKED_CAST")
    fun addCallback(callback: RequestCallback<in Map<String, String>>) {
        // The cast only drops the in-projection; generics are erased, so the same object is passed
        // on.
        AdPlatformManager.getInstance().addCallback(callback as RequestCallback<Map<String, String>>)
    }

    companion object {
        @JvmField
        val instance: AnalyticsDispatcher = AnalyticsDispatcher()

        @JvmStatic
        fun getInstance(): AnalyticsDispatcher = instance
    }
}
