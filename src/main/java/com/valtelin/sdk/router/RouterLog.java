/*
 * Logging facade for the router that forwards tag and message to LogHelper.router with a fixed
 * number per method: 1 for verbose, 2 for debug, 3 for info, 4 for warn and 5 for error.
 */
package com.valtelin.sdk.router;

import com.valtelin.sdk.common.log.LogHelper;

public class RouterLog {

    public static void debug(String tag, String msg) {
        LogHelper.router(2, tag, msg);
    }

    public static void error(String tag, String msg) {
        LogHelper.router(5, tag, msg);
    }

    public static void info(String tag, String msg) {
        LogHelper.router(3, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        LogHelper.router(1, tag, msg);
    }

    public static void warn(String tag, String msg) {
        LogHelper.router(4, tag, msg);
    }

}
