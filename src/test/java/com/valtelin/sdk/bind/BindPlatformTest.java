/*
 * Runs sqSDKBindPlatform and sqSDKUnbindPlatform through the "global" SDKApi with networking
 * turned off for the whole class by TestDevice. Each test checks the code and message that reach a
 * ResultRecorder. A field records, before each test, whether Facebook's app id config was
 * configured. If it was not, the @After hook puts back a fresh unconfigured one, since unbinding
 * Facebook configures it in process-wide PlatformInfo.
 */
package com.valtelin.sdk.bind;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.valtelin.sdk.ResultRecorder;
import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.component.core.model.PlatformInfo.Platform;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.factory2.SdkFactory;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Binding and unbinding a third-party account with neither the platform's SDK nor the game's server here. */
@RunWith(RobolectricTestRunner.class)
public class BindPlatformTest {

    @BeforeClass
    public static void noNetwork() {
        // Applies once for the class; restoreNetwork gives later test classes their normal
        // networking back.
        TestDevice.noNetwork();
    }

    @AfterClass
    public static void restoreNetwork() {
        TestDevice.restoreNetwork();
    }

    /**
     * The unbind's Facebook logout configures Facebook (FACEBOOK_APP_ID) in the process-wide
     * PlatformInfo; an SDK without init has it unconfigured, as later tests expect.
     */
    private final boolean facebookConfigured = PlatformInfo.appIdConfigs.get(Platform.FACEBOOK).isConfigured();

    @After
    public void restoreFacebookConfig() {
        if (!facebookConfigured) {
            // A new AppIdPlatformConfig replaces the one the unbind configured, returning to the
            // unconfigured state the field recorded.
            PlatformInfo.appIdConfigs.put(Platform.FACEBOOK, new PlatformInfo.AppIdPlatformConfig(Platform.FACEBOOK));
        }
    }

    /**
     * A new recorder per test; codes and results are aliases of its lists, not copies.
     */
    private final ResultRecorder callback = new ResultRecorder();
    private final List<Integer> codes = callback.codes;
    private final List<Map<String, String>> results = callback.params;

    @Test
    public void bindingAPlatformWithoutItsSdkFails() throws Exception {
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.sqSDKBindPlatform(activity, UserType.VK_TYPE, callback);
        // Blocks until the callback has answered.
        callback.awaitResult();
        // No VK sign-in component is installed: the auth step refuses and the bind fails with 0.
        assertEquals(List.of(0), codes);
        // The refusal is reported with a fixed message rather than a network code.
        assertEquals("params error!!", results.get(0).get("msg"));
    }

    @Test
    public void unbindingFailsWithTheNetworkErrorWhenTheServerIsUnreachable() throws Exception {
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.sqSDKUnbindPlatform(activity, UserType.FACEBOOK_TYPE, callback);
        callback.awaitResult();
        // The platform session is closed, then the server's unbind request fails.
        assertEquals(List.of(10001), codes);
        // The failed server request answers the game exactly once.
        assertEquals(1, results.size());
    }
}
