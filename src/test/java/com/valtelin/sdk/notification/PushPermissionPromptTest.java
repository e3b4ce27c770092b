package com.valtelin.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.valtelin.sdk.dialog.AgreementDialogHelper;
import com.valtelin.sdk.global.resources.UIAdapter;
import com.valtelin.sdk.prefs.PreferenceStore;
import com.valtelin.sdk.routing.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** After login the push-permission prompt is shown while notifications are off: first at once, then weekly, after four times monthly. */
@RunWith(RobolectricTestRunner.class)
public class PushPermissionPromptTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void promptFollowsItsCountAndWaitingTimes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceStore prefs = PreferenceStore.getInstance();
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
        prefs.savePermissionDialogTime(activity, 0L);
        PushManager.INSTANCE.checkPermissionDialog(gone);
        assertEquals(5, prefs.getPermissionDialogCount(activity));

        // notifications turned on: the count starts over
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PushManager.INSTANCE.checkPermissionDialog(activity);
        assertEquals(0, prefs.getPermissionDialogCount(activity));
    }
}
