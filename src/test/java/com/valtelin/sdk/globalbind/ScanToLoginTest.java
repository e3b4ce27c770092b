/*
 * Runs scan-to-login end to end against a local game server started from resources. The game calls
 * sqSDKScanToLogin, which starts a scanner activity for a result. The scanned text is fed back
 * through the SDK's onActivityResult, sent to the server's confirm endpoint, and a CommonDialog
 * asks the player. Pressing confirm then sends a mark request. The server is stopped in finally,
 * so a failing assertion does not leave its socket open.
 */
package com.valtelin.sdk.globalbind;

import static com.valtelin.sdk.TestUi.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.global.dialog.CommonDialog;
import com.valtelin.sdk.standin.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Scan-to-login: the game's sqSDKScanToLogin scans the login QR code and the player confirms it. */
@RunWith(RobolectricTestRunner.class)
public class ScanToLoginTest {

    @Test
    public void scannedCodeGoesToTheServerAndThePlayersConfirmFollows() throws Exception {
        GameServerStandIn server = GameServerStandIn.startFromRes();
        try {
            SDKApi sdk = SdkFactory.createApi("global");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Device data is set up before the SDK's requests are built.
            TestDevice.setUp(activity.getApplication());
            // the device's code scanner
            IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.CaptureActivity");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, filter);

            sdk.sqSDKScanToLogin(activity);
            ShadowLooper.idleMainLooper();
            // The request code recorded here is the one passed back to onActivityResult, so the
            // SDK recognises its own scan.
            ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());

            // the scanner read the QR code's text and hands it back to the game's activity
            sdk.onActivityResult(activity, scan.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "qr-7f3a"));
            // The confirm request runs off the main thread, so the test waits until its dialog
            // appears before checking the server.
            await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
            // The scanned text reaches the confirm endpoint unchanged as "token".
            assertEquals("qr-7f3a", server.received("qr_code_login/qr_code_confirm").get(0).get("token"));
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(confirm instanceof CommonDialog);
            assertTrue(confirm.isShowing());

            confirm.findViewById(ResourceUtils.getResourceId(activity, "btn_dialog_confirm")).performClick();
            await(() -> !server.received("qr_code_login/qr_code_mark").isEmpty());
            // Confirming in the dialog sends status "3" to the mark endpoint.
            assertEquals("3", server.received("qr_code_login/qr_code_mark").get(0).get("status"));
        } finally {
            server.stop();
        }
    }
}
