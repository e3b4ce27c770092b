package com.valtelin.sdk.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.valtelin.sdk.events.AnalyticsChannel;
import com.valtelin.sdk.events.AnalyticsCore;
import com.valtelin.sdk.events.EventFilter;
import com.valtelin.sdk.events.EventFlags;
import com.valtelin.sdk.events.EventInterceptor2;
import com.valtelin.sdk.events.EventLogListener;
import com.valtelin.sdk.events.EventTrackCallback;
import com.valtelin.sdk.events.TrackedEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分析模块核心类
 *
 */
public class RiverUnionAnalytics implements AnalyticsCore {

    public static final String TAG = "RiverUnionAnalytics";

    private EventInterceptor2 interceptor;

    private EventLogListener channel;

    private List<AnalyticsChannel> analyticsTargetList = new ArrayList<>();

    private List<TrackedEventListener> trackListenerList = new ArrayList<>();

    private List<EventFilter> dataFilterList = new ArrayList<>();

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    /**
     * Init.
     *
     * @param context           the context
     * @param trackListenerList the track analytics event listener
     * @param targetList        the target collection
     * @param filterList        the filter list
     */
    @Override
    public void init(Context context,
                     List<TrackedEventListener> trackListenerList,
                     List<AnalyticsChannel> targetList, List<EventFilter> filterList) {
        // Accepted events are posted to this one looper, so they reach the dispatcher off the
        // caller's thread and in posting order.
        mHandlerThread = new HandlerThread("river-analytics-thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        // Entries are copied into the existing lists, so later edits to the caller's lists are not
        // seen; each repeated init appends the same entries again.
        if (trackListenerList != null) {
            this.trackListenerList.addAll(trackListenerList);
        }
        if (targetList != null) {
            this.analyticsTargetList.addAll(targetList);
        }
        if (filterList != null) {
            this.dataFilterList.addAll(filterList);
        }
        // init must run before any trackEvent call, because mHandler and channel stay null until
        // then.
        channel = new LogDispatcher();
    }

    /**
     * Init.
     *
     * @param context           the context
     * @param trackListenerList the track analytics event listener
     * @param targetList        the target collection
     */
    @Override
    public void init(Context context,
                     List<TrackedEventListener> trackListenerList,
                     List<AnalyticsChannel> targetList) {
        // Same as the four-argument init with no data filters.
        this.init(context, trackListenerList, targetList, null);
    }

    /**
     * Sets event log interceptor.
     *
     * @param interceptor the interceptor
     */
    @Override
    public void setEventLogInterceptor(EventInterceptor2 interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Track event.
     *
     * @param event the event
     * @param data  the data
     */
    @Override
    public void trackEvent(String event, Map<String, Object> data) {
        // Flags 0 set no bits, so an interceptor can drop the event and listeners are notified.
        trackEvent(event, data, 0);
    }

    /**
     * Track event.
     *
     * @param event the event
     * @param data  the data
     * @param tag   the flags
     */
    @Override
    public void trackEvent(String event, Map<String, Object> data, int tag) {
        // Filters run in order on the caller's thread, before the map is copied for each
        // target, so an in-place change reaches all targets.
        if (dataFilterList != null) {
            for(EventFilter dataFilter : dataFilterList){
                dataFilter.filter(event, data);
            }
        }

        final EventLog eventLog = new EventLog();
        eventLog.setEventName(event);
        eventLog.setFlags(tag);

        // One entry per configured target, each with its own copy of the filtered data map, so
        // one target's rewrite (the AppsFlyer JSON) does not reach the others. With no targets the
        // list stays empty: validation passes and listeners still run, but nothing is delivered.
        for (AnalyticsChannel analyticsTarget : analyticsTargetList) {
            SingleAnalyticsLog singleLog = new SingleAnalyticsLog(analyticsTarget);
            singleLog.eventName = event;
            singleLog.data = data == null ? null : new HashMap<>(data);
            eventLog.addLog(singleLog);
        }
        trackEventAsync(eventLog);
    }

    /**
     * Track event.
     *
     * @param event    the event
     * @param data     the data
     * @param tag      the flags
     * @param target   the target
     * @param listener the listener
     */
    @Override
    public void trackEvent(String event, Map<String, Object> data,
                           int tag, AnalyticsChannel target, EventTrackCallback listener) {

        // This overload delivers to the given target only, with its callback attached to that
        // single entry.
        if (dataFilterList != null) {
            for(EventFilter dataFilter : dataFilterList){
                dataFilter.filter(event, data);
            }
        }

        final EventLog eventLog = new EventLog();
        eventLog.setEventName(event);
        eventLog.setFlags(tag);
        eventLog.setTrackListenerList(trackListenerList);
        SingleAnalyticsLog singleLog = new SingleAnalyticsLog(target);
        singleLog.eventName = event;
        singleLog.data = data;
        singleLog.analyticsListener = listener;
        eventLog.addLog(singleLog);
        trackEventAsync(eventLog);
    }

    /**
     * Track event async.
     *
     * @param eventLog the event log
     */
    private void trackEventAsync(final EventLog eventLog) {
        // A rejected log is dropped after a warning; no listener or callback hears about it.
        boolean isEventValid = EventLogValidator.validate(eventLog);
        if (!isEventValid) {
            return;
        }
        // 使用初始化时传入的订阅器
        eventLog.setTrackListenerList(trackListenerList);
        if (interceptor != null) {
            // Flag bit 2 forces delivery: the interceptor is still called, but its true result is
            // ignored.
            boolean force = EventFlags.isBit2(eventLog.getFlags());
            if (interceptor.intercept(eventLog) && !force) {
                return;
            }
        }
        // Validation, filtering and interception have already run on the caller's thread; only
        // listener calls and delivery run on the handler thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                channel.onEventLogged(eventLog);
            }
        });
    }
}
