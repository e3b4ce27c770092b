package com.valtelin.sdk.globalpgs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.component.core.model.PlatformInfo.Platform;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.global.GlobalSDKApi;
import com.valtelin.sdk.ResultRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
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
        sdk.sqSDKShowAchievement(activity);

        assertEquals(List.of(0, 0, 0), codes);
        assertEquals(List.of("playerId is null", "playerId is null", "playerId is null"), msgs);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(null, next);
    }

    @Test
    public void achievementCallsOfAPlayGamesPlayerReachThePlayGamesHandler() {
        // a device signed in to Play Games: its player id, and the game's web OAuth id configured
        GlobalPgsManager.INSTANCE.setPlayerId("g-player-1");
        PlatformInfo.setGooglePlayGameWebOauthId("web-oauth-id");
        try {
            GlobalSDKApi sdk = new GlobalSDKApi();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
            GlobalPgsManager.INSTANCE.setPlayerId(null);
            PlatformInfo.appIdConfigs.put(Platform.GOOGLE_PLAY_GAME, new PlatformInfo.AppIdPlatformConfig(Platform.GOOGLE_PLAY_GAME));
        }
    }
}
