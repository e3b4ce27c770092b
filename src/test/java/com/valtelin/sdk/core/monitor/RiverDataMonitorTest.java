/*
 * Drives RiverDataMonitor directly and reads what it sends from AppsFlyerRecorder, installed
 * before each test. It checks three things: which shown UI objects give a show_window event, that
 * the login events of one flow share a flowId and carry stage ids until the callback ends the
 * flow, and that a purchase amount is split into one_dollar reports by the remotely configured
 * base. It also checks that those reports stop when the base config is switched off.
 */
package com.valtelin.sdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.ProxyBillingActivity;
import com.valtelin.sdk.core.monitor.flow.FlowTrackManager;
import com.valtelin.sdk.core.monitor.flow.FlowType;
import com.valtelin.sdk.core.view.SDKProgressDialog;
import com.valtelin.sdk.remoteconfig.RemoteConfigManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The data monitor the Application starts: which shown UIs it records (the record and ignore
 * lists LAASGlobalApplicationProxy sets), and the login flow whose id and stage ids go with the
 * login events. Events are read where they reach the AppsFlyer platform.
 */
@RunWith(RobolectricTestRunner.class)
public class RiverDataMonitorTest {

    /** A UI of the SDK's own packages. */
    static class ShownPanel {
    }

    /**
     * Set up again for each test; installing again replaces the recorder in the shared manager.
     */
    private AppsFlyerRecorder appsFlyer;
    private Activity activity;
    /**
     * A singleton, so flow state and config written by one test can remain for the next.
     */
    private final RiverDataMonitor monitor = RiverDataMonitor.getInstance();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appsFlyer = AppsFlyerRecorder.install();
    }

    @Test
    public void uiShowIsRecordedOnlyForListedAndNotIgnoredClasses() throws Exception {
        monitor.trackUIShow(new SDKProgressDialog(activity)); // SDK class on the ignore list
        monitor.trackUIShow(activity);                       // on neither list
        monitor.trackUIShow(new ShownPanel());               // SDK package
        monitor.trackUIShow(new ProxyBillingActivity());     // another SDK's UI on the list

        Set<String> shown = new HashSet<>();
        JSONObject json;
        // Stops after two names. Each awaitJson waits up to five seconds, so stopping early keeps
        // the test from waiting out a full timeout.
        while ((json = appsFlyer.awaitJson("custom_sdk_ui", "show_window")) != null) {
            shown.add(json.getString("screen_name"));
            if (shown.size() >= 2) {
                break;
            }
        }
        // anything wrongly recorded was posted before the two expected ones
        Map<String, Object> late;
        // Drains with a short timeout so any extra recorded UI gets into the set and makes the
        // equality check fail.
        while ((late = appsFlyer.await("custom_sdk_ui", "show_window", 300)) != null) {
            shown.add(new JSONObject((String) late.get("show_window")).getString("screen_name"));
        }
        Set<String> expected = new HashSet<>();
        expected.add("ShownPanel");
        expected.add("ProxyBillingActivity");
        // The screen name is the simple class name, so an inner class shows up without its outer
        // class.
        assertEquals(expected, shown);
    }

    @Test
    public void loginFlowIdAndStagesGoWithTheLoginEvents() throws Exception {
        // The first call of a flow creates the flowId that later login events have to carry.
        monitor.trackCallLogin("GUEST");
        JSONObject call = appsFlyer.awaitJson("custom_sdk_func", "call_login");
        assertNotNull(call);
        String flowId = call.getString("flowId");
        assertTrue(flowId.length() > 0);

        monitor.trackLoginStatus("request_login_api", null);
        JSONObject status = appsFlyer.awaitJson("custom_sdk_func", "login");
        assertNotNull(status);
        assertEquals(flowId, status.getString("flowId"));
        // The stage id comes from the LOGIN mapping of request_login_api.
        assertEquals(50, status.getInt("stageId"));

        Map<String, Object> result = new HashMap<>();
        // The monitor reads the result's fields from this map; only statusCode is given here.
        result.put("statusCode", "1");
        monitor.trackLoginCallback(result);
        JSONObject callback = appsFlyer.awaitJson("custom_sdk_func", "login_callback");
        assertNotNull(callback);
        assertEquals(flowId, callback.getString("flowId"));
        // the callback ends the flow; the next login call starts a new one
        assertNull(FlowTrackManager.getFlowTrack(FlowType.LOGIN));

        monitor.trackCallLogin("GUEST");
        JSONObject next = appsFlyer.awaitJson("custom_sdk_func", "call_login");
        assertNotNull(next);
        // A new flow gets a new id, so a leftover flow would show up here as a reused id.
        assertNotEquals(flowId, next.getString("flowId"));
    }

    @Test
    public void purchaseDollarsAreReportedOncePerConfiguredBaseWhileSwitchedOn() throws Exception {
        RemoteConfigManager.getInstance().saveConditionEvent(activity,
                "{\"isWork\":\"1\",\"dollar\":{\"isWork\":\"1\",\"base\":\"2\"}}");
        monitor.trackNDollars(5.0f); // 5 / 2 rounded up: three reports

        // Each report is its own event, so the loop waits for three separate ones. The value is
        // the whole amount as text, not a per-base part.
        for (int i = 0; i < 3; i++) {
            JSONObject json = appsFlyer.awaitJson("one_dollar", "one_dollar");
            assertNotNull("dollar report " + (i + 1) + " missing", json);
            assertEquals("5.0", json.getString("one_dollar"));
        }
        // A fourth report would mean the count is rounded up once too often.
        assertNull(appsFlyer.await("one_dollar", "one_dollar", 300));

        // The same base with the inner switch off: the amount no longer creates any one_dollar
        // report.
        RemoteConfigManager.getInstance().saveConditionEvent(activity,
                "{\"isWork\":\"1\",\"dollar\":{\"isWork\":\"0\",\"base\":\"2\"}}");
        monitor.trackNDollars(5.0f);
        assertNull(appsFlyer.await("one_dollar", "one_dollar", 300));
    }
}
