/*
 * Calls the Play Games achievement methods of GlobalSDKApi in two states. First, with no Play
 * Games player id, every call is refused through its callback and nothing is started. Second, a
 * player id is put both in stored data and in GlobalPgsManager, and init runs so that Play Games
 * gets configured; the calls then reach the Play Games handler. The second test resets the player
 * id and the Play Games app-id config in finally, because both are static state that later tests
 * would otherwise see.
 */
package com.valtelin.sdk.globalpgs;

import static com.valtelin.sdk.TestUi.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.component.core.model.PlatformInfo.Platform;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.global.GlobalSDKApi;
import com.valtelin.sdk.ResultRecorder;
import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.prefs.PrefKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Play Games achievements when the player has not signed in to Play Games (none here). */
@RunWith(RobolectricTestRunner.class)
public class AchievementTest {

    @Test
    public void achievementsWithoutAPlayGamesPlayerAreRefused() {
        // The "global" platform's API class, as SdkFactory creates it.
        GlobalSDKApi sdk = new GlobalSDKApi();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> codes = new ArrayList<>();
        List<String> msgs = new ArrayList<>();
        // Records each result's code and its "msg" parameter, in call order.
        SDKCallback callback = new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> params) {
                codes.add(code);
                msgs.add(params.get("msg"));
            }
        };

        sdk.sqSDKShowAchievement(activity, callback);
        sdk.sqSDKUnlockAchievement(activity, "ach_1", callback);
        sdk.sqSDKUnlockIncrementAchievement(activity, "ach_2", 3, callback);
        // The overload without a callback is also tried: it adds no entry, so three codes are
        // expected from four calls.
        sdk.sqSDKShowAchievement(activity);

        // Each refusal is code 0 with the message "playerId is null".
        assertEquals(List.of(0, 0, 0), codes);
        assertEquals(List.of("playerId is null", "playerId is null", "playerId is null"), msgs);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // No achievements screen or other activity was started.
        assertEquals(null, next);
    }

    @Test
    @Config(instrumentedPackages = "com.facebook") // runs init: SdkInitTest's sandbox
    public void achievementCallsOfAPlayGamesPlayerReachThePlayGamesHandler() throws Exception {
        // a device signed in to Play Games: its player id, stored and in use
        SDKInformation.getInstance().getDataBundle().putStringData(PrefKeys.PGS_PLAYER_ID, "g-player-1");
        GlobalPgsManager.INSTANCE.setPlayerId("g-player-1");
        try {
            GlobalSDKApi sdk = new GlobalSDKApi();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TestDevice.setUp(activity.getApplication());
            // init's PlayGamesAuthTask sets Play Games up with the game's web OAuth id
            ResultRecorder init = new ResultRecorder();
            sdk.sqSDKInit(activity, init);
            // Waits for init's result and for the Play Games config to be filled; calling the
            // achievement methods before that would not reach the handler.
            await(() -> !init.codes.isEmpty() && PlatformInfo.appIdConfigs.get(Platform.GOOGLE_PLAY_GAME).isConfigured());
            assertEquals(List.of(1), init.codes);
            ResultRecorder shown = new ResultRecorder();
            ResultRecorder unlocked = new ResultRecorder();
            sdk.sqSDKShowAchievement(activity, shown);
            sdk.sqSDKUnlockAchievement(activity, "ach_1", unlocked);
            ShadowLooper.idleMainLooper();

            // Play Games' achievements screen needs its service (none here): its failure reaches the game
            assertEquals(List.of(0), shown.codes);
            assertEquals("Play Games: not authenticated", shown.params.get(0).get("msg"));
            assertEquals(List.of(1), unlocked.codes);
        } finally {
            SDKInformation.getInstance().getDataBundle().putStringData(PrefKeys.PGS_PLAYER_ID, null);
            GlobalPgsManager.INSTANCE.setPlayerId(null);
            // Replaces the Play Games entry with a fresh, unconfigured config, undoing what init
            // did.
            PlatformInfo.appIdConfigs.put(Platform.GOOGLE_PLAY_GAME, new PlatformInfo.AppIdPlatformConfig(Platform.GOOGLE_PLAY_GAME));
        }
    }
}
