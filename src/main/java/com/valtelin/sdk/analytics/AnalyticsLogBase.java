/*
 * Holds the event name and data map shared by concrete trackable logs; the accessors store and
 * return the references as given, without copying or null checks.
 */
package com.valtelin.sdk.analytics;

import java.util.Map;

/**
 * 一次完整埋点事件的参数
 */
public abstract class AnalyticsLogBase extends AnalyticsTrackable {

    /**
     * 事件名称
     */
    protected String eventName;


    /**
     * 每个事件的具体数据
     */
    protected Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }

    public String getEventName() {
        return eventName;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
