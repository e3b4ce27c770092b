/*
 * Calls the game-facing report methods of the "global" SDKApi and catches where each event lands.
 * The Google event is caught by an interceptor added to RiverDataMonitor. The Facebook event is
 * caught through the Facebook SDK's app-event debug log, which Robolectric's ShadowLog captures.
 * Both tests show the JSON parameter string being split into separate event parameters.
 */
package com.valtelin.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.facebook.FacebookWrapper;
import com.valtelin.sdk.factory2.SdkFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The game's own analytics events: sqSDKReportGoogleEvent (Firebase) and sqSDKReportFacebookEvent. */
@RunWith(RobolectricTestRunner.class)
public class GameAnalyticsEventsTest {

    @Test
    public void googleEventReachesTheAnalyticsWithItsJsonParams() {
        SDKApi api = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> seen = new ArrayList<>();
        // Returning true claims stage_clear events; any other event returns false and is left
        // alone. The recorded entry is the name followed by the data map's toString.
        RiverDataMonitor.getInstance().addEventInterceptor((name, data) -> {
            if (name.equals("stage_clear")) {
                seen.add(name + data);
                return true;
            }
            return false;
        });
        api.sqSDKReportGoogleEvent(activity, "stage_clear", "{\"stage\":3,\"hero\":\"Ann\"}");
        // The JSON text became a map keeping the keys in their JSON order.
        assertEquals(List.of("stage_clear{stage=3, hero=Ann}"), seen);
    }

    @Test
    public void facebookEventIsLoggedWithItsValueAndParams() {
        SDKApi api = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // what the SDK's init (FacebookInitTask) does with the manifest's Facebook app
        new FacebookWrapper().init(activity.getApplicationContext());
        // Debug mode plus APP_EVENTS logging make the Facebook SDK write a "Created app event"
        // line. Both are switched off in finally so later tests do not inherit them.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        try {
            api.sqSDKReportFacebookEvent(activity, "stage_clear", 2.5, "{\"stage\":3}");
        } finally {
            FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
            FacebookSdk.setIsDebugEnabled(false);
        }
        List<String> created = new ArrayList<>();
        // Only creation messages are kept, so exactly one means the call logged one event.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.startsWith("Created app event")) {
                created.add(item.msg);
            }
        }
        assertEquals(1, created.size());
        String event = created.get(0);
        assertTrue(event, event.contains("\"_eventName\":\"stage_clear\""));
        // The numeric 3 from the JSON appears as the string "3", while the 2.5 value is carried
        // separately as _valueToSum.
        assertTrue(event, event.contains("\"stage\":\"3\""));
        assertTrue(event, event.contains("\"_valueToSum\":2.5"));
    }
}
