/*
 * Handles the authorization dialog's cancel button: it reports a REJECT status for the scanned
 * token to GlobalScanCodeManager, which posts it to the server, and then closes the dialog.
 */
package com.valtelin.sdk.globalbind;

import android.app.Activity;

import com.valtelin.sdk.core.scancode.ScanCodeManager;
import com.valtelin.sdk.global.dialog.CommonDialog;
import com.valtelin.sdk.global.dialog.DialogParams;

public final class CancelListener implements DialogParams.CancelListener{

    final Activity activity;
    final String token;
    final CommonDialog authorizationDialog;

    CancelListener(Activity activity, String token, CommonDialog dialog){
        this.activity = activity;
        this.token = token;
        this.authorizationDialog = dialog;
    }

    @Override
    public void onCancel() {
        GlobalScanCodeManager.instance.onAuthorizationResult(activity,token, ScanCodeManager.AuthorizationStatus.REJECT);
        // The dialog is dismissed right after the status request is handed off; errors from that
        // request are toasted through ToastErrorCallback.
        authorizationDialog.dismiss();
    }
}
