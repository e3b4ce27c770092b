/*
 * Per-thread marker telling whether code is running inside a timed safe call, plus the default
 * (1000 ms) and long (3000 ms) timeouts used by the timeout helpers.
 */
package com.valtelin.sdk.timeout;

import com.valtelin.sdk.report.ErrorReporter;
import com.valtelin.sdk.logging.ReportTarget;

public final class TimeoutGuard {

    public static final TimeoutGuard INSTANCE = new TimeoutGuard();

    private final static ThreadLocal<Boolean> safeCallFlag = new ThreadLocal<>();

    /**
     * 默认超时时间
     */
    public static final long DEFAULT_TIMEOUT_MS = 1000 ;

    /**
     * 较长超时时间
     */
    public static final long LONG_TIMEOUT_MS = 3000 ;

    private TimeoutGuard(){ }

    public void enterSafeCall(){
        safeCallFlag.set(true);
    }

    public void exitSafeCall(){
        // Removes the value instead of storing false, so pooled threads keep no stale entry;
        // isInSafeCall then reads null as false.
        safeCallFlag.remove();
    }

    public boolean isInSafeCall(){
        Boolean flag = safeCallFlag.get() ;
        return flag == null ? false : flag ;
    }

    public void reportIllegalUsage(){
        // Reports a new IllegalStateException through ErrorReporter to the ReportTarget instance.
        ErrorReporter.report(ReportTarget.INSTANCE , new IllegalStateException());
    }

}
