/*
 * Rejects a null log, event name or entry list with a warning. Otherwise it replaces each entry's
 * missing data map with an empty one, so the entries it passed carry a map when tracked.
 */
package com.valtelin.sdk.analytics;

import com.valtelin.sdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 事件有效性检查类
 */
public class EventLogValidator {

    public static final String TAG = "RiverUnionAnalytics";


    public static boolean validate(EventLog param) {
        if (param == null) {
            LogHelper.w(TAG, "event params is null!");
            return false;
        }
        if (param.getEventName() == null) {
            LogHelper.w(TAG, "eventName is null!");
            return false;
        }
        List<SingleAnalyticsLog> logList = param.getLogList();
        if (logList == null) {
            LogHelper.w(TAG, "event params is null!");
            return false;
        }
        // An empty list passes, while a null entry in the list throws here.
        for (SingleAnalyticsLog log : logList) {
            if (log.data == null) {
                log.data = new HashMap<>();
            }
        }
        return true;
    }
}
