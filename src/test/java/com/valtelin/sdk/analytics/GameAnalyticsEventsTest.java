package com.valtelin.sdk.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.factory2.SdkFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        RiverDataMonitor.getInstance().addEventInterceptor((name, data) -> {
            if (name.equals("stage_clear")) {
                seen.add(name + data);
                return true;
            }
            return false;
        });
        api.sqSDKReportGoogleEvent(activity, "stage_clear", "{\"stage\":3,\"hero\":\"Ann\"}");
        assertEquals(List.of("stage_clear{stage=3, hero=Ann}"), seen);
    }
}
