/*
 * Sets up SDK logging from manifest metadata: initDebug reads the debug flag and log mode,
 * initializes LogHelper, then runs a background task that switches logging to mode 1 if a log.txt
 * file exists in the external cache directory.
 */
package com.valtelin.sdk.api;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.config3.LaasGlobalKeys;
import com.valtelin.sdk.deeplink.DebugTipController;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.ManifestUtil;

import java.io.File;

/**
 * 描述：初始化log相关
 */
public class DebugLogSetup {


    public void onCreate(Context context) {
    }

    /**
     * Runs on an executor task after LogHelper.init has already applied currentLogMode, so
     * LogHelper is reset only when a found log.txt yields a different mode.
     */
    private void existLogFile(Context context, int currentLogMode) {
        boolean isExistLog = false;
        File file = context.getExternalCacheDir();
        // With no external cache directory the file counts as absent and the mode is left
        // unchanged.
        if (file != null) {
            final String m_sCacheDir = file.getAbsolutePath();
            File logFile = new File(m_sCacheDir + File.separator + "log.txt");
            isExistLog = logFile.exists();
        }

        int logMode = currentLogMode;
        if (isExistLog) {
            logMode = 1;
        }
        if (logMode != currentLogMode) {
            LogHelper.reSetLogMode(context, logMode);
        }
    }

    protected void initDebug(Context context, String TAG) {
        boolean debug =
                ManifestUtil.getMetaDataBoolean(context, LaasGlobalKeys.DEBUG_MODE, false);
        DebugTipController.setDebug(debug);
        int currentLogMode =
                ManifestUtil.getMetaDataInt(context, LaasGlobalKeys.LOG_MODE, -1);
        /**log mode**/
        /* 如果 LOG_MODE 没有配置，按照是否 debug 来配置 log mode*/
        if (currentLogMode == -1) {
            // An absent LOG_MODE (-1) maps debug to mode 1 and release to 2; e.g. debug=false
            // gives 2, later raised to 1 if log.txt exists.
            currentLogMode = debug ? 1 : 2;
        }

        LogHelper.init(context, TAG, currentLogMode);
        final int finalCurrentLogMode = currentLogMode;
        ExecutorManager.getInstance().submitTask(() -> {
            existLogFile(context, finalCurrentLogMode);
        });
    }
}
