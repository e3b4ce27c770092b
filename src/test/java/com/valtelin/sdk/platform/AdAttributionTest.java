/*
 * Runs AdSdkManager.initAdSdk with a config of ad keys, then uses reflection to read the private
 * platforms, configs and currentPlatform fields of the AdPlatformManager singleton, whose entries
 * are keyed by factory classes, to see what was registered. The second test sets the game's ad
 * channel callback through SDKApi and fires the conversion listener held in the
 * AppsFlyerConfigFactory entry directly. The singleton outlives each test, so its tables are
 * copied before init and put back afterwards.
 */
package com.valtelin.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.valtelin.sdk.ad.AppsFlyerPlatform;
import com.valtelin.sdk.ad.TiktokPlatform;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.model.DataMap;
import com.valtelin.sdk.core.model.SDKConfigKey;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.settings.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad-platform attribution set up from the SDK config, and the ad channel data callback the game
 * sets receiving the conversion data the platforms report.
 */
@RunWith(RobolectricTestRunner.class)
public class AdAttributionTest {

    private Map<Object, Object> platforms;
    private Map<Object, SdkConfig> configs;
    private final Map<Object, Object> platformsBefore = new HashMap<>();
    private final Map<Object, SdkConfig> configsBefore = new HashMap<>();
    private Field current;
    private Object currentBefore;

    @SuppressWarnings("unchecked")
    @Before
    public void initAdSdkFromConfig() throws Exception {
        AdPlatformManager manager = AdPlatformManager.getInstance();
        // The tables are private, so reflection is how the test reaches them; the live map objects
        // are kept, so whatever init adds shows through them.
        Field p = AdPlatformManager.class.getDeclaredField("platforms");
        Field c = AdPlatformManager.class.getDeclaredField("configs");
        p.setAccessible(true);
        c.setAccessible(true);
        platforms = (Map<Object, Object>) p.get(manager);
        configs = (Map<Object, SdkConfig>) c.get(manager);
        current = AdPlatformManager.class.getDeclaredField("currentPlatform");
        current.setAccessible(true);
        // The snapshots are taken before initAdSdk runs, so restorePlatforms can return the
        // singleton to its state from before this test.
        currentBefore = current.get(manager);
        platformsBefore.putAll(platforms);
        configsBefore.putAll(configs);

        DataMap config = new DataMap();
        config.putData("APPFLYER_KEY", "af-dev-key");
        config.putData("TIKTOK_APP_ID", "tt-app-id");
        // An empty ADJUST_APP_TOKEN is the case under test: no AdjustPlatformFactory entry should
        // appear.
        config.putData(SDKConfigKey.ADJUST_APP_TOKEN, "");
        Bundle request = new Bundle();
        request.putString("gameId", "1001");
        AdSdkManager.getInstance().initAdSdk(RuntimeEnvironment.getApplication(), config, request);
    }

    /** Other tests share the singleton: leave its tables as they were. */
    @After
    public void restorePlatforms() throws Exception {
        current.set(AdPlatformManager.getInstance(), currentBefore);
        // The maps are cleared and refilled rather than replaced, so the singleton keeps the same
        // map instances its fields point at.
        platforms.clear();
        platforms.putAll(platformsBefore);
        configs.clear();
        configs.putAll(configsBefore);
    }

    @Test
    public void configKeysDecideWhichPlatformsAreAdded() {
        // AppsFlyer is registered under its key, enabled, and becomes the current platform
        assertTrue(AdPlatformManager.getInstance().getCurrentPlatform() instanceof AppsFlyerPlatform);
        // The AppsFlyerConfigFactory entry holds the APPFLYER_KEY value as its dev key.
        assertEquals("af-dev-key", configs.get(AppsFlyerConfigFactory.class).getDevKey());
        assertTrue(configs.get(AppsFlyerConfigFactory.class).isEnabled());
        // TikTok is added, enabled, under TIKTOK_APP_ID
        assertTrue(platforms.get(AppsFlyerConfigFactory2.class) instanceof TiktokPlatform);
        assertEquals("tt-app-id", configs.get(AppsFlyerConfigFactory2.class).getDevKey());
        assertTrue(configs.get(AppsFlyerConfigFactory2.class).isEnabled());
        // no Adjust app token: no Adjust platform
        assertFalse(configs.containsKey(AdjustPlatformFactory.class));
        assertFalse(platforms.containsKey(AdjustPlatformFactory.class));
    }

    @Test
    public void adChannelDataCallbackReceivesConversionDataAndFailures() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKApi api = SdkFactory.createApi("global");
        final List<Integer> codes = new ArrayList<>();
        final List<Map<String, String>> results = new ArrayList<>();
        api.sqSDKSetAdChannelDataCallback(activity, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                codes.add(statusCode);
                results.add(params);
            }
        });

        // AppsFlyer hands its conversion data to the listener of its config
        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Non-organic");
        conversion.put("campaign", "summer_42");
        conversion.put("clicks", 3);
        conversion.put("media_source", null);
        // The listener is called directly and the plain lists are read right after, so the
        // callback set above must be reached on this same thread.
        configs.get(AppsFlyerConfigFactory.class).getConversionListener().onConversionDataSuccess(conversion);

        assertEquals(1, codes.size());
        // A success arrives with status 1 and the converted map.
        assertEquals(Integer.valueOf(1), codes.get(0));
        // Worked: the values are handed on as strings, so the integer 3 becomes "3" and the null
        // media_source becomes "".
        Map<String, String> expected = new HashMap<>();
        expected.put("af_status", "Non-organic");
        expected.put("campaign", "summer_42");
        expected.put("clicks", "3");
        expected.put("media_source", "");
        assertEquals(expected, results.get(0));

        // A failure arrives with status 0 and its message under "msg".
        configs.get(AppsFlyerConfigFactory.class).getConversionListener().onConversionDataFail("no conversion");
        assertEquals(2, codes.size());
        assertEquals(Integer.valueOf(0), codes.get(1));
        assertEquals("no conversion", results.get(1).get("msg"));
    }
}
