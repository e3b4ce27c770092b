/*
 * Uses a recording Channel to observe how trackEvent is called. EventLog.track forwards each added
 * SingleAnalyticsLog to that log's own channel under the EventLog's event name and the log's own
 * data. A single log uses the callback overload only once a listener is set.
 */
package com.valtelin.sdk.analytics;

import static org.junit.Assert.assertEquals;

import com.valtelin.sdk.events.AnalyticsChannel;
import com.valtelin.sdk.events.EventTrackCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Delivery of one tracked event to each of its analytics channels. */
public class EventLogTest {

    /**
     * Records each call in order as eventName plus the args map's toString, with "cb:" in front
     * for the callback overload. For example, ("level_up", {lv=5}) is recorded as
     * "level_up{lv=5}".
     */
    private static class Channel implements AnalyticsChannel {
        final String name;
        final List<String> sent = new ArrayList<>();
        Channel(String name) { this.name = name; }
        @Override public void trackEvent(String eventName, Map<String, Object> args) {
            sent.add(eventName + args);
        }
        @Override public void trackEvent(String eventName, Map<String, Object> args, EventTrackCallback cb) {
            sent.add("cb:" + eventName + args);
        }
        @Override public String getName() { return name; }
    }

    /**
     * Builds a log bound to one channel with its own event name and data.
     */
    private static SingleAnalyticsLog log(AnalyticsChannel channel, String name, Map<String, Object> data) {
        SingleAnalyticsLog log = new SingleAnalyticsLog(channel);
        log.setEventName(name);
        log.setData(data);
        return log;
    }

    @Test
    public void eventLogSendsEachEntryUnderItsOwnEventName() {
        Channel appsflyer = new Channel("appsflyer");
        Channel firebase = new Channel("firebase");
        EventLog event = new EventLog();
        event.setEventName("level_up");
        // The per-log name "ignored" never reaches a channel; the assertions show the EventLog's
        // "level_up" is used instead.
        event.addLog(log(appsflyer, "ignored", Collections.singletonMap("lv", 5)));
        event.addLog(log(firebase, "ignored", Collections.singletonMap("lv", 6)));

        event.track();

        // Each channel got exactly one call, carrying only its own entry's data.
        assertEquals(List.of("level_up{lv=5}"), appsflyer.sent);
        assertEquals(List.of("level_up{lv=6}"), firebase.sent);
    }

    @Test
    public void singleLogUsesTheCallbackFormOnlyWhenACallbackIsSet() {
        Channel channel = new Channel("c");
        SingleAnalyticsLog single = log(channel, "pay", Collections.singletonMap("amount", 1));
        // With no listener set, the plain two-argument overload is used.
        single.track();
        single.setAnalyticsListener(new EventTrackCallback() {
            @Override public void onEventTrackSuccess(Map<String, String> data) { }
            @Override public void onEventTrackFailure(Map<String, String> data) { }
        });
        // After a listener is set, the same log goes through the callback overload, so the second
        // record gains the "cb:" prefix.
        single.track();
        assertEquals(List.of("pay{amount=1}", "cb:pay{amount=1}"), channel.sent);
    }
}
