/*
 * Drives the push-permission prompt in two ways. One test runs the full init and guest-login path
 * and inspects the dialog the login brings up. The other calls
 * PushManager.INSTANCE.checkPermissionDialog directly while moving the prompt count and last-shown
 * time kept by PreferenceStore. Each check shows the dialog and raises the count once the wait has
 * passed, and resets the count when POST_NOTIFICATIONS is granted.
 */
package com.valtelin.sdk.notification;

import static com.valtelin.sdk.TestUi.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.view.BaseDialog;
import com.valtelin.sdk.dialog.AgreementDialogHelper;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.global.resources.UIAdapter;
import com.valtelin.sdk.prefs.PreferenceStore;
import com.valtelin.sdk.routing.Router;
import com.valtelin.sdk.standin.GameServerStandIn;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** After login the push-permission prompt is shown while notifications are off: first at once, then weekly, after four times monthly. */
@RunWith(RobolectricTestRunner.class)
public class PushPermissionPromptTest {

    /**
     * One day in milliseconds, used to move the stored last-prompt time into the past.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The shown dialog with this tag, or null. */
    private static Dialog shown(String tag) {
        // ShadowDialog lists every dialog shown so far, dismissed ones included, so only
        // BaseDialog instances with this tag that are still showing count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BaseDialog && tag.equals(((BaseDialog) dialog).getTag()) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * The app's path: the README's init and onCreate, a guest login against the game server's
     * stand-in, and the prompt the login brings up. Init leaves static SDK state, so this runs in
     * SdkInitTest's sandbox.
     */
    @Test
    @Config(instrumentedPackages = "com.facebook")
    public void promptAfterLoginShowsItsMessageAndButtons() throws Exception {
        // The server is started first so that init and login have something to call, and the
        // finally block stops it even when an assertion fails.
        GameServerStandIn server = GameServerStandIn.startFromRes();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TestDevice.setUp(activity.getApplication());
            SDKApi sdk = SdkFactory.createApi("global");
            List<Integer> init = new CopyOnWriteArrayList<>();
            // onCreate runs inside the init callback, before the code is recorded, so the await
            // below also waits for onCreate.
            sdk.sqSDKInit(activity, new SDKCallback() {
                @Override public void onResult(int code, Map<String, String> params) {
                    sdk.onCreate(activity);
                    init.add(code);
                }
            });
            await(() -> !init.isEmpty());
            List<Integer> login = new CopyOnWriteArrayList<>();
            sdk.sqSDKAutoLogin(activity, new SDKCallback() {
                @Override public void onResult(int code, Map<String, String> user) {
                    login.add(code);
                }
            });
            // await polls until a showing dialog tagged "pushPermissionDialog" exists; the login
            // code checked next must have arrived by then.
            await(() -> shown("pushPermissionDialog") != null);
            assertEquals(List.of(1), login);

            Dialog prompt = shown("pushPermissionDialog");
            TextView title = prompt.findViewById(id(activity, "tv_sdk_dialog_title"));
            TextView message = prompt.findViewById(id(activity, "tv_sdk_dialog_content"));
            // the prompt has no title: its row is hidden, not shown empty
            assertEquals(View.GONE, title.getVisibility());
            assertEquals(View.VISIBLE, message.getVisibility());
            assertEquals("Turn on notifications to receive game news and rewards.", message.getText().toString());
            assertEquals(View.VISIBLE, prompt.findViewById(id(activity, "iv_sdk_dialog_icon")).getVisibility());
            assertEquals("Turn on", ((TextView) prompt.findViewById(id(activity, "btn_dialog_confirm"))).getText().toString());
            assertEquals(View.VISIBLE, prompt.findViewById(id(activity, "btn_dialog_cancel")).getVisibility());
            assertEquals("Cancel", ((TextView) prompt.findViewById(id(activity, "btn_dialog_cancel"))).getText().toString());
            prompt.dismiss();
        } finally {
            server.stop();
        }
    }

    /**
     * Looks up a view id by resource name in the activity's package; getIdentifier returns 0 when
     * no such id exists.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void promptFollowsItsCountAndWaitingTimes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceStore prefs = PreferenceStore.getInstance();
        // Sets the stored count to 0 so the first check below counts as a first prompt, whatever
        // an earlier test left behind.
        prefs.savePermissionDialogCount(activity, 0);
        // the SDK's dialogs, as the init's OtherInitTask installs them from the UI adapter (/custom/ui)
        Router.getInstance().init(activity.getApplicationContext());
        AgreementDialogHelper.setUiAdapter(
            ((UIAdapter) Router.getInstance().buildPath("/custom/ui").navigate()).getDialogAdapter());

        // notifications off (POST_NOTIFICATIONS not granted): first prompt at once
        PushManager.INSTANCE.checkPermissionDialog(activity);
        assertEquals(1, prefs.getPermissionDialogCount(activity));
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        long shownAt = prefs.getPermissionDialogTime(activity);
        // The stored time is the moment the prompt was shown, so it lies within a minute of now.
        assertTrue(System.currentTimeMillis() - shownAt < 60_000);

        // again within a week: no prompt
        PushManager.INSTANCE.checkPermissionDialog(activity);
        assertEquals(1, prefs.getPermissionDialogCount(activity));

        // a week and a day later: prompted
        prefs.savePermissionDialogTime(activity, System.currentTimeMillis() - 8 * DAY);
        PushManager.INSTANCE.checkPermissionDialog(activity);
        assertEquals(2, prefs.getPermissionDialogCount(activity));

        // after four prompts a week is not enough, a month is
        prefs.savePermissionDialogCount(activity, 4);
        // With the count at 4, the same eight days is short of the monthly wait and the count
        // stays 4; at 31 days it has passed and the count becomes 5.
        prefs.savePermissionDialogTime(activity, System.currentTimeMillis() - 8 * DAY);
        PushManager.INSTANCE.checkPermissionDialog(activity);
        assertEquals(4, prefs.getPermissionDialogCount(activity));
        prefs.savePermissionDialogTime(activity, System.currentTimeMillis() - 31 * DAY);
        PushManager.INSTANCE.checkPermissionDialog(activity);
        assertEquals(5, prefs.getPermissionDialogCount(activity));

        // a finished activity gets nothing
        org.robolectric.android.controller.ActivityController<Activity> closing =
            Robolectric.buildActivity(Activity.class).setup();
        Activity gone = closing.get();
        gone.finish();
        closing.pause().stop().destroy();
        // A last-shown time of 0 puts the wait far in the past, so only the finished, destroyed
        // activity can stop this prompt; the count is read through the live activity, whose stored
        // values the finished one shares.
        prefs.savePermissionDialogTime(activity, 0L);
        PushManager.INSTANCE.checkPermissionDialog(gone);
        assertEquals(5, prefs.getPermissionDialogCount(activity));

        // notifications turned on: the count starts over
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission on the application's shadow makes notifications count as on.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PushManager.INSTANCE.checkPermissionDialog(activity);
        assertEquals(0, prefs.getPermissionDialogCount(activity));
    }
}
