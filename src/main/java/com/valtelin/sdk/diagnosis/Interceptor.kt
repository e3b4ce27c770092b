package com.valtelin.sdk.diagnosis

import android.content.Context
import kotlinx.coroutines.CoroutineScope

interface Interceptor {
    /**
     * Calling chain.proceed runs the remaining interceptors.
     */
    suspend fun intercept(chain: Chain)

    interface Chain {
        val applicationContext: Context

        val logInfo: StringBuilder

        val scope: CoroutineScope

        suspend fun proceed()
    }
}
