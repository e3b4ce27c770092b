/*
 * Acts as a diagnosis interceptor that starts the HTTP task in the chain's scope with this object
 * as its listener, lets the rest of the chain run, then moves the buffered log text into the
 * chain.
 */
package com.valtelin.sdk.http

import com.valtelin.sdk.diagnosis.Interceptor as Interceptor2
import kotlinx.coroutines.async

/**
 * Collects HTTP request logs for diagnosis.
 */
class HttpLogCollector : Interceptor2, HttpTask.HttpLogListener {

    private val logBuffer = StringBuilder()

    override suspend fun intercept(chain: Interceptor2.Chain) {
        val deferredTask = chain.scope.async {
            HttpTask.instance.setListener(this@HttpLogCollector)
            HttpTask.instance.initialize(chain.applicationContext)
        }
        chain.proceed()
        // Awaiting before the append means text logged while initialize runs is included.
        deferredTask.await()
        chain.logInfo.append(logBuffer)
        logBuffer.clear()
    }

    override fun onHttpLog(message: String) {
        logBuffer.append(message)
    }
}
