/*
 * Groups one event name with one entry per target channel, plus flags and listeners that the
 * dispatcher reads. Its own track sends the shared name and each entry's data to that entry's
 * channel.
 */
package com.valtelin.sdk.analytics;

import com.valtelin.sdk.events.TrackedEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件追踪参数
 */
public class EventLog extends AnalyticsTrackable {

    /**
     * 埋点数据列表
     */
    private List<SingleAnalyticsLog> logList = new ArrayList<>();

    /**
     * Replacing the list with null makes track and addLog throw; the validator rejects such a log.
     */
    public void setLogList(List<SingleAnalyticsLog> logList) {
        this.logList = logList;
    }

    public List<SingleAnalyticsLog> getLogList() {
        return logList;
    }

    /**
     * 埋点订阅器 <br>
     * 请注意，该订阅器默认会监听该埋点的打点操作(成功或者失败)
     * 如有需要，可以在EventLog的flags中设置参数.
     * 详情设置可以参考EventFlags
     * @see com.valtelin.sdk.events.EventFlags
     */
    protected List<TrackedEventListener> trackListenerList;

    public List<TrackedEventListener> getTrackListenerList() {
        return trackListenerList;
    }

    /**
     * 事件名称
     */
    private String eventName;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return "EventLog{" +
                "logList=" + logList +
                ", eventName='" + eventName + '\'' +
                ", flags=" + flags +
                ", trackListenerList=" + trackListenerList +
                '}';
    }

    @Override
    public void track() {
        // Uses this log's eventName rather than each entry's own, and ignores each entry's
        // callback; an empty list sends nothing.
        for (SingleAnalyticsLog log : logList) {
            log.analyticsTarget.trackEvent(eventName, log.getData());
        }
    }

    /**
     * 属性开关，详见{@link com.valtelin.sdk.events.EventFlags}
     */
    private int flags;

    public int getFlags() {
        return flags;
    }

    public void setTrackListenerList(List<TrackedEventListener> trackListenerList) {
        this.trackListenerList = trackListenerList;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Appends to whatever list is current, so the initial ArrayList matters when setLogList was
     * never called.
     */
    public void addLog(SingleAnalyticsLog log) {
        logList.add(log);
    }
}
