/*
 * Turns a throwable's full stack trace into text and writes it to the target's error log.
 */
package com.valtelin.sdk.report;

import android.util.Log;

import com.valtelin.sdk.logging.ReportTarget;

/**
 * Sends an error, with its stack trace, to a report target's log.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(ReportTarget target, Throwable error) {
        // With a null target or error, nothing is logged.
        if (target == null || error == null) {
            return;
        }
        target.logError(Log.getStackTraceString(error));
    }
}
