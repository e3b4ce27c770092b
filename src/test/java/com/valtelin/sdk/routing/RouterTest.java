/*
 * Checks Router's lookup from a path to a service. After destroy, buildPath gives a request with
 * no path and navigation returns null. After init, "/custom/ui" resolves to a CustomUIAdapter in
 * group "custom", a second navigation returns the same instance, and an unknown path returns null.
 * A recording RouteCallback shows which callbacks fire, and reinit initializes the shared
 * singleton again after the test.
 */
package com.valtelin.sdk.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtelin.sdk.global.resource.CustomUIAdapter;
import com.valtelin.sdk.request5.RouteRequest;
import com.valtelin.sdk.router.RouteCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Routes between the SDK's parts: after Router.init a path finds its registered service. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @After
    public void reinit() {
        Router.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aRegisteredPathGivesItsServiceOnceCreatedAndAnUnknownOneFails() {
        Router.getInstance().destroy();
        // before init: an empty request, and nothing navigates
        assertNull(Router.getInstance().buildPath("/custom/ui").getPath());
        // A request built by hand, outside the router, also gives null while the router is not
        // initialized.
        assertNull(new RouteRequest("/custom/ui", "custom").navigate());

        Router.getInstance().init(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        RouteCallback callback = new RouteCallback() {
            @Override public void onRouteFound(RouteRequest request) { calls.add("found " + request.getPath()); }
            @Override public void onRouteFailed(RouteRequest request) { calls.add("failed " + request.getPath()); }
            @Override public void onRouteInterrupted(RouteRequest request) { calls.add("interrupted"); }
            @Override public void onRouteCompleted(RouteRequest request) { calls.add("completed"); }
        };

        RouteRequest request = Router.getInstance().buildPath("/custom/ui");
        // The router fills in the same group that was passed by hand to the request above.
        assertEquals("custom", request.getGroup());
        Object service = request.navigate(null, callback);
        assertTrue(service instanceof CustomUIAdapter);
        // the service is made once and handed out again
        assertSame(service, Router.getInstance().buildPath("/custom/ui").navigate());

        assertNull(Router.getInstance().buildPath("/nowhere/page").navigate(null, callback));
        // Only found and failed are recorded: the navigation without a callback adds nothing, and
        // neither interrupted nor completed fired for these requests.
        assertEquals(List.of("found /custom/ui", "failed /nowhere/page"), calls);
    }
}
