/*
 * Writes one info log line about a path on disk, or a warning when the path is null or empty.
 */
package com.valtelin.sdk.util;

import com.valtelin.sdk.common.log.LogHelper;

import java.io.File;

/**
 * Logs a file path with whether the file is there and its size.
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    private LogUtil() {
    }

    public static void logPath(String path) {
        if (StringUtils.isEmpty(path)) {
            LogHelper.w(TAG, "path is empty");
            return;
        }
        File file = new File(path);
        // A missing file logs size=0, because File.length() returns 0 then; exists tells that
        // apart from an empty file.
        LogHelper.i(TAG, "path=" + path + " exists=" + file.exists() + " size=" + file.length());
    }
}
