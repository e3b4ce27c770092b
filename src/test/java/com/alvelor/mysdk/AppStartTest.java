package com.alvelor.mysdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game's launcher activity and prints the log. The SDK's Application
 * (RiverSDKDemoApplication) is still out of the build (README, "Out of the build"), so a plain
 * Application hosts it for now.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppStartTest {

    @Test
    public void launcherActivityStartsTheUnityShell() {
        ShadowLog.stream = System.out;
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertTrue(JavaContext.hasCreate);
        assertNotNull(activity.mUnityPlayer);
        // the splash overlay from res/layout/activity_splash.xml is shown over the player
        assertTrue(activity.mUnityPlayer.getChildCount() > 0);
    }
}
