package com.valtelin.sdk.global;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.callback.ShowViewCallback;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.standin.GameServerStandIn;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** sqSDKPresentNoticeView asks the game's server for the announcement dialog of the player's role. */
@RunWith(RobolectricTestRunner.class)
public class NoticeViewTest {

    @Test
    public void noticeAsksTheServerForThePlayersAnnouncement() throws Exception {
        GameServerStandIn server = GameServerStandIn.startFromRes();
        try {
            SDKApi sdk = SdkFactory.createApi("global");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TestDevice.setUp(activity.getApplication());
            UserInformation.getInstance().setRoleId("r9");
            sdk.sqSDKPresentNoticeView(activity, new ShowViewCallback() {
                @Override public void onViewShow() { }
                @Override public void onViewDismiss() { }
            });
            long end = System.currentTimeMillis() + 10000;
            while (server.received("sdkDialog/getInfo").isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            List<Map<String, String>> asked = server.received("sdkDialog/getInfo");
            assertEquals(1, asked.size());
            assertEquals(ResourceUtils.getString(activity, "PRODUCTID"), asked.get(0).get("gameId"));
            assertEquals("r9", asked.get(0).get("roleId"));
        } finally {
            UserInformation.getInstance().setRoleId("");
            server.stop();
        }
    }
}
