package com.valtelin.sdk.bind;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.factory2.SdkFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Binding and unbinding a third-party account with neither the platform's SDK nor the game's server here. */
@RunWith(RobolectricTestRunner.class)
public class BindPlatformTest {

    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
    private static final String[] saved = new String[4];

    @BeforeClass
    public static void noNetwork() {
        for (int i = 0; i < 4; i++) {
            saved[i] = System.getProperty(PROXY_KEYS[i]);
            System.setProperty(PROXY_KEYS[i], i % 2 == 0 ? "127.0.0.1" : "9");
        }
    }

    @AfterClass
    public static void restoreNetwork() {
        for (int i = 0; i < 4; i++) {
            if (saved[i] == null) System.clearProperty(PROXY_KEYS[i]); else System.setProperty(PROXY_KEYS[i], saved[i]);
        }
    }

    private final List<Integer> codes = new ArrayList<>();
    private final List<Map<String, String>> results = new ArrayList<>();
    private final SDKCallback callback = new SDKCallback() {
        @Override
        public void onResult(int code, Map<String, String> params) {
            codes.add(code);
            results.add(params);
        }
    };

    private void awaitResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (codes.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bindingAPlatformWithoutItsSdkFails() throws Exception {
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.sqSDKBindPlatform(activity, UserType.VK_TYPE, callback);
        awaitResult();
        // No VK sign-in component is installed: the auth step refuses and the bind fails with 0.
        assertEquals(List.of(0), codes);
        assertEquals("params error!!", results.get(0).get("msg"));
    }

    @Test
    public void unbindingFailsWithTheNetworkErrorWhenTheServerIsUnreachable() throws Exception {
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.sqSDKUnbindPlatform(activity, UserType.FACEBOOK_TYPE, callback);
        awaitResult();
        // The platform session is closed, then the server's unbind request fails.
        assertEquals(List.of(10001), codes);
        assertEquals(1, results.size());
    }
}
