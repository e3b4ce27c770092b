package com.valtelin.sdk.globalbind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.factory2.SdkFactory;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Scan-to-login when the app carries no code-scanner component (none is built in here). */
@RunWith(RobolectricTestRunner.class)
public class ScanToLoginTest {

    @Test
    public void scanWithoutAScannerIsRefusedAndStartsNothing() throws Exception {
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Field modeField = LogHelper.class.getDeclaredField("logMode");
        modeField.setAccessible(true);
        Object oldMode = modeField.get(null);
        modeField.set(null, 1);
        try {
            sdk.sqSDKScanToLogin(activity);
            ShadowLooper.idleMainLooper();
        } finally {
            modeField.set(null, oldMode);
        }

        // The scan component is looked up by its route; without it the scan is refused.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ScanCodeManager");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.startsWith("startScanCode onFailure, code:0"));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
