/*
 * Checks Platform.getPlatByPublishPlatName against exact publish names, a case variant, an empty
 * name and null. It also checks that every platform's publishPlatform() name maps back to that
 * platform.
 */
package com.valtelin.sdk.component.core.model;

import static org.junit.Assert.assertEquals;

import com.valtelin.sdk.component.core.model.PlatformInfo.Platform;

import org.junit.Test;

/** Third-party platform settings given by the game, and platform names from the server. */
public class PlatformInfoTest {

    @Test
    public void publishNamesMatchExactlyAndFallBackToNull() {
        assertEquals(Platform.GOOGLEPLAY, Platform.getPlatByPublishPlatName("googlePlay"));
        assertEquals(Platform.ONESTORE, Platform.getPlatByPublishPlatName("oneStore"));
        // Matching is exact: "googleplay" differs from "googlePlay" only in case and still gives
        // NULL.
        assertEquals(Platform.NULL, Platform.getPlatByPublishPlatName("googleplay"));
        assertEquals(Platform.NULL, Platform.getPlatByPublishPlatName(""));
        assertEquals(Platform.NULL, Platform.getPlatByPublishPlatName(null));
        // The round trip covers every value, NULL included, so no two platforms may share a
        // publish name.
        for (Platform platform : Platform.values()) {
            assertEquals(platform, Platform.getPlatByPublishPlatName(platform.publishPlatform()));
        }
    }
}
