/*
 * Guest login button that reports ANYNOMOUS_TYPE with the guest name and icon resources and keeps
 * the base login. A tap therefore has the presenter launch that login type, with an empty
 * DataBundle and the callback passed in at construction.
 */
package com.valtelin.sdk.global.login.view.platform;

import android.content.Context;

import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.login.presenter.LoginPresenter;

import java.util.Map;

public final class GuestAuthorizedLoginBtn extends BaseAuthorizedLoginButton {
    public GuestAuthorizedLoginBtn(Context context, LoginPresenter presenter, ResultCallback2<Map<String, String>> callback) {
        super(context, presenter, callback);
    }


    @Override
    public UserType getLoginType() {
        return UserType.ANYNOMOUS_TYPE;
    }

    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(getContext(), "g1_sdk_guest");
    }

    @Override
    public int getAuthorizedAppIconResId() {
        return ResourceUtils.getDrawableId(getContext(), "g1_sdk_guest_login_iv");
    }


}
