/*
 * Default privacy dialog provider that builds a GlobalPrivacyDialog from the caller's activity and
 * callback, and always reports the dialog as required.
 */
package com.valtelin.sdk.global.resources;

import android.app.Activity;

import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.core.view.BaseDialog;
import com.valtelin.sdk.global.login.view.dialog.GlobalPrivacyDialog;

/**
 * 默认隐私弹窗提供者
 */
public class DefaultPrivacyDialogProvider extends PrivacyDialogProvider {
    @Override
    public BaseDialog createPrivacyDialog(Activity context, DialogCallback listener) {
        // Each call creates a new dialog instance.
        return new GlobalPrivacyDialog(context, listener);
    }

    @Override
    public boolean isDialogRequired() {
        return true;
    }
}
