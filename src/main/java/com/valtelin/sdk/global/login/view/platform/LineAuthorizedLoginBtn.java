/*
 * Line login button that gives LINE_TYPE and the matching name and icon resources and inherits the
 * base login. A tap sends a LINE_TYPE launch request to the presenter, with a new empty DataBundle
 * and the callback from construction.
 */
package com.valtelin.sdk.global.login.view.platform;

import android.content.Context;

import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.login.presenter.LoginPresenter;

import java.util.Map;

public final class LineAuthorizedLoginBtn extends BaseAuthorizedLoginButton {
    public LineAuthorizedLoginBtn(Context context, LoginPresenter presenter, ResultCallback2<Map<String, String>> callback) {
        super(context, presenter, callback);
    }


    @Override
    public UserType getLoginType() {
        return UserType.LINE_TYPE;
    }

    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(getContext(), "g1_sdk_line");
    }

    @Override
    public int getAuthorizedAppIconResId() {
        return ResourceUtils.getDrawableId(getContext(), "g1_sdk_line_login_icon");
    }


}
