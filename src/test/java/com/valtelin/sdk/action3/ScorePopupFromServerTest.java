/*
 * Runs the whole flow from server config to dialog. A server started from res is set up with a
 * score popup or a review prompt for an event and value. The SDK is then initialised and a role's
 * server code is reported, after which the matching trigger appears in the trigger map. Firing the
 * game event then brings up the dialog, which the test checks and closes. triggers() reads that
 * private map by reflection, both to wait for the trigger and to remove it afterwards. Each test's
 * finally block removes its trigger and the stored config and stops the server.
 */
package com.valtelin.sdk.action3;

import static com.valtelin.sdk.TestUi.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.valtelin.sdk.ResultRecorder;
import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.TestUi;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.review.GameReviewManager;
import com.valtelin.sdk.core.score.view.PopupScoreDialog;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.global.dialog.CommonDialog;
import com.valtelin.sdk.globaltca.GlobalTcaCoreManagerV2;
import com.valtelin.sdk.popup2.PopupScoreManager;
import com.valtelin.sdk.standin.GameServerStandIn;
import com.valtelin.sdk.tca2.TcaCoreManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A score popup or a review prompt the game's server configures for the role that enters a server:
 * the game's event then shows the SDK's star dialog or its review dialog. Runs init, so it shares
 * the sandbox of the other tests that do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook")
public class ScorePopupFromServerTest {

    @SuppressWarnings("unchecked")
    private static Map<String, List<?>> triggers() throws Exception {
        // The field is declared on TcaCoreManager but read from GlobalTcaCoreManagerV2.INSTANCE,
        // so that instance must be a TcaCoreManager. The live map is returned, so remove() changes
        // the SDK's own state.
        Field field = TcaCoreManager.class.getDeclaredField("triggersByEvent");
        field.setAccessible(true);
        return (Map<String, List<?>>) field.get(GlobalTcaCoreManagerV2.INSTANCE);
    }

    /** The README's init, then the role's server report, whose enter-server answer brings the stage's trigger on this event. */
    private static void initAndEnterServer(SDKApi sdk, Activity activity, Bundle role, String eventName) throws Exception {
        ResultRecorder init = new ResultRecorder();
        sdk.sqSDKInit(activity, init);
        await(() -> !init.codes.isEmpty());
        // Init must have answered exactly once, with code 1.
        assertEquals(List.of(1), init.codes);
        sdk.sqSDKReportServerCode(activity, role);
        // BooleanSupplier cannot throw checked exceptions, so reflection failures are rethrown
        // unchecked and end the test.
        await(() -> {
            try {
                return triggers().containsKey(eventName);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void configuredScorePopupShowsItsDialogOnTheGamesEvent() throws Exception {
        GameServerStandIn server = GameServerStandIn.startFromRes();
        // The server's config: event "reach_level" with value "10" shows a popup titled "Enjoying
        // the game?".
        server.setScorePopup("reach_level", "10", "Enjoying the game?");
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestDevice.setUp(activity.getApplication());
        try {
            Bundle role = new Bundle();
            role.putString("serverCode", "s4");
            role.putString("roleId", "r8");
            role.putString("roleName", "Archer");
            initAndEnterServer(sdk, activity, role, "reach_level");

            // Capturing the latest dialog first means the wait needs a newly shown dialog, not one
            // left from init or entering the server.
            Dialog before = ShadowDialog.getLatestDialog();
            // The event name and value match the configured pair exactly.
            sdk.sqSDKTrackGameEvent("", "reach_level", "10");
            await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof PopupScoreDialog);
            Dialog score = ShadowDialog.getLatestDialog();
            assertTrue(score instanceof PopupScoreDialog);
            assertTrue(score.isShowing());
            assertEquals("Enjoying the game?", ((TextView) score.findViewById(id(activity, "tv_sdk_game_review_title"))).getText().toString());
            // Pressing cancel must dismiss the popup.
            score.findViewById(id(activity, "btn_dialog_cancel")).performClick();
            assertFalse(score.isShowing());
        } finally {
            // the stage's trigger and the popup's config are process-wide: later tests play elsewhere
            triggers().remove("reach_level");
            PopupScoreManager.INSTANCE.clearConfig(activity);
            server.stop();
        }
    }

    @Test
    public void configuredReviewPromptShowsTheReviewDialogOnTheGamesEvent() throws Exception {
        GameServerStandIn server = GameServerStandIn.startFromRes();
        // The configured event "win_battle" with value "3" shows the review question.
        server.setAppScore("win_battle", "3", "Do you like the game?");
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestDevice.setUp(activity.getApplication());
        // an installed app has an icon (the review dialog shows it); Robolectric's package has none
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), new ColorDrawable(0xff00ff00));
        try {
            Bundle role = new Bundle();
            role.putString("serverCode", "s4");
            role.putString("roleId", "r9");
            initAndEnterServer(sdk, activity, role, "win_battle");

            sdk.sqSDKTrackGameEvent("", "win_battle", "3");
            // The dialog is found by a view it contains rather than as the latest dialog, because
            // other prompts may open after it.
            await(() -> TestUi.shownWith("tv_sdk_dialog_content") != null);
            // the review dialog of the dialogs init installs: the config's question, the store and feedback buttons
            Dialog review = TestUi.shownWith("tv_sdk_dialog_content");
            assertTrue(review instanceof CommonDialog);
            assertEquals("Do you like the game?", text(review, "tv_sdk_dialog_content"));
            assertEquals("Rate us", text(review, "btn_dialog_confirm"));
            assertEquals("Give feedback", text(review, "btn_dialog_cancel"));
            // Pressing the close icon must dismiss the review dialog.
            review.findViewById(id(activity, "iv_sdk_dialog_close")).performClick();
            assertFalse(review.isShowing());
        } finally {
            // the stage's trigger and the review config are process-wide: later tests play elsewhere
            triggers().remove("win_battle");
            GameReviewManager.getInstance().removeLocalConfig(activity);
            server.stop();
        }
    }

    private static String text(Dialog dialog, String idName) {
        // The id is resolved in the dialog's own context, the same way TestUi.shownWith resolves
        // it.
        Context context = dialog.getContext();
        return ((TextView) dialog.findViewById(context.getResources().getIdentifier(idName, "id", context.getPackageName()))).getText().toString();
    }

    /**
     * Resolves a view id by name in the activity's package.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
