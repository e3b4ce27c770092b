/*
 * When a worker snapshot exists, it replaces the exception's own stack trace, so a report shows
 * where the worker was rather than where the waiting code gave up.
 */
package com.valtelin.sdk.peninksdk.tools.threading.safe

import java.util.concurrent.TimeoutException

/**
 * A timed block ran out of time. Carries the timeout as its cause and, when the worker thread had
 * started, a snapshot of that thread's stack at the moment the wait expired.
 */
class ExecutionTimeoutException(
    cause: TimeoutException,
    val workerStackTrace: List<StackTraceElement>?,
) : Exception(cause.message ?: "execution timed out", cause) {
    init {
        // A null or empty snapshot keeps the trace filled in at construction.
        if (!workerStackTrace.isNullOrEmpty()) {
            stackTrace = workerStackTrace.toTypedArray()
        }
    }
}
