/*
 * Tests sqSDKPresentNoticeView against GameServerStandIn. The first test checks that the request
 * to sdkDialog/getInfo carries the game id from the app resources and the current role id. The
 * second configures an announcement and checks the GlobalCustomDialog's title and content and the
 * callback order, show then dismiss. Both tests poll by idling the main looper in 20 ms steps and
 * sleeping, because the request runs in the background while the dialog is shown by posted
 * main-thread work. Each test stops its own server in finally.
 */
package com.valtelin.sdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import android.os.Looper;

import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.callback.ShowViewCallback;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.global.customdialog.GlobalCustomDialog;
import com.valtelin.sdk.standin.GameServerStandIn;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * sqSDKPresentNoticeView asks the game's server for the announcement dialog of the player's role
 * and shows the one configured there, telling the game's view callback.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeViewTest {

    @Test
    public void noticeAsksTheServerForThePlayersAnnouncement() throws Exception {
        GameServerStandIn server = GameServerStandIn.startFromRes();
        try {
            SDKApi sdk = SdkFactory.createApi("global");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TestDevice.setUp(activity.getApplication());
            // This role id is the one expected below as the roleId parameter of the request.
            UserInformation.getInstance().setRoleId("r9");
            sdk.sqSDKPresentNoticeView(activity, new ShowViewCallback() {
                @Override public void onViewShow() { }
                @Override public void onViewDismiss() { }
            });
            // Waits up to 10 s for the request to be recorded. On a timeout the size assertion
            // fails with 0.
            long end = System.currentTimeMillis() + 10000;
            while (server.received("sdkDialog/getInfo").isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            List<Map<String, String>> asked = server.received("sdkDialog/getInfo");
            // Exactly one request, so presenting the notice asks the server once.
            assertEquals(1, asked.size());
            // gameId must equal the app's PRODUCTID resource string.
            assertEquals(ResourceUtils.getString(activity, "PRODUCTID"), asked.get(0).get("gameId"));
            assertEquals("r9", asked.get(0).get("roleId"));
        } finally {
            // Reset in finally so that a failed assertion cannot leave r9 as the role for later
            // tests.
            UserInformation.getInstance().setRoleId("");
            server.stop();
        }
    }

    @Test
    public void configuredAnnouncementShowsAndTellsTheGameOfItsShowAndDismiss() throws Exception {
        GameServerStandIn server = GameServerStandIn.startFromRes();
        server.setAnnouncement("Maintenance", "The servers restart at 02:00.");
        try {
            SDKApi sdk = SdkFactory.createApi("global");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TestDevice.setUp(activity.getApplication());
            // CopyOnWriteArrayList because the callbacks may run on another thread than the test.
            List<String> heard = new CopyOnWriteArrayList<>();
            sdk.sqSDKPresentNoticeView(activity, new ShowViewCallback() {
                @Override public void onViewShow() { heard.add("show"); }
                @Override public void onViewDismiss() { heard.add("dismiss"); }
            });
            long end = System.currentTimeMillis() + 10000;
            // Waits until the newest shown dialog is the notice, not some other dialog opened
            // earlier.
            while (!(ShadowDialog.getLatestDialog() instanceof GlobalCustomDialog) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals("Maintenance", ((TextView) notice.findViewById(id(activity, "tv_title"))).getText().toString());
            assertEquals("The servers restart at 02:00.", ((TextView) notice.findViewById(id(activity, "tv_content"))).getText().toString());
            // show is reported once the dialog is up, and dismiss has not fired yet.
            assertEquals(List.of("show"), heard);

            // The confirm button closes the dialog and then produces the dismiss callback.
            notice.findViewById(id(activity, "btn_confirm")).performClick();
            assertFalse(notice.isShowing());
            assertEquals(List.of("show", "dismiss"), heard);
        } finally {
            server.stop();
        }
    }

    /**
     * Looks up a view id by its resource name in the app package. getIdentifier returns 0 when no
     * such id exists.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
