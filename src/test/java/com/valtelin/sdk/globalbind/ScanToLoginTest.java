package com.valtelin.sdk.globalbind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.factory2.SdkFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Scan-to-login: the game's sqSDKScanToLogin scans the login QR code with the device's code scanner. */
@RunWith(RobolectricTestRunner.class)
public class ScanToLoginTest {

    @Test
    public void scanToLoginStartsTheCodeScanner() {
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.CaptureActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, filter);

        sdk.sqSDKScanToLogin(activity);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
    }
}
