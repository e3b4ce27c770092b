/*
 * Holds a traceroute outcome as a mutable numeric code plus message; instance() starts both at -1
 * and empty.
 */
package com.valtelin.sdk.core.diagnosis.net.traceroute

data class TraceRouteResult(
        var code: Int,
        var message: String
) {
    companion object {
        fun instance(): TraceRouteResult {
            return TraceRouteResult(-1, "")
        }
    }

    override fun toString(): String {
        return "TraceRouteResult(code=$code, message=$message)"
    }
}
