package com.valtelin.sdk.core.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.Map;

import org.junit.Test;

/** Popup settings from the server and the values a triggered popup derives from them. */
public class PopupConfigTest {

    @Test
    public void parsesAdListAndModeSwitches() {
        PopupConfig config = new Gson().fromJson(
            "{\"triggerMode\":1,\"globalLimitSwitch\":2,\"maxTimesInDay\":3,"
                + "\"adList\":[{\"deepLinkId\":\"d1\"},{\"deepLinkId\":\"d2\"}]}", PopupConfig.class);
        assertTrue(config.isTcaMode());
        assertFalse(config.hideWithinDaysGlobal());
        assertEquals(3, config.getMaxTimesInDay());
        assertEquals(2, config.getAdInfoList().size());

        PopupConfig defaults = new Gson().fromJson("{\"triggerMode\":2}", PopupConfig.class);
        assertFalse(defaults.isTcaMode());
        assertTrue(defaults.hideWithinDaysGlobal());
    }

    @Test
    public void triggeredPopupUsesTheLastDeepLinkIdAndAWatchdogOf150PercentOrThirtySeconds() {
        PopupConfig config = new Gson().fromJson(
            "{\"adList\":[{\"deepLinkId\":\"d1\"},{\"deepLinkId\":\"d2\"}]}", PopupConfig.class);
        TriggerPopupInfo info = TriggerPopupInfo.create("7", "level_up", null, config);
        assertEquals(Map.of("deepLinkId", "d2"), info.getExtParams());

        assertEquals(30000L, info.getWatchDogTimeout());
        info.setLoadingTimeout(1000L);
        assertEquals(1500L, info.getWatchDogTimeout());

        TriggerPopupInfo plain = TriggerPopupInfo.create("7", "level_up", null, new PopupConfig());
        assertTrue(plain.getExtParams().isEmpty());
        plain.setReportData(Map.of("page", "shop"));
        assertEquals(Map.of("page", "shop"), plain.getExtParams());
    }
}
