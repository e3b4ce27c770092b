/*
 * Drives one DeeplinkPopupAction and the shared GlobalDeeplinkPopupMgr.INSTANCE through a
 * deep-link popup. Per-stage trigger data feeds onTriggerData, and shouldExecuteDeeplinkFlow
 * decides whether the flow may start. activateDeeplinkPopup then hands over the caller's result
 * listener, and the manager's page callbacks show the popup and later finish it. The order
 * matters: data, then activation, then the load report, then the page finish. A separate test
 * feeds attribution into the manager through onSuccess and reads it back through the action's
 * toBundle, which hands each deep-link pair out only once.
 */
package com.valtelin.sdk.global.popup.deeplink_popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.valtelin.sdk.FreshActivity;
import com.valtelin.sdk.action3.DeeplinkPopupAction;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.core.popup.TriggerPopupInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Deep-link popups ("deepLinkPopup" TCA data -> DeeplinkPopupAction -> GlobalDeeplinkPopupMgr):
 * taken only from enter-server data with ads; the last ad's action id is preloaded, shown once the
 * page reports it loaded, and the caller told when it closes; an ad out of its time window fails.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkPopupTest {

    @Rule
    public final FreshActivity fresh = new FreshActivity();

    /**
     * Holds two ads. The %d fills the second ad's adEndTime, so each test decides whether action
     * id 30, the last ad in the list, is inside its window. The first ad's end time is fixed and
     * is the same value the first test passes in.
     */
    private static final String ADS = "{\"deepLinkPopup\":{\"popupLink\":\"https://example.com/dp\",\"maxTimesInDay\":3,\"adList\":["
        + "{\"tcaActionId\":\"12\",\"adStartTime\":0,\"adEndTime\":4102444800000},"
        + "{\"tcaActionId\":\"30\",\"adStartTime\":0,\"adEndTime\":%d}]}}";

    @Test
    public void deeplinkPopupIsPreloadedShownAndReportedFinished() throws Exception {
        Activity activity = fresh.get();
        List<String> results = new ArrayList<>();
        // A fresh action per test, but the popup manager it reports through is a singleton.
        DeeplinkPopupAction action = new DeeplinkPopupAction("deeplinkPopup");

        // Stage-1 data is ignored; an empty ad list does not start the flow.
        action.onTriggerData(1, new JSONObject(String.format(ADS, 4102444800000L)), null);
        assertFalse(action.shouldExecuteDeeplinkFlow());
        action.onTriggerData(2, new JSONObject("{\"deepLinkPopup\":{\"adList\":[]}}"), null);
        assertFalse(action.shouldExecuteDeeplinkFlow());

        action.onTriggerData(2, new JSONObject(String.format(ADS, 4102444800000L)), null);
        assertTrue(action.shouldExecuteDeeplinkFlow());
        // Nothing is reported at activation: the listener is kept until the popup page closes.
        // Results are recorded as code followed by message, so code 1 with message "success"
        // becomes "1success".
        action.activateDeeplinkPopup(activity, (code, msg) -> results.add(code + msg));
        assertTrue(results.isEmpty());

        // The page of action id 30 reports it has loaded: the popup is shown.
        GlobalDeeplinkPopupMgr.INSTANCE.onPopupWindowFinished(
            TriggerPopupInfo.create("30", "finish_add_server", "", null));
        // Starting the popup's activity is posted to the main looper, so the looper must run
        // before the started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertNotNull(shown);
        // The popup page's URL carries the configured popupLink in its forward query parameter.
        String forward = Uri.parse(shown.getStringExtra("URL")).getQueryParameter("forward");
        assertTrue(forward, forward.startsWith("https://example.com/dp"));

        // Only this finish callback for id 30 delivers the result to the listener given to
        // activateDeeplinkPopup.
        GlobalDeeplinkPopupMgr.INSTANCE.onPopupPageFinish("30", "finish_add_server", "", null);
        assertEquals(List.of("1success"), results);
    }

    @Test
    public void deeplinkAdOutOfItsTimeWindowFailsAndIsDropped() throws Exception {
        Activity activity = fresh.get();
        List<String> results = new ArrayList<>();
        DeeplinkPopupAction action = new DeeplinkPopupAction("deeplinkPopup");
        // Same data, but the second ad ends at 1, already past, so ad 30 is outside its window
        // while the flow is still allowed to start.
        action.onTriggerData(2, new JSONObject(String.format(ADS, 1L)), null);
        assertTrue(action.shouldExecuteDeeplinkFlow());

        action.activateDeeplinkPopup(activity, (code, msg) -> results.add(String.valueOf(code)));
        // The failure (-5) reaches the listener synchronously inside activateDeeplinkPopup, with
        // no page callback involved.
        assertEquals(List.of("-5"), results);
        // The failed ad is dropped, so the flow no longer qualifies, and no popup activity was
        // started.
        assertFalse(action.shouldExecuteDeeplinkFlow());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adChannelDeepLinkParamsGoWithTheEnterServerRequestOnlyOnce() {
        DeeplinkPopupAction action = new DeeplinkPopupAction("deeplinkPopup");
        RoleData role = new RoleData("s1", "r1", "hero");
        // Attribution arrives with snake_case keys. toBundle later sends them as deepLinkData and
        // deepLinkSign, next to the role's own fields.
        GlobalDeeplinkPopupMgr.INSTANCE.onSuccess(1,
            Map.of("deep_link_data", "d1", "deep_link_sign", "g1", "media_source", "ads"));

        // The second RoleData argument is what comes out as roleId.
        Bundle first = action.toBundle(role);
        assertEquals("d1", first.getString("deepLinkData"));
        assertEquals("g1", first.getString("deepLinkSign"));
        assertEquals("r1", first.getString("roleId"));
        // Consumed by that request.
        assertNull(action.toBundle(role).getString("deepLinkData"));

        // The same pair delivered again (a later launch) is not reported twice; a new one is.
        GlobalDeeplinkPopupMgr.INSTANCE.onSuccess(1, Map.of("deep_link_data", "d1", "deep_link_sign", "g1"));
        assertNull(action.toBundle(role).getString("deepLinkData"));
        GlobalDeeplinkPopupMgr.INSTANCE.onSuccess(1, Map.of("deep_link_data", "d2", "deep_link_sign", "g2"));
        // A different data/sign pair counts as new and is handed out once more.
        assertEquals("d2", action.toBundle(role).getString("deepLinkData"));
    }
}
