/*
 * Drives GameReviewManager.checkShowReviewDialog on a Robolectric activity and counts the dialogs
 * Robolectric records as shown. Each review config is written straight into the manager's
 * SharedPreferences file as JSON. It names the event level_up, the threshold 10, a trigger mode
 * and the prompt texts. removeLocalConfig clears the old config before a new one is stored. The
 * shown-dialog count keeps growing across the whole test, so each later assertion expects it to
 * stay at 1.
 */
package com.valtelin.sdk.core.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.valtelin.sdk.dialog.AgreementDialogHelper;
import com.valtelin.sdk.global.dialog.CommonDialog;
import com.valtelin.sdk.global.resources.UIAdapter;
import com.valtelin.sdk.routing.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The store-review prompt the server configures: shown once for its event at or above its value. */
@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {

    /**
     * commit writes the preference synchronously, so the config is stored before the next
     * checkShowReviewDialog call reads it. triggerMode is spliced into the JSON as a bare number.
     */
    private static void storeConfig(Context context, int triggerMode) {
        String json = "{\"result\":1,\"triggerMode\":" + triggerMode + ",\"data\":{\"eventName\":\"level_up\","
            + "\"eventValue\":\"10\",\"showInfo\":{\"encourage\":\"5 stars\",\"how_to_evaluate\":\"Rate us\","
            + "\"input_suggest\":\"Tell us\",\"need_bad\":\"Later\",\"not_yet\":\"Not yet\",\"smbmit\":\"Send\","
            + "\"suggest_grow\":\"Ideas\",\"thanks\":\"Thanks\"}}}";
        context.getSharedPreferences("LAASGLOBAL_REVIEW_SP_STORAGE", Context.MODE_PRIVATE)
            .edit().putString("PREF_REVIEW_CONFIG", json).commit();
    }

    @Test
    public void promptFollowsTheEventThresholdAndShowsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK's dialogs, as the init's OtherInitTask installs them from the UI adapter (/custom/ui)
        Router.getInstance().init(activity.getApplicationContext());
        AgreementDialogHelper.setUiAdapter(
            ((UIAdapter) Router.getInstance().buildPath("/custom/ui").navigate()).getDialogAdapter());
        // an installed app has an icon; Robolectric's package has none
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), new ColorDrawable(0xff00ff00));
        GameReviewManager manager = GameReviewManager.getInstance();

        manager.removeLocalConfig(activity);
        storeConfig(activity, 0);
        // Each of these calls fails for its own reason: 9 is under the threshold 10, login is not
        // the configured event, and x is not a number.
        manager.checkShowReviewDialog(activity, "LEVEL_UP", "9");
        manager.checkShowReviewDialog(activity, "login", "20");
        manager.checkShowReviewDialog(activity, "level_up", "x");
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // Level_Up with 12 passes, so the event name is compared without regard to case and 12
        // meets the threshold. The dialog shown is the SDK's CommonDialog.
        manager.checkShowReviewDialog(activity, "Level_Up", "12");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        // one prompt at a time
        manager.checkShowReviewDialog(activity, "level_up", "15");
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // a config for the TCA path is not shown by events
        manager.removeLocalConfig(activity);
        storeConfig(activity, 1);
        manager.checkShowReviewDialog(activity, "level_up", "12");
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // an event already recorded is not prompted again
        manager.removeLocalConfig(activity);
        storeConfig(activity, 0);
        // Writing true under the event's own name in the same preferences file marks level_up as
        // already prompted.
        activity.getSharedPreferences("LAASGLOBAL_REVIEW_SP_STORAGE", Context.MODE_PRIVATE)
            .edit().putBoolean("level_up", true).commit();
        manager.checkShowReviewDialog(activity, "level_up", "12");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
