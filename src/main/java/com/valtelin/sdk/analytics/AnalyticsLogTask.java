/*
 * Wraps one log for deferred dispatch; run invokes its track and skips a null log.
 */
package com.valtelin.sdk.analytics;

/**
 * 单个埋点日志的追踪任务
 */
public class AnalyticsLogTask {

    private AnalyticsLogBase log;

    public AnalyticsLogTask(AnalyticsLogBase log){
       this.log = log;
    }

    public void run() {
        if (log != null) {
            log.track();
        }
    }
}
