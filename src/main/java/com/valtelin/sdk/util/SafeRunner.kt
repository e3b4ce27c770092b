/*
 * Exposes the top-level runners of com.valtelin.sdk.timeout as static members for Java. Each one
 * passes its block straight through and returns that package's Result unchanged.
 */
package com.valtelin.sdk.util

import com.valtelin.sdk.timeout.TimeoutGuard

/**
 * Runs a check so that nothing it throws, and no hang, escapes: the outcome comes back as a
 * Result. The timed forms run on the worker executor (see com.valtelin.sdk.timeout).
 */
object SafeRunner {
    // The JvmName annotations keep the plain names for Java callers (functions returning Result
    // are otherwise name-mangled on the JVM); Java sees the Result as Object.

    @JvmStatic
    @JvmName("runSafely")
    fun <T> runSafely(block: () -> T): Result<T> = com.valtelin.sdk.timeout.runSafely(block)

    /** Like runSafely, under the default (long, 3000 ms) timeout. */
    @JvmStatic
    @JvmName("runSafelyTimed")
    fun <T> runSafelyTimed(block: () -> T): Result<T> =
        com.valtelin.sdk.timeout.runWithDefaultTimeout(block)

    /**
     * Makes the same call as runSafelyTimed, under another name.
     */
    @JvmStatic
    @JvmName("runWithDefaultTimeout")
    fun <T> runWithDefaultTimeout(block: () -> T): Result<T> =
        com.valtelin.sdk.timeout.runWithDefaultTimeout(block)

    /**
     * The form Java callers use: bit 0 of defaultMask set means timeoutMs was left out, and the
     * default (long) timeout applies; the last argument is ignored.
     */
    @JvmStatic
    @JvmName("runWithDefaultTimeout")
    fun <T> runWithDefaultTimeout(timeoutMs: Long, block: () -> T, defaultMask: Int, unused: Any?): Result<T> =
        if ((defaultMask and 1) != 0) {
            // Example: mask 1 with timeoutMs 500 ignores the 500 and uses the default, while mask
            // 0 uses 500 as given.
            com.valtelin.sdk.timeout.runWithDefaultTimeout(block)
        } else {
            com.valtelin.sdk.timeout.runWithTimeout(timeoutMs, block)
        }

    /**
     * From Kotlin, timeoutMs may be left out and then takes TimeoutGuard.DEFAULT_TIMEOUT_MS. Java
     * must pass both arguments, unless it uses the masked form.
     */
    @JvmStatic
    @JvmName("runWithTimeout")
    fun <T> runWithTimeout(timeoutMs: Long = TimeoutGuard.DEFAULT_TIMEOUT_MS, block: () -> T): Result<T> =
        com.valtelin.sdk.timeout.runWithTimeout(timeoutMs, block)
}
