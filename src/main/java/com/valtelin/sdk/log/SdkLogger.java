package com.valtelin.sdk.log;

import com.valtelin.sdk.common.log.LogHelper;

/**
 * SDK 日志的简便入口，统一使用 SDK 的日志标签
 */
public final class SdkLogger {

    private SdkLogger() {
    }

    public static void debug(String msg) {
        LogHelper.d(LogHelper.getLogTag(), msg);
    }

    public static void info(String msg) {
        LogHelper.i(LogHelper.getLogTag(), msg);
    }
}
