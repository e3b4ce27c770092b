/*
 * Built only through the static show, which checks the activity first. Both buttons and the cancel
 * listener go through report, whose flag lets the callback receive at most one result however the
 * dialog closes.
 */
package com.valtelin.sdk.core.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.constant.StatusCode;
import com.valtelin.sdk.util.CommonUtils;

import java.util.HashMap;

/**
 * Asks the player to confirm leaving the game. Confirm reports SUCCESS to the callback, cancel
 * (or back) reports CANCEL; the game decides what to do with it.
 */
public class ExitDialog extends BaseDialog {

    private final SDKCallback callback;
    private boolean reported = false;

    private ExitDialog(Activity activity, SDKCallback callback) {
        super(activity, ResourceUtils.getStyleId(activity, "r1_sdk_dialog_style"));
        this.callback = callback;
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_exit_dialog"), null);
        setContentView(view);
        // Outside touches are ignored, so only the buttons or the back key end the dialog.
        setCanceledOnTouchOutside(false);
        view.findViewById(ResourceUtils.getResourceId(activity, "btn_exit_confirm")).setOnClickListener(v -> {
            dismiss();
            report(StatusCode.SUCCESS);
        });
        view.findViewById(ResourceUtils.getResourceId(activity, "btn_exit_cancel")).setOnClickListener(v -> {
            dismiss();
            report(StatusCode.CANCEL);
        });
        // A back press cancels the dialog and reaches this listener; dismiss from the buttons does
        // not, so each path reports once.
        setOnCancelListener(dialog -> report(StatusCode.CANCEL));
    }

    private void report(int statusCode) {
        if (reported) {
            return;
        }
        // Set before the callback runs, so a repeated tap cannot produce a second report, nor can
        // a callback that closes the dialog again.
        reported = true;
        if (callback != null) {
            // Results carry an empty map; only the status code carries meaning.
            callback.onResult(statusCode, new HashMap<>());
        }
    }

    public static void show(Activity activity, SDKCallback callback) {
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        new ExitDialog(activity, callback).show();
    }
}
