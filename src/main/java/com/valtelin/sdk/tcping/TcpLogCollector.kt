/*
 * Mirrors the HTTP collector for TCP ping: it registers as the ping task's listener, initializes
 * it alongside the rest of the chain, and copies the gathered text out once both finish.
 */
package com.valtelin.sdk.tcping

import com.valtelin.sdk.diagnosis.Interceptor as Interceptor2
import kotlinx.coroutines.async

/**
 * Collects TCP ping logs for diagnosis.
 */
class TcpLogCollector : Interceptor2, TcpPingTask.TcpLogListener {
    private val logBuffer = StringBuilder(256)

    override suspend fun intercept(chain: Interceptor2.Chain) {
        val deferredTask = chain.scope.async {
            TcpPingTask.instance.setListener(this@TcpLogCollector)
            TcpPingTask.instance.initialize(chain.applicationContext)
        }
        chain.proceed()
        deferredTask.await()
        chain.logInfo.append(logBuffer)
        // Emptying the buffer lets the next intercept call start without text from this run.
        logBuffer.clear()
    }

    override fun onTcpLog(log: String) {
        logBuffer.append(log)
    }
}
