/*
 * Turns remote-config rules into extra Firebase events as events are tracked. onTrack takes the
 * first Firebase-bound payload of an event and hands its name and data to handleConditions, which
 * loads the condition config, skips internal SDK events and inactive configs, then runs single
 * conditions followed by combined ones. Single conditions compare a numeric threshold against the
 * event's own value or require another event to have been reported; combined conditions require
 * every listed event in EventDao's store. Matches are sent through reportNewEvent as a Firebase
 * event.
 */
package com.valtelin.sdk.core.monitor.listener;

import android.content.Context;
import android.text.TextUtils;

import com.valtelin.sdk.analytics.EventLog;
import com.valtelin.sdk.analytics.SingleAnalyticsLog;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.firebase.remoteconfig.ConditionEvent;
import com.valtelin.sdk.core.firebase.remoteconfig.MultiCondition;
import com.valtelin.sdk.core.firebase.remoteconfig.SingleCondition;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.monitor.analytics.AnalyticsProvider;
import com.valtelin.sdk.core.monitor.dao.EventDao;
import com.valtelin.sdk.events.TrackedEventListener;
import com.valtelin.sdk.remoteconfig.RemoteConfigManager;

import java.util.List;
import java.util.Map;

public class FirebaseConditionEventListener implements TrackedEventListener {

    public static final String TAG = "FirebaseConditionEventListener";

    @Override
    public void onTrack(EventLog eventLog) {
        List<SingleAnalyticsLog> singleAnalyticsLogList = eventLog.getLogList();

        for (SingleAnalyticsLog singleAnalyticsLog : singleAnalyticsLogList) {
            //  仅上报到Firebase通道中的数据做检测
            if (singleAnalyticsLog.getAnalyticsTarget().getName().equals(AnalyticsProvider.FIREBASE.getName())) {
                handleConditions(singleAnalyticsLog.getEventName(), singleAnalyticsLog.getData());
                // At most one Firebase payload per event is checked, so conditions run once even
                // if several payloads target Firebase.
                break;
            }
        }
    }


    /**
     * 处理上报运营后台的事件条件
     *
     * @param eventValueMap 当前上报的事件中包含的参数
     */
    private void handleConditions(String eventName, Map<String, Object> eventValueMap) {
        Context context = LAASGlobalApplicationProxy.getContext();
        //  获得远程配置中事件上报的条件
        ConditionEvent conditionEvent = RemoteConfigManager.getInstance().getConditionEvent(context);
        //这几个SDK内部事件不做条件检测
        if ("custom_sdk_ui".equals(eventName)
                || "custom_sdk_failed".equals(eventName)
                || "custom_sdk_statistics".equals(eventName)) {
            return;
        }

        if (conditionEvent == null) {
            return;
        }

        //  如果工作标志为0，则不处理
        if (!"1".equals(conditionEvent.getIsWork())) {
            LogHelper.i(TAG, "remoteconfig condition_event isWork=0");
            return;
        }


        List<SingleCondition> singleConditions = conditionEvent.getSingleConditions();
        List<MultiCondition> multiConditions = conditionEvent.getMultiConditions();

        // An exception from either pass, such as a ClassCastException when the event value is not
        // a String, ends all remaining condition checks for this event.
        try {
            //  处理单一条件
            if (singleConditions != null && !singleConditions.isEmpty()) {
                handleSingleConditions(context, eventName, singleConditions, eventValueMap);
            }

            // 处理组合条件
            if (multiConditions != null && !multiConditions.isEmpty()) {
                handleMultiConditions(context, multiConditions, eventValueMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理单个条件事件
     *
     * @param title        当前事件名称
     * @param eventJsonMap 远程配置的事件列表
     */
    private void handleSingleConditions(Context context, String title, List<SingleCondition> eventJsonMap, Map<String, Object> eventValueMap) {
        LogHelper.i(TAG, "handleSingleConditions eventName=" + title);
        for (SingleCondition singleCondition : eventJsonMap) {
            // 只处理与当前事件名匹配的条件
            if (!title.equals(singleCondition.getEventName())) {
                continue;
            }
            //  条件是否可重复上报
            boolean isRepeat = "1".equals(singleCondition.getRepeat());
            String conditionName = singleCondition.getCondition();
            //  获取远程配置中指定的上报事件名
            String reportEventName = singleCondition.getReportName();
            //  事件是否上报过
            boolean hasReportedEvent = RiverDataMonitor.getInstance().hasReportedEvent(reportEventName);
            try {
                // A condition that parses as an int is a threshold; anything else, including a
                // number too large for int, drops into the event-name branch below.
                int conditionValue = Integer.parseInt(conditionName);
                // The value is read from the entry keyed by the event name itself, e.g. event
                // level_up with data {level_up: 12} and condition 10 passes since 12 >= 10; a
                // missing or empty value skips the condition.
                String realEventValue = (String) eventValueMap.get(title);
                if (TextUtils.isEmpty(realEventValue)) {
                    continue;
                }
                try {
                    int realValue = Integer.parseInt(realEventValue);
                    //  如果实际数值满足条件，上报
                    if (realValue >= conditionValue) {
                        // 是否可以持续上报
                        if (isRepeat || !hasReportedEvent) {
                            reportNewEvent(context, reportEventName);
                        }
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric event value skips only this condition.
                    e.printStackTrace();
                }
            } catch (NumberFormatException e) {
                // 条件不是数字时，视为需要先上报过的事件名
                LogHelper.w(TAG, "the condition is not number!");
                // Here the condition names an event that must already have been reported, e.g.
                // condition tutorial_done fires once tutorial_done is on record.
                if ((RiverDataMonitor.getInstance().hasReportedEvent(conditionName)
                        && (isRepeat || !hasReportedEvent))) {
                    //  历史上报过 并且 可以重复上报 或者之前没有上报过，则上报
                    reportNewEvent(context, reportEventName);
                }
            }
        }
    }

    /**
     * 处理组合条件上报
     */
    private void handleMultiConditions(Context context, List<MultiCondition> multiConditionList, Map<String, Object> eventJsonMap) {
        LogHelper.i(TAG, "handleMultiConditions");
        for (MultiCondition multiCondition : multiConditionList) {
            List<String> conditions = multiCondition.getConditions();
            if (conditions == null || conditions.isEmpty()) {
                continue;
            }
            // Every listed condition must be recorded in EventDao's store; the first missing one
            // fails the whole rule.
            boolean isAllEntry = true;
            for (String conditionName : conditions) {
                // 只要有一个条件不满足就跳过
                if (!(EventDao.getInstance().hasReportedEvent(context, conditionName))) {
                    isAllEntry = false;
                    break;
                }
            }
            // 数据库多个条件必须都存在(持久化存储了) 则需要上报新事件
            if (isAllEntry) {
                String reportName = multiCondition.getReportName();
                // Combined rules have no repeat setting: each report name is sent only if not
                // reported before.
                if (!RiverDataMonitor.getInstance().hasReportedEvent(reportName)) {
                    reportNewEvent(context, reportName);
                }
            }
        }
    }

    private void reportNewEvent(Context context, String reportName) {
        // An empty report name in the config is logged and ignored instead of sending a nameless
        // event.
        if (TextUtils.isEmpty(reportName)) {
            LogHelper.w(TAG, "reportName is null, please check remoteconfig json！！");
            return;
        }
        LogHelper.w(TAG, "report new event name=" + reportName);
        // The new event is tracked in the Firebase target only, under the report name, with the
        // other arguments null or zero.
        RiverDataMonitor.getInstance().trackEventInSingleAnalytics(AnalyticsProvider.FIREBASE, reportName, null, 0, null);
    }
}
