/*
 * Runs blocks and returns a Result-style object instead of throwing. runWithTimeout submits the
 * block, wrapped in runTracked, to the shared worker executor; runTracked marks the worker thread
 * through TimeoutGuard and records it. The caller then waits on the Future: a timeout becomes an
 * ExecutionTimeoutException carrying the worker's current stack, and any failure cancels the
 * Future with interruption. runSafely captures errors the same way but runs the block directly,
 * with no thread or time limit.
 */
package com.valtelin.sdk.timeout;

import com.valtelin.sdk.executor.WorkerExecutor;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.peninksdk.tools.threading.safe.ExecutionTimeoutException;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;

public final class SafeWithTimeoutKt {
    
    /**
     * Runs the block on the calling thread; any Throwable, errors included, becomes a failure
     * value instead of propagating.
     */
    public static final <T> Object runSafely(final Function0<? extends T> block) {
        Object resultObject ;
        try {
            resultObject = Result.constructor_impl(block.invoke());
        } catch (Throwable e) {
            resultObject = Result.constructor_impl(ResultKt.createFailure(e));
        }
        return resultObject;
    }

    /**
     * Uses LONG_TIMEOUT_MS, 3000 ms, not the 1000 ms default.
     */
    public static final <T> Object runWithDefaultTimeout(final Function0<? extends T> block) {
        return runWithTimeout(TimeoutGuard.LONG_TIMEOUT_MS ,block) ;
    }

    /**
     * When bit 0 of defaultMask is set, the given timeoutMs is replaced by 1000 ms: mask 1 with
     * 5000 gives 1000, while mask 0 keeps 5000. The last argument is never read.
     */
    public static Object runWithTimeout(long timeoutMs , Function0 block,int defaultMask, Object unused) {
        if ((defaultMask & 1) != 0) {
            timeoutMs = TimeoutGuard.DEFAULT_TIMEOUT_MS ;
        }
        return runWithTimeout(timeoutMs ,block) ;
    }

    public static final <T> Object runWithTimeout(long timeoutMs , final Function0<? extends T> block) {
        // Set by runTracked on the worker thread so a timeout can capture that thread's stack; it
        // is still null if the task had not started when the wait ended.
        final AtomicReference<Thread> executionThread = new AtomicReference(null);

        /**
         * 检测嵌套调用（当前线程已在执行 safeWithTimeout 任务）
         */
        if(TimeoutGuard.INSTANCE.isInSafeCall()){
            // The flag is per thread and is set only by runTracked, so this fires when a block
            // already running under runWithTimeout calls it again; it only logs and carries on.
            LogHelper.w("SafeWithTimeout" , "Illegal usage of safeWithTimeout detected!");
        }

        /**
         * 提交任务到线程池
         */
        
        Object asyncResultObject;
        try {
            // A rejected or failed submission is returned as a failure at once, without waiting.
            asyncResultObject = Result.constructor_impl(WorkerExecutor.getExecutor().submit(() -> runTracked(executionThread ,block)));
        } catch (Throwable e) {
            asyncResultObject = Result.constructor_impl(ResultKt.createFailure(e));
        }

        Throwable throwable = Result.exceptionOrNull_impl(asyncResultObject);
        if (throwable == null) {
            Future future = (Future) asyncResultObject;
            Object safeResult1;
            try {
                // Blocks the caller for at most timeoutMs. A block that throws arrives as an
                // ExecutionException with the block's exception as its cause, and it is kept
                // unwrapped.
                safeResult1 = Result.constructor_impl(future.get(timeoutMs, TimeUnit.MILLISECONDS));
            } catch (Throwable e) {
                safeResult1 = Result.constructor_impl(ResultKt.createFailure(e));
            }

            Throwable timeoutThrowable = Result.exceptionOrNull_impl(safeResult1);
           
            TimeoutException timeoutEx ;
            if (timeoutThrowable != null) {
                try {
                    if (timeoutThrowable instanceof TimeoutException) {
                        timeoutEx = (TimeoutException) timeoutThrowable ;
                        // The worker's stack shows where the block was at the moment the wait ran
                        // out.
                        Thread t = executionThread.get() ;
                        List<StackTraceElement> stackTrace = null;
                        if (t != null) {
                            StackTraceElement[] stackTrace2 = t.getStackTrace();
                            if (stackTrace2 != null) {
                                stackTrace = ArraysKt.filterNotNull(stackTrace2);
                            }
                        }
                       throw new ExecutionTimeoutException(  timeoutEx , stackTrace);

                    } else {
                        // Other failures, such as ExecutionException or InterruptedException, are
                        // rethrown only to be caught just below and stored unchanged.
                        throw timeoutThrowable;
                    }
                } catch (Throwable e) {
                    safeResult1 = Result.constructor_impl(ResultKt.createFailure(e));
                }
            }
          
            // After a timeout, cancel(true) interrupts the worker; a block that ignores
            // interruption keeps running, and an already finished task is unaffected.
            if (Result.exceptionOrNull_impl(safeResult1) != null) {
                try {
                    Result.constructor_impl(future.cancel(true));
                } catch (Throwable e) {
                    Result.constructor_impl(ResultKt.createFailure(e));
                }
            }
            return safeResult1;

           
        } else {
            return Result.constructor_impl(ResultKt.createFailure(throwable));
        }
    }

    /**
     * Runs on the worker thread. The finally clears the mark even when the block throws, so a
     * pooled thread is not left flagged for later tasks.
     */
    private static final Object  runTracked(AtomicReference executionThread ,Function0 block){

        TimeoutGuard.INSTANCE.enterSafeCall();
        try {
           executionThread.set(Thread.currentThread());
           return block.invoke() ;
        } finally {
            TimeoutGuard.INSTANCE.exitSafeCall();
        }

    }

}
