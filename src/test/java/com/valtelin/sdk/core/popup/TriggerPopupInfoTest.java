/*
 * Builds a TriggerPopupInfo from a PopupConfig parsed by Gson, and checks the report parameters
 * and watchdog timeout it derives.
 */
package com.valtelin.sdk.core.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.Map;

import org.junit.Test;

/** Values a triggered popup derives from its config: report params and the loading watchdog. */
public class TriggerPopupInfoTest {

    @Test
    public void triggeredPopupUsesTheLastDeepLinkIdAndAWatchdogOf150PercentOrThirtySeconds() {
        PopupConfig config = new Gson().fromJson(
            "{\"adList\":[{\"deepLinkId\":\"d1\"},{\"deepLinkId\":\"d2\"}]}", PopupConfig.class);
        TriggerPopupInfo info = TriggerPopupInfo.create("7", "level_up", null, config);
        // With two ads in adList, the report uses the deepLinkId of the later one, d2.
        assertEquals(Map.of("deepLinkId", "d2"), info.getExtParams());

        assertEquals(30000L, info.getWatchDogTimeout());
        info.setLoadingTimeout(1000L);
        // A loading timeout of 1000 ms gives 1000 × 1.5 = 1500 ms. Before any timeout is set, the
        // watchdog falls back to 30000 ms.
        assertEquals(1500L, info.getWatchDogTimeout());

        TriggerPopupInfo plain = TriggerPopupInfo.create("7", "level_up", null, new PopupConfig());
        assertTrue(plain.getExtParams().isEmpty());
        plain.setReportData(Map.of("page", "shop"));
        assertEquals(Map.of("page", "shop"), plain.getExtParams());
    }
}
