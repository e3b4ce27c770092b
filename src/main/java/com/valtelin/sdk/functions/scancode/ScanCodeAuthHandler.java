/*
 * The login is a two-step exchange. loginWithParams starts the scanner intent in QR mode for a
 * result and keeps the caller's listener. onActivityResult later matches the request code, takes
 * and clears that listener, and sends either a bundle with the scanned text under
 * ScanCodeManager.TOKEN_KEY or a cancel. init has nothing to prepare.
 */
package com.valtelin.sdk.functions.scancode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.auth.AuthHandler;
import com.valtelin.sdk.core.scancode.ScanCodeManager;
import com.valtelin.sdk.listener.RequestListener;

/**
 * The /scancode/auth handler: scans the login QR code with the device's code scanner (the ZXing
 * scan intent) and hands its text to ScanCodeManager as the token. The scanner's result comes back
 * through the game activity's onActivityResult (ScanLoginManager.onActivityResult).
 */
public class ScanCodeAuthHandler extends AuthHandler {

    private static final String TAG = "ScanCodeAuthHandler";
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final String SCAN_RESULT = "SCAN_RESULT";
    private static final int REQUEST_CODE = 20738;

    /**
     * Non-null only between a started scan and its result. A second login before the result
     * replaces it, so only the latest caller hears back.
     */
    private RequestListener<Bundle> listener;

    @Override
    public void init(Context context) {
    }

    @Override
    public String getName() {
        return "ScanCodeAuth";
    }

    @Override
    public void loginWithParams(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle extras,
                                RequestListener<Bundle> listener) {
        Intent intent = new Intent(SCAN_ACTION).putExtra("SCAN_MODE", "QR_CODE_MODE");
        // If no installed app handles the scan action, the caller gets failure -2 at once and no
        // listener is kept.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            LogHelper.w(TAG, "no code scanner on this device");
            if (listener != null) {
                listener.onFailure(-2, "no code scanner on this device");
            }
            return;
        }
        // The listener is stored before the scanner starts so that the result delivered to
        // onActivityResult can find it.
        this.listener = listener;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or results arriving when no scan is pending, are left
        // alone.
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        RequestListener<Bundle> scanListener = listener;
        // The field is cleared before the callback runs, so a repeated result for the same scan is
        // ignored.
        listener = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle result = new Bundle();
            // getStringExtra returns null when the scanner put no SCAN_RESULT, so the token can be
            // null even on success.
            result.putString(ScanCodeManager.TOKEN_KEY, data.getStringExtra(SCAN_RESULT));
            scanListener.onSuccess(result);
        } else {
            // Any result other than RESULT_OK, and OK without data, counts as a cancel, not a
            // failure.
            scanListener.onCancel();
        }
    }
}
