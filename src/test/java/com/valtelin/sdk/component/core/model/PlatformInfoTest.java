package com.valtelin.sdk.component.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtelin.sdk.component.core.model.PlatformInfo.Platform;

import org.junit.Test;

/** Third-party platform settings given by the game, and platform names from the server. */
public class PlatformInfoTest {

    @Test
    public void publishNamesMatchExactlyAndFallBackToNull() {
        assertEquals(Platform.GOOGLEPLAY, Platform.getPlatByPublishPlatName("googlePlay"));
        assertEquals(Platform.ONESTORE, Platform.getPlatByPublishPlatName("oneStore"));
        assertEquals(Platform.NULL, Platform.getPlatByPublishPlatName("googleplay"));
        assertEquals(Platform.NULL, Platform.getPlatByPublishPlatName(""));
        assertEquals(Platform.NULL, Platform.getPlatByPublishPlatName(null));
        for (Platform platform : Platform.values()) {
            assertEquals(platform, Platform.getPlatByPublishPlatName(platform.publishPlatform()));
        }
    }

    @Test
    public void configureCallsFillTheirPlatformEntries() {
        PlatformInfo.configureFacebook("123");
        PlatformInfo.PlatformConfig facebook = PlatformInfo.appIdConfigs.get(Platform.FACEBOOK);
        assertEquals("123", facebook.getAppId());
        assertEquals("fb123", facebook.getExt());
        assertTrue(facebook.isConfigured());

        PlatformInfo.configureGooglePlay("client.apps", 1);
        assertEquals("client.apps", PlatformInfo.appIdConfigs.get(Platform.GOOGLEPLAY).getAppId());
        assertEquals("1", PlatformInfo.appIdConfigs.get(Platform.GOOGLEPLAY).getExt());

        // Store entries keyed by api key count as configured only with a non-empty key.
        PlatformInfo.configureOneStore("app", "");
        assertFalse(PlatformInfo.apiKeyConfigs.get(Platform.ONESTORE).isConfigured());
        PlatformInfo.configureOneStore("app", "key");
        assertTrue(PlatformInfo.apiKeyConfigs.get(Platform.ONESTORE).isConfigured());

        PlatformInfo.configureDmm();
        assertTrue(PlatformInfo.appIdConfigs.get(Platform.DMM).isConfigured());
        assertTrue(PlatformInfo.apiKeyConfigs.get(Platform.DMM).isConfigured());
    }
}
