/*
 * Runs a traceroute beside the remaining interceptors when a network is available, gathering its
 * progress, failure and finish messages into one buffer that is handed to the chain after both the
 * chain and the traceroute setup have completed.
 */
package com.valtelin.sdk.traceroutelog

import com.valtelin.sdk.common.utils.NetworkUtils
import com.valtelin.sdk.core.diagnosis.net.traceroute.TraceRoute
import com.valtelin.sdk.core.diagnosis.net.traceroute.TraceRouteResult
import com.valtelin.sdk.diagnosis.Interceptor as Interceptor2
import kotlinx.coroutines.async

/**
 * Collects traceroute logs for diagnosis.
 */
class TraceRouteLogCollector : Interceptor2, TraceRouteListener {
    private val logBuffer = StringBuilder(256)

    private fun appendText(text: String) {
        logBuffer.append(text)
    }

    override suspend fun intercept(chain: Interceptor2.Chain) {
        val deferredTask = chain.scope.async {
            // With no network, neither the callback nor initialize is set, so the chain receives
            // whatever the buffer already holds.
            if (NetworkUtils.isNetworkAvailable(chain.applicationContext)) {
                TraceRoute.INSTANCE.setCallback(this@TraceRouteLogCollector)
                TraceRoute.INSTANCE.initialize(chain.applicationContext)
            }
        }
        chain.proceed()
        deferredTask.await()
        chain.logInfo.append(logBuffer)
        logBuffer.clear()
    }

    override fun onFailed(code: Int, reason: String) {
        // Newlines on both sides keep the failure text apart from the hop lines added by onUpdate.
        appendText("\ntraceroute failed.code:$code,reason:$reason\n")
    }

    override fun onSuccess(traceRouteResult: TraceRouteResult) {
        // The result object is not read; only a closing marker is logged.
        appendText("traceroute finish \n\n")
    }

    override fun onUpdate(text: String) {
        appendText(text)
    }
}
