/*
 * Checks, through the EventInterceptor interface, which event name and data pairs
 * SDKInvalidEventInterceptor rejects: intercept returns true for a rejected event and false for
 * one that passes. The first test builds it with a set holding one configured event name. The
 * second passes null for that set, and then only the name is checked.
 */
package com.valtelin.sdk.core.monitor.interceptor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/** SDK events must have a name, and configured SDK events must carry a "key: value" first entry. */
public class SDKInvalidEventInterceptorTest {

    /**
     * A LinkedHashMap holds the single entry, so it is the map's first entry, the one a configured
     * event is judged by. The value may be null, which the map accepts.
     */
    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    @Test
    public void configuredEventsNeedAFirstEntryWithKeyAndValue() {
        Set<String> sdkEvents = Collections.singleton("sdk_login");
        EventInterceptor interceptor = new SDKInvalidEventInterceptor(sdkEvents);

        assertTrue(interceptor.intercept("", map("k", "v")));
        assertTrue(interceptor.intercept(null, map("k", "v")));
        assertTrue(interceptor.intercept("sdk_login", null));
        assertTrue(interceptor.intercept("sdk_login", new HashMap<>()));
        assertTrue(interceptor.intercept("sdk_login", map("k", null)));
        assertTrue(interceptor.intercept("sdk_login", map("", "v")));
        assertFalse(interceptor.intercept("sdk_login", map("k", "v")));

        // Events the SDK did not configure pass whatever their data.
        assertFalse(interceptor.intercept("game_level", null));
        assertFalse(interceptor.intercept("game_level", new HashMap<>()));
    }

    @Test
    public void withoutAConfiguredSetOnlyTheNameIsChecked() {
        EventInterceptor interceptor = new SDKInvalidEventInterceptor(null);
        assertTrue(interceptor.intercept("", null));
        assertFalse(interceptor.intercept("sdk_login", null));
    }
}
