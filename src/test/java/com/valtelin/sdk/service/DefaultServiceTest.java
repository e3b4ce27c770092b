/*
 * Checks DefaultService.getDataByKey through Probe, a minimal subclass that exposes the protected
 * helper and stubs the other members. The "data" object is read only when "result" is 1. A key
 * gives its child, an empty or null key gives the whole object, and a missing key, a non-success
 * result, a missing data field or a null response each give null.
 */
package com.valtelin.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Start-up services read their part of the init response only when the server reports success. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultServiceTest {

    private static class Probe extends DefaultService<Object> {
        JSONObject read(String key, JSONObject data) { return getDataByKey(key, data); }
        @Override public String getName() { return "probe"; }
        @Override public int getPosition() { return Position.POSITION_ONE; }
        @Override public boolean isActivated(JSONObject data) { return true; }
        @Override public void run(Context context, JSONObject data, Object callback) { }
    }

    @Test
    public void dataIsReadOnlyForResultOne() throws Exception {
        Probe probe = new Probe();
        JSONObject ok = new JSONObject("{\"result\":1,\"data\":{\"popup\":{\"enable\":1},\"n\":2}}");

        assertEquals(1, probe.read("popup", ok).getInt("enable"));
        assertEquals(2, probe.read("", ok).getInt("n"));
        assertEquals(2, probe.read(null, ok).getInt("n"));
        assertNull(probe.read("missing", ok));

        assertNull(probe.read("popup", new JSONObject("{\"result\":0,\"data\":{\"popup\":{}}}")));
        assertNull(probe.read("popup", new JSONObject("{\"result\":1}")));
        assertNull(probe.read("popup", null));
        // Probe does not override getPriority, so this is the value the base class supplies.
        assertEquals(Service.Priority.PRIORITY_DEFAULT, probe.getPriority());
    }
}
