package com.valtelin.sdk.globalpgs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.global.GlobalSDKApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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
}
