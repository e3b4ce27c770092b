/*
 * Holds a process-wide debug switch that setEnabled writes, and sends debug messages to LogHelper
 * under one fixed tag.
 */
package com.valtelin.sdk.media;

import com.valtelin.sdk.common.log.LogHelper;

public class DebugLogger {
    private static final String logTag = "DebugLogger";
    /**
     * Static, so it is shared by every caller; it starts false.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        if (enabled) {
            DebugLogger.enabled = true;
        } else {
            DebugLogger.enabled = false;
        }
    }

    public static void logDebug(String msg) {
        LogHelper.d(logTag, msg);
    }

}
