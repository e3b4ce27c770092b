/*
 * Constants run from VERBOSE through ASSERT to SUPRESS, so ordinal order follows this list.
 */
package com.valtelin.sdk.ad;

/**
 * Log level shared by the ad platform plugins; each plugin maps it onto its own SDK's levels.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    ASSERT,
    SUPRESS
}
