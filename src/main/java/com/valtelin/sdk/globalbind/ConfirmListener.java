/*
 * Handles the authorization dialog's confirm button: it reports a CONFIRM status for the scanned
 * token to GlobalScanCodeManager, which posts it to the server, and then closes the dialog.
 */
package com.valtelin.sdk.globalbind;

import android.app.Activity;

import com.valtelin.sdk.core.scancode.ScanCodeManager;
import com.valtelin.sdk.global.dialog.CommonDialog;
import com.valtelin.sdk.global.dialog.DialogParams;

public final class ConfirmListener implements DialogParams.ConfirmListener{

    final Activity activity;
    final String token;
    final CommonDialog authorizationDialog;

    ConfirmListener(Activity activity, String token, CommonDialog dialog){
        this.activity = activity;
        this.token = token;
        this.authorizationDialog = dialog;
    }

    @Override
    public void onConfirm() {
        GlobalScanCodeManager.instance.onAuthorizationResult(activity,token, ScanCodeManager.AuthorizationStatus.CONFIRM);
        // The dialog closes once the request is started; the outcome of the CONFIRM request
        // reaches the user only as an error toast.
        authorizationDialog.dismiss();
    }
}
