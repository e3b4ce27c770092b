/*
 * Loads a one-item score config into PopupScoreManager.INSTANCE, triggers it with the matching
 * event name, value and action id, and drives the PopupScoreDialog that appears. Tapping a star in
 * its RecyclerView switches the wording to the good or the bad branch, the confirm button then
 * starts the store or the feedback activity, and cancel closes the dialog without starting
 * anything. The publish store and its app id are set on the SDKInformation singleton before each
 * test and reset afterwards, along with the loaded config.
 */
package com.valtelin.sdk.popup2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.score.view.PopupScoreDialog;
import com.valtelin.sdk.core.webveiew.WebViewActivity;
import com.valtelin.sdk.prefs.PrefKeys;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app-score dialog of a "popup in the SDK" score config (popupType 1): shown for its trigger;
 * a good score goes on to the store, a low one to the feedback link, cancel ends the flow.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupScoreDialogTest {

    /**
     * The trigger below matches eventName "level_up", eventValue "3" and tcaActionId 7; goodScore
     * 4 splits the stars into the two branches, and showInfo supplies the texts the assertions
     * read.
     */
    private static final String CONFIG = "[{\"popupType\":\"1\",\"tcaActionId\":\"7\",\"goodScore\":\"4\","
        + "\"goodType\":\"1\",\"goodInApp\":\"2\",\"badType\":\"2\",\"badUrl\":\"https://example.com/feedback\","
        + "\"eventName\":\"level_up\",\"eventValue\":\"3\","
        + "\"showInfo\":{\"rate_game\":\"Rate us\",\"tap_to_rate\":\"Tap a star\",\"thanks_positive\":\"Thanks\","
        + "\"leave_review\":\"Review us\",\"go_now\":\"Go\",\"thanks_feedback\":\"Sorry\",\"leave_opinion\":\"Tell us\","
        + "\"suggestion\":\"Suggest\",\"maybe_later\":\"Later\"},"
        + "\"uiConfig\":{\"popupBgType\":\"color\",\"popupBgColor\":\"#ffffff\",\"popupTitleColor\":\"#000000\","
        + "\"popupTitleFont\":\"28\",\"popupContentColor\":\"#333333\",\"popupContentFont\":\"24\","
        + "\"popupDefaultBtnBgType\":\"color\",\"popupDefaultBtnBgColor\":\"#cccccc\",\"popupDefaultBtnColor\":\"#000000\","
        + "\"popupDefaultBtnFont\":\"24\",\"popupPrimaryBtnBgType\":\"color\",\"popupPrimaryBtnBgColor\":\"#ff0000\","
        + "\"popupPrimaryBtnColor\":\"#ffffff\",\"popupPrimaryBtnFont\":\"24\"}}]";

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A store reached by a plain market link (ONESTORE), so the opened page is observable.
        SDKInformation.getInstance().getDataBundle().putStringData(PrefKeys.KEY_PUBLISH_STORE, "oneStore");
        SDKInformation.getInstance().getConfigMap().putData("ONESTORE_APPID", "OA7");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupScoreManager.INSTANCE.setSdkConfig(activity, new JSONArray(CONFIG));
    }

    @After
    public void restore() {
        // Clearing the config and setting the store back to "googlePlay" keep these settings from
        // reaching other tests through the shared singletons.
        PopupScoreManager.INSTANCE.clearConfig(activity);
        SDKInformation.getInstance().getDataBundle().putStringData(PrefKeys.KEY_PUBLISH_STORE, "googlePlay");
        SDKInformation.getInstance().getConfigMap().remove("ONESTORE_APPID");
    }

    private Dialog trigger() {
        Dialog before = ShadowDialog.getLatestDialog();
        PopupScoreManager.INSTANCE.showPopupScoreDialog(activity, "level_up", "3", 7);
        // Pending main-looper work runs first, so a dialog posted there is showing before the
        // check; assertNotSame makes sure a new dialog appeared rather than an earlier one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog instanceof PopupScoreDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private View view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtils.getResourceId(activity, name));
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    private void tapStar(Dialog dialog, int position) {
        RecyclerView stars = (RecyclerView) view(dialog, "rv_sdk_game_review_star");
        // The star list gets no layout pass of its own here, so it is measured and laid out by
        // hand to create its five child views before one is clicked.
        stars.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        stars.layout(0, 0, stars.getMeasuredWidth(), stars.getMeasuredHeight());
        assertEquals(5, stars.getChildCount());
        stars.getChildAt(position).performClick();
    }

    @Test
    public void goodScoreOpensTheStoreAndLowScoreTheFeedbackLink() {
        Dialog dialog = trigger();
        assertEquals("Rate us", text(dialog, "tv_sdk_game_review_title"));
        assertEquals("Tap a star", text(dialog, "tv_sdk_game_review_star_tip"));

        // Five stars (>= goodScore 4): the store wording, then confirm opens the store page.
        tapStar(dialog, 4);
        assertEquals("Thanks", text(dialog, "tv_sdk_game_review_title"));
        assertEquals("Go", text(dialog, "btn_dialog_confirm"));
        view(dialog, "btn_dialog_confirm").performClick();
        // Confirming closes the dialog and starts the store page for the configured
        // ONESTORE_APPID.
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("onestore://common/product/007", store.getDataString());

        // That flow has ended; the next trigger shows the dialog again. One star: feedback.
        dialog = trigger();
        // Position 0 is one star, below goodScore, so the bad branch shows its texts and hides the
        // star tip.
        tapStar(dialog, 0);
        assertEquals("Sorry", text(dialog, "tv_sdk_game_review_title"));
        assertEquals("Suggest", text(dialog, "btn_dialog_confirm"));
        assertEquals(View.GONE, view(dialog, "tv_sdk_game_review_star_tip").getVisibility());
        view(dialog, "btn_dialog_confirm").performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        // The feedback branch opens badUrl in WebViewActivity, passed under the "URL" extra.
        assertEquals(WebViewActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("https://example.com/feedback", feedback.getStringExtra("URL"));
    }

    @Test
    public void anItemWithANonNumericActionIdBeforeTheMatchingOneIsSkipped() throws Exception {
        PopupScoreManager.INSTANCE.setSdkConfig(activity,
            new JSONArray("[{\"popupType\":\"1\",\"tcaActionId\":\"review\"}," + CONFIG.substring(1)));
        trigger();
    }

    @Test
    public void cancelEndsTheFlowWithoutOpeningAnything() {
        Dialog dialog = trigger();
        // While the dialog shows, another trigger shows nothing more.
        PopupScoreManager.INSTANCE.showPopupScoreDialog(activity, "level_up", "3", 7);
        // The latest dialog is still the first one, so the repeated trigger created none.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        view(dialog, "btn_dialog_cancel").performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Once cancelled, the flow is over, and trigger with its own asserts shows a new dialog.
        trigger();
    }
}
