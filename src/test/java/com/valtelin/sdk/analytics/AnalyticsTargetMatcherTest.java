/*
 * Checks that AnalyticsTargetMatcher.matches pairs a channel with a SingleAnalyticsLog only when
 * the log's channel carries the same name. It never matches when either side's channel is null.
 */
package com.valtelin.sdk.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtelin.sdk.events.AnalyticsChannel;
import com.valtelin.sdk.events.EventTrackCallback;

import java.util.Map;

import org.junit.Test;

/** Channel-specific event handling picks its logs by channel name. */
public class AnalyticsTargetMatcherTest {

    /**
     * Tracking does nothing here; only getName matters. The two "appsflyer" channels below are
     * separate objects, so a match proves the comparison is by name, not identity.
     */
    private static AnalyticsChannel channel(String name) {
        return new AnalyticsChannel() {
            @Override public void trackEvent(String eventName, Map<String, Object> args) { }
            @Override public void trackEvent(String eventName, Map<String, Object> args, EventTrackCallback cb) { }
            @Override public String getName() { return name; }
        };
    }

    @Test
    public void targetsMatchByChannelName() {
        SingleAnalyticsLog log = new SingleAnalyticsLog(channel("appsflyer"));
        assertTrue(AnalyticsTargetMatcher.matches(channel("appsflyer"), log));
        assertFalse(AnalyticsTargetMatcher.matches(channel("firebase"), log));
        // A null channel on either side, here or in the log on the next line, gives false rather
        // than an exception.
        assertFalse(AnalyticsTargetMatcher.matches(null, log));
        assertFalse(AnalyticsTargetMatcher.matches(channel("appsflyer"), new SingleAnalyticsLog(null)));
    }
}
