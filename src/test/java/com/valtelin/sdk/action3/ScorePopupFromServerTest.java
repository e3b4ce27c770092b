package com.valtelin.sdk.action3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.valtelin.sdk.ResultRecorder;
import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.score.view.PopupScoreDialog;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.globaltca.GlobalTcaCoreManagerV2;
import com.valtelin.sdk.popup2.PopupScoreManager;
import com.valtelin.sdk.standin.GameServerStandIn;
import com.valtelin.sdk.tca2.TcaCoreManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A score popup the game's server configures for the role that enters a server: the game's event
 * then shows the SDK's star dialog. Runs init, so it shares the sandbox of the other tests that do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook")
public class ScorePopupFromServerTest {

    /** Lets the main thread's time pass with the real time until done, at most 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<?>> triggers() throws Exception {
        Field field = TcaCoreManager.class.getDeclaredField("triggersByEvent");
        field.setAccessible(true);
        return (Map<String, List<?>>) field.get(GlobalTcaCoreManagerV2.INSTANCE);
    }

    @Test
    public void configuredScorePopupShowsItsDialogOnTheGamesEvent() throws Exception {
        GameServerStandIn server = GameServerStandIn.startFromRes();
        server.setScorePopup("reach_level", "10", "Enjoying the game?");
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestDevice.setUp(activity.getApplication());
        try {
            ResultRecorder init = new ResultRecorder();
            sdk.sqSDKInit(activity, init);
            await(() -> !init.codes.isEmpty());
            assertEquals(List.of(1), init.codes);
            Bundle role = new Bundle();
            role.putString("serverCode", "s4");
            role.putString("roleId", "r8");
            role.putString("roleName", "Archer");
            sdk.sqSDKReportServerCode(activity, role);
            await(() -> {
                try {
                    return triggers().containsKey("reach_level");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });

            Dialog before = ShadowDialog.getLatestDialog();
            sdk.sqSDKTrackGameEvent("", "reach_level", "10");
            await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof PopupScoreDialog);
            Dialog score = ShadowDialog.getLatestDialog();
            assertTrue(score instanceof PopupScoreDialog);
            assertTrue(score.isShowing());
            assertEquals("Enjoying the game?", ((TextView) score.findViewById(id(activity, "tv_sdk_game_review_title"))).getText().toString());
            score.findViewById(id(activity, "btn_dialog_cancel")).performClick();
            assertFalse(score.isShowing());
        } finally {
            // the stage's trigger and the popup's config are process-wide: later tests play elsewhere
            triggers().remove("reach_level");
            PopupScoreManager.INSTANCE.clearConfig(activity);
            server.stop();
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
