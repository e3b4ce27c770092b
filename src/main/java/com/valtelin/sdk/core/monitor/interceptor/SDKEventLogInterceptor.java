/*
 * Rewrites each tracked event's per-target payloads in place before they are sent, and never
 * blocks an event. intercept first logs every payload, then picks one path per target from the
 * event flags and the target. With bit1 and bit8 both set, AppsFlyer payloads get user parameters
 * folded into a JSON string. Otherwise AppsFlyer payloads get public parameters folded in unless
 * bit1 is set, and every other target gets public parameters merged as a flat map.
 */
package com.valtelin.sdk.core.monitor.interceptor;

import com.valtelin.sdk.analytics.AnalyticsTargetMatcher;
import com.valtelin.sdk.analytics.EventLog;
import com.valtelin.sdk.analytics.SingleAnalyticsLog;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.monitor.analytics.AnalyticsProvider;
import com.valtelin.sdk.core.monitor.utils.TrackEventUtil;
import com.valtelin.sdk.events.EventFlags;
import com.valtelin.sdk.events.EventInterceptor2;
import com.valtelin.sdk.util.GsonProvider;

import java.util.Map;

/*
 * @description SDK执行事件打点时候的拦截处理
 */
@SuppressWarnings("unchecked")
public class SDKEventLogInterceptor implements EventInterceptor2 {

    @Override
    public boolean intercept(EventLog eventLog) {
        // 打印事件名 原始数据
        printEventInfo(eventLog);
        // Each target's payload is handled on its own, so one event carrying several targets can
        // end up with different rewrites per target.
        for (SingleAnalyticsLog singleAnalyticsLog : eventLog.getLogList()) {
            // 两个标志位同时设置时，只追加玩家参数
            if (EventFlags.isBit1(eventLog.getFlags()) && EventFlags.isBit8(eventLog.getFlags())) {
                eventAppendPlayerProperties(singleAnalyticsLog, eventLog.getFlags());
            } else {
                //  1、对appsFlyer通道的数据公参兼容
                if (AnalyticsTargetMatcher.matches(AnalyticsProvider.APPSFLYER, singleAnalyticsLog)) {
                    addAppsFlyerCommonProperties(singleAnalyticsLog, eventLog.getFlags());
                } else {
                    // 2、其他通道添加公参
                    Map<String, Object> pubParams = TrackEventUtil.getPublicParams();
                    // Public parameters go in first so event data wins on a shared key, e.g.
                    // public {os: a} plus data {os: b} keeps b; the merged map then replaces the
                    // payload.
                    pubParams.putAll(singleAnalyticsLog.getData());
                    singleAnalyticsLog.setData(pubParams);
                }
            }
        }
        // Returning false lets the event continue; this interceptor only rewrites data.
        return false;
    }

    /**
     * 针对上报到AppsFlyer通道的数据的公参兼容
     * <p>
     * 只有map中的数据只有一层时才适配，否则不做适配
     */
    private void addAppsFlyerCommonProperties(SingleAnalyticsLog singleAnalyticsLog, int flag) {
        try {
            // flag = eventFlagBit1 则不添加公参
            if (EventFlags.isBit1(flag)) {
                return;
            }
            Map<String, Object> appData = singleAnalyticsLog.getData();
            // A payload with several entries is left untouched after the error log; an empty map
            // also passes through unchanged because the loop below has nothing to visit.
            if (appData.size() > 1) {
                LogHelper.e("RiverDataMonitor", "后台数据库接收appsflyer数据时，只接收map中第一条数据，请检查你的参数上报");
                return;
            }
            // 只传入一层数据
            for (String key : appData.keySet()) {
                Object value = appData.get(key);
                // A non-map value is left as it is; only a nested map is flattened into one JSON
                // string under the same key, with its own entries overriding public parameters.
                if (value instanceof Map) {
                    Map<String, Object> pubParams = TrackEventUtil.getPublicParams();
                    pubParams.putAll((Map<? extends String, ?>) value);
                    String values = GsonProvider.getGson().toJson(pubParams);
                    //移除上报值
                    appData.clear();
                    appData.put(key, values);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 上报AppsFlyer事件的时候，追加玩家基本信息等公共参数
     */
    private void eventAppendPlayerProperties(SingleAnalyticsLog singleAnalyticsLog, int flags) {
        try {
            if (!AnalyticsTargetMatcher.matches(AnalyticsProvider.APPSFLYER, singleAnalyticsLog)) {
                return;
            }
            Map<String, Object> appData = singleAnalyticsLog.getData();
            // Only a single-entry payload is rewritten, e.g. {level: 5} becomes {level: JSON of
            // level plus the added user parameters}.
            if (appData.size() != 1) {
                // appsflyer只需要传一层数据
                return;
            }
            // 只传入一层数据
            for (String key : appData.keySet()) {
                // The user parameters go into the payload map itself, so the JSON below holds the
                // original entry together with them.
                TrackEventUtil.addUserParams(appData);
                String value = GsonProvider.getGson().toJson(appData);
                //移除上报值
                appData.clear();
                appData.put(key, value);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 打印埋点 source data
     */
    private void printEventInfo(EventLog eventLog) {
        //  输出监控数据
        for (SingleAnalyticsLog singleAnalyticsLog : eventLog.getLogList()) {
            StringBuilder sb = new StringBuilder();
            sb.append("analyticsTarget=")
                    .append(singleAnalyticsLog.getAnalyticsTarget().getName())
                    .append(", flag=")
                    .append(eventLog.getFlags())
                    .append(", eventName=")
                    .append(eventLog.getEventName())
                    .append(", raw data=")
                    .append(singleAnalyticsLog.getData().toString());
            LogHelper.i("SDKEventInterceptor", sb.toString());
        }
    }

}
