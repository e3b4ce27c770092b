package com.valtelin.sdk.core.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;


import org.junit.Test;

/** Popup settings from the server: the ad list and the mode switches. */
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
}
