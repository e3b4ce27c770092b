package com.alvelor.mysdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.demo.RiverSDKDemoApplication;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as the README's start command says: the Application from the manifest
 * (RiverSDKDemoApplication), then the game's launcher activity, printing the log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void printLog() {
        ShadowLog.stream = System.out;
    }

    @Test
    public void applicationAndLauncherActivityStart() {
        // the manifest's Application ran its start through LAASGlobalApplicationProxy
        assertTrue(RuntimeEnvironment.getApplication() instanceof RiverSDKDemoApplication);
        assertSame(RuntimeEnvironment.getApplication(), LAASGlobalApplicationProxy.getApplication());

        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertTrue(JavaContext.hasCreate);
        assertNotNull(activity.mUnityPlayer);
        // the splash overlay from res/layout/activity_splash.xml is shown over the player
        assertTrue(activity.mUnityPlayer.getChildCount() > 0);
    }
}
