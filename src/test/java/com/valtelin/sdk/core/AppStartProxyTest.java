/*
 * Checks what LAASGlobalApplicationProxy has set up by the time Robolectric has started the
 * application: the global channel application, the stored Application, the router's routes and the
 * SDKInformation context. It then drives Activity lifecycles through a controller to check the
 * foreground and background callbacks. Last, it checks that attachBaseContext wraps the context in
 * the locale saved at login. Listeners are registered through static methods, so tearDown
 * unregisters the test's one.
 */
package com.valtelin.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.valtelin.sdk.core.login.dao.LoginDao;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.global.GlobalSDKApplication;
import com.valtelin.sdk.routing.Router;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the manifest's Application starts through LAASGlobalApplicationProxy, and its activity tracking. */
@RunWith(RobolectricTestRunner.class)
public class AppStartProxyTest {

    /**
     * Callbacks are logged as "fg:<isLaunch>" or "bg".
     */
    private final List<String> events = new ArrayList<>();
    private final LAASGlobalApplicationProxy.AppStatusListener listener =
        new LAASGlobalApplicationProxy.AppStatusListener() {
            @Override public void onForeground(boolean isLaunch) { events.add("fg:" + isLaunch); }
            @Override public void onBackground() { events.add("bg"); }
        };

    @After
    public void tearDown() {
        // Without this, the listener would stay registered after the test and keep recording.
        LAASGlobalApplicationProxy.unregisterAppStatusListener(listener);
    }

    @Test
    public void startRunsTheChannelApplicationAndTheRouterTask() throws Exception {
        // SdkFactory.createApplication(PTCODE "global") gave the global channel application, which ran
        assertTrue(GlobalSDKApplication.Companion.getMIsInit());
        assertSame(RuntimeEnvironment.getApplication(), LAASGlobalApplicationProxy.getApplication());

        // the RiverRouterInit task runs in the background; once it has, routes resolve
        long end = System.currentTimeMillis() + 5000;
        String group = null;
        while (System.currentTimeMillis() < end
                && (group = Router.getInstance().buildPath("/custom/ui").getGroup()) == null) {
            Thread.sleep(20);
        }
        assertEquals("custom", group);
        // the channel application's host task handed the context to SDKInformation
        assertTrue(SDKInformation.getInstance().getAppContext() != null);
    }

    @Test
    public void foregroundAndBackgroundFollowTheActivities() {
        LAASGlobalApplicationProxy.registerAppStatusListener(listener);
        // Registered twice, yet each event is recorded once, so a duplicate registration does not
        // double the callbacks.
        LAASGlobalApplicationProxy.registerAppStatusListener(listener);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), LAASGlobalApplicationProxy.getCurrentActivity());
        assertTrue(LAASGlobalApplicationProxy.currentActivityInForeground());
        // The first activity's start reports isLaunch true.
        assertEquals(List.of("fg:true"), events);

        // a rotation stops and starts the activity without leaving the foreground
        Configuration landscape = new Configuration(first.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        first.configurationChange(landscape);
        assertEquals(List.of("fg:true"), events);
        assertSame(first.get(), LAASGlobalApplicationProxy.getCurrentActivity());

        first.pause();
        // Pausing alone clears the foreground flag, but "bg" is only reported once the activity
        // stops.
        assertFalse(LAASGlobalApplicationProxy.currentActivityInForeground());
        first.stop();
        assertEquals(List.of("fg:true", "bg"), events);

        first.restart().resume();
        // Coming back after a background reports isLaunch false.
        assertEquals(List.of("fg:true", "bg", "fg:false"), events);

        first.pause().stop().destroy();
        // Destroying the only activity clears the current activity.
        assertNull(LAASGlobalApplicationProxy.getCurrentActivity());
        assertEquals(List.of("fg:true", "bg", "fg:false", "bg"), events);
    }

    @Test
    public void theStartWrapsTheContextInTheLanguageChosenAtLogin() {
        Context app = RuntimeEnvironment.getApplication();
        Locale before = Locale.getDefault();
        try {
            // no language chosen: the configured one (LANGUAGE, empty here)
            new LoginDao().saveAppLocale(app, 0);
            assertEquals("", SDKInformation.getInstance().getAppLanguage(app));

            // With 9 saved, getAppLanguage returns it as the string "9".
            new LoginDao().saveAppLocale(app, 9);
            assertEquals("9", SDKInformation.getInstance().getAppLanguage(app));
            Context wrapped = new LAASGlobalApplicationProxy().attachBaseContext((Application) app, app);
            // The wrapped context's first locale is Locale.FRANCE for the saved value 9, and
            // UserInformation is updated to 9 as well.
            assertEquals(Locale.FRANCE, wrapped.getResources().getConfiguration().getLocales().get(0));
            assertEquals(9, UserInformation.getInstance().getAppLocale());
        } finally {
            // Restores the saved locale, UserInformation and the JVM default Locale so later tests
            // start from the same language.
            new LoginDao().saveAppLocale(app, 0);
            UserInformation.getInstance().setAppLocale(0);
            Locale.setDefault(before);
        }
    }
}
