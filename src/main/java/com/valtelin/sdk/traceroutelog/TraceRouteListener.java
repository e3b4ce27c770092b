/*
 * Receives a trace-route run's result, its progress text, or a failure code and message.
 */
package com.valtelin.sdk.traceroutelog;

import com.valtelin.sdk.core.diagnosis.net.traceroute.TraceRouteResult;

public interface TraceRouteListener {
    void onSuccess(final TraceRouteResult traceRouteResult);

    void onUpdate(final String info);

    void onFailed(final int code, final String msg);
}
