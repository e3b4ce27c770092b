/*
 * Follows a game event from sqSDKTrackGameEvent to the outputs. setUp shows an Activity, installs
 * AppsFlyerRecorder in AdPlatformManager and then creates the API. Tests read the recorder or a
 * Robolectric shadow of FirebaseAnalytics. They check how events are packed into one JSON entry,
 * how SDK events are checked and cleaned, and how remote condition events are reported. The last
 * test reads the event store through the context the monitor was started with.
 */
package com.valtelin.sdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.monitor.dao.EventDao;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.remoteconfig.RemoteConfigManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The game's tracking call through the SDK API: the event goes through RiverDataMonitor's
 * interceptors, filters and per-channel rewriting to the AppsFlyer platform of AdPlatformManager
 * (the ad SDK itself replaced by a recorder).
 */
@RunWith(RobolectricTestRunner.class)
public class GameEventTrackingTest {

    private AppsFlyerRecorder appsFlyer;
    private SDKApi api;

    @Before
    public void setUp() throws Exception {
        // the game tracks while its activity is in front
        Robolectric.buildActivity(Activity.class).setup();
        // The recorder goes in before the API is created, so every event the API sends can reach
        // it.
        appsFlyer = AppsFlyerRecorder.install();
        api = SdkFactory.createApi("global");
    }

    @Test
    public void gameEventReachesAppsFlyerAsOneEntryWithPlayerParams() throws Exception {
        api.sqSDKTrackGameEvent("game_level_t1", "level", "12");

        // Waits only for this event name with the "level" key; anything else the SDK sends first
        // is skipped.
        Map<String, Object> data = appsFlyer.await("game_level_t1", "level", 5000);
        assertNotNull("the game event never reached the AppsFlyer platform", data);
        // one entry under the game's key; its value is the JSON of the key, value and player params
        assertEquals(Collections.singleton("level"), data.keySet());
        JSONObject json = new JSONObject((String) data.get("level"));
        assertEquals("12", json.getString("level"));
        assertTrue(json.has("userId"));
        assertTrue(json.has("roleId"));
        assertFalse("game events carry no public params", json.has("timeStamp"));
    }

    /** Stands where Firebase Analytics' measurement client sends an event: keeps each one. */
    @Implements(FirebaseAnalytics.class)
    public static class FirebaseRecorder {
        /**
         * Static, because Robolectric creates the shadow itself and the test can't get hold of
         * that instance. Events from earlier tests can still be in the queue.
         */
        static final BlockingQueue<Object[]> EVENTS = new LinkedBlockingQueue<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            EVENTS.add(new Object[]{name, params});
        }
    }

    @Test
    @Config(shadows = FirebaseRecorder.class)
    public void gameEventReachesFirebaseWithItsParams() throws Exception {
        api.sqSDKTrackGameEvent("game_level_t2", "level", "12");

        Object[] event;
        // Drains earlier or unrelated events until this test's name shows up. Null after five
        // silent seconds ends the loop and fails the assert below.
        do {
            event = FirebaseRecorder.EVENTS.poll(5, TimeUnit.SECONDS);
        } while (event != null && !"game_level_t2".equals(event[0]));
        assertNotNull("the game event never reached Firebase", event);
        assertEquals("12", ((Bundle) event[1]).getString("level"));
    }

    @Test
    public void sdkEventsAreCheckedCleanedAndGivenPublicParams() throws Exception {
        // an SDK event type whose entry has no key is dropped by the SDK event interceptor
        api.sqSDKTrackGameEvent("custom_sdk_func", "", "x");
        // an SDK failure: its msg is cleaned by the value filter, public params are added
        RiverDataMonitor.getInstance().trackLoginFailed(null, "request_login_api", 500,
                "bad \"token\"\nretry");

        // Waits for the failure event before the check on the invalid event, so by then the
        // earlier invalid one would already have been queued.
        JSONObject json = appsFlyer.awaitJson("custom_sdk_failed", "login_failed");
        assertNotNull("the SDK failure event never reached the AppsFlyer platform", json);
        // The quotes and the newline each become a space: "bad \"token\"\nretry" gives "bad  token
        // retry", with two spaces where a space sits next to a quote.
        assertEquals("bad  token  retry", json.getString("msg"));
        assertEquals("500", json.getString("errorCode"));
        assertEquals("request_login_api", json.getString("stage"));
        // 50 is the LOGIN stage id of request_login_api, the same value StageIdFinderTest checks.
        assertEquals(50, json.getInt("stageId"));
        assertTrue("public params missing", json.has("timeStamp") && json.has("data_version"));

        // A short wait is enough, because the event was sent before the failure event that has
        // already arrived.
        assertNull("an invalid SDK event was delivered", appsFlyer.await("custom_sdk_func", "", 300));
    }

    @Test
    public void gameValueReachingARemoteConditionIsReportedUnderItsReportName() throws Exception {
        // Two conditions with the same threshold 10: one game value stays below it and one reaches
        // it, so only one report name should be recorded.
        RemoteConfigManager.getInstance().saveConditionEvent(RuntimeEnvironment.getApplication(),
                "{\"isWork\":\"1\",\"single\":["
                        + "{\"eventName\":\"lv_t3\",\"condition\":\"10\",\"repeat\":\"0\",\"reportName\":\"reach_lv10_t3\"},"
                        + "{\"eventName\":\"lv_t3b\",\"condition\":\"10\",\"repeat\":\"0\",\"reportName\":\"reach_b_t3\"}]}");

        api.sqSDKTrackGameEvent("lv_t3b", "lv_t3b", "9");   // below its condition
        api.sqSDKTrackGameEvent("lv_t3", "lv_t3", "12");    // reaches its condition

        // sent events are recorded (RecordEventListener) through the context the monitor was
        // started with: the first Application of this test JVM
        Field started = RiverDataMonitor.class.getDeclaredField("mContext");
        started.setAccessible(true);
        Context context = (Context) started.get(RiverDataMonitor.getInstance());
        EventDao events = EventDao.getInstance();
        long deadline = System.currentTimeMillis() + 5000;
        // Polls instead of checking once, because the report is recorded asynchronously after it
        // is sent.
        while (!events.hasReportedEvent(context, "reach_lv10_t3") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("the condition's report event was not sent", events.hasReportedEvent(context, "reach_lv10_t3"));
        // Checked after the wait above, so the value 9 had time to be handled and was still not
        // reported.
        assertFalse(events.hasReportedEvent(context, "reach_b_t3"));
    }
}
