/*
 * Wraps work so failures come back as a Result instead of being thrown: runSafely only catches,
 * while runWithTimeout also moves the block onto the worker executor and bounds the caller's wait.
 * runTracked is the task body; it flags the worker through TimeoutGuard and publishes its thread
 * so a timed-out wait can capture the worker's stack.
 */
package com.valtelin.sdk.timeout

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.executor.WorkerExecutor
import com.valtelin.sdk.peninksdk.tools.threading.safe.ExecutionTimeoutException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs block and catches whatever it throws.
 */
fun <T> runSafely(block: () -> T): Result<T> = runCatching { block() }

/**
 * Uses LONG_TIMEOUT_MS (3000 ms), not DEFAULT_TIMEOUT_MS.
 */
fun <T> runWithDefaultTimeout(block: () -> T): Result<T> =
    runWithTimeout(TimeoutGuard.LONG_TIMEOUT_MS, block)

/**
 * Runs block on the worker executor and waits up to timeoutMs (DEFAULT_TIMEOUT_MS, 1000 ms, when
 * omitted). The Result holds the value, the submit or run failure, or an
 * ExecutionTimeoutException.
 */
fun <T> runWithTimeout(timeoutMs: Long = TimeoutGuard.DEFAULT_TIMEOUT_MS, block: () -> T): Result<T> {
    // Written by the worker and read by the calling thread after a timeout, so it needs the
    // AtomicReference's cross-thread visibility.
    val executionThread = AtomicReference<Thread?>(null)

    // 检测嵌套调用（当前线程已在执行 safeWithTimeout 任务）
    if (TimeoutGuard.INSTANCE.isInSafeCall) {
        // Nested use only logs a warning; the call still goes ahead.
        LogHelper.w("SafeWithTimeout", "Illegal usage of safeWithTimeout detected!")
    }

    // 提交任务到线程池
    // Submitting can itself throw, for example on rejection or a null executor; that becomes a
    // failed Result.
    val future: Future<T> = try {
        WorkerExecutor.getExecutor().submit<T> { runTracked(executionThread, block) }
    } catch (e: Throwable) {
        return Result.failure(e)
    }

    // TimeoutException, an ExecutionException wrapping the block's error, and
    // InterruptedException all become failures here.
    val result: Result<T> = try {
        // The caller blocks here for at most timeoutMs; success holds exactly the block's return
        // value.
        Result.success(future.get(timeoutMs, TimeUnit.MILLISECONDS))
    } catch (e: TimeoutException) {
        // The thread is published inside runTracked, so it is still null if the task had not
        // started before the timeout. A snapshot of where the worker was when the wait expired is
        // attached to the timeout exception.
        val stackTrace: List<StackTraceElement>? = executionThread.get()?.stackTrace?.filterNotNull()
        Result.failure(ExecutionTimeoutException(e, stackTrace))
    } catch (e: Throwable) {
        Result.failure(e)
    }

    // After any failure, including a timeout, the task is cancelled with interruption. A failure
    // of cancel itself is dropped.
    if (result.isFailure) {
        // cancel(true) interrupts the worker, but a block that ignores interruption keeps running
        // after this returns.
        runCatching { future.cancel(true) }
    }
    return result
}

/**
 * Marks the worker thread and publishes it for the stack capture. The finally block clears the
 * mark so the pooled thread is not left flagged.
 */
private fun <T> runTracked(executionThread: AtomicReference<Thread?>, block: () -> T): T {
    // The flag is set before the try, so exitSafeCall in finally runs only once it was entered.
    TimeoutGuard.INSTANCE.enterSafeCall()
    try {
        executionThread.set(Thread.currentThread())
        return block()
    } finally {
        TimeoutGuard.INSTANCE.exitSafeCall()
    }
}
