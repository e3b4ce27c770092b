/*
 * Phone login button that shows the phone name and icon and, on tap, asks the presenter to open
 * the phone login screen rather than launching a login.
 */
package com.valtelin.sdk.global.login.view.platform;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.login.presenter.LoginPresenter;

import java.util.Map;

public final class PhoneAuthorizedLoginBtn extends BaseAuthorizedLoginButton {
    public PhoneAuthorizedLoginBtn(Context context, LoginPresenter presenter, ResultCallback2<Map<String, String>> callback) {
        super(context, presenter, callback);
    }


    @Override
    public UserType getLoginType() {
        return UserType.PHONE_TYPE;
    }

    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(getContext(), "g1_sdk_phone");
    }

    @Override
    public int getAuthorizedAppIconResId() {
        return ResourceUtils.getDrawableId(getContext(), "g1_sdk_phone_login_icon");
    }

    @Override
    public void login(Activity activity,ResultCallback2<Map<String, String>> callback) {

        getPresenter().showPhoneLoginView();
    }
}
