package com.valtelin.sdk.global.login.view;

import android.app.Activity;

import com.valtelin.sdk.core.login.activity.SDKLoginActivity;
import com.valtelin.sdk.global.login.view.dialog.WelcomeDialog;

public final class WelcomeFinishListener implements WelcomeDialog.OnFinishedCallback {
    final BasePlatformLoginView loginView;
    WelcomeFinishListener(BasePlatformLoginView loginView) {
        this.loginView = loginView;
    }

    @Override
    public void onFinished() {
        // The activity is finished through the presenter only when it is an SDKLoginActivity;
        // otherwise the callback does nothing.
        Activity activity = loginView.mActivity;
        if (activity instanceof SDKLoginActivity) {
            loginView.mPresenter.finishActivity(activity);
        }
    }
}
