package com.valtelin.sdk.diagnosis

import android.content.Context
import kotlinx.coroutines.CoroutineScope

class RealInterceptorChain(
    override val applicationContext: Context,
    private val interceptors: List<Interceptor>,
    private val index: Int,
    override val scope: CoroutineScope,
    override val logInfo: StringBuilder
) : Interceptor.Chain {

    override suspend fun proceed() {
        // Once the index passes the last interceptor the chain ends here, so an empty list does
        // nothing.
        if (index >= interceptors.size) {
            return
        }
        // Each step gets a new chain one index further that shares the list, scope and log buffer,
        // so every interceptor appends to the same StringBuilder.
        val next = RealInterceptorChain(applicationContext, interceptors, index + 1, scope, logInfo)
        interceptors[index].intercept(next)
    }
}
