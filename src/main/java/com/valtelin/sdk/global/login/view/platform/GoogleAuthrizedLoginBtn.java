/*
 * Google login button that reports GOOGLE_TYPE with its name and icon resources, launches through
 * the base login, and sets its name text in Roboto Regular.
 */
package com.valtelin.sdk.global.login.view.platform;

import android.content.Context;
import android.graphics.Typeface;

import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.login.presenter.LoginPresenter;

import java.util.Map;

public final class GoogleAuthrizedLoginBtn extends BaseAuthorizedLoginButton {
    public GoogleAuthrizedLoginBtn(Context context, LoginPresenter presenter, ResultCallback2<Map<String, String>> callback) {
        super(context, presenter, callback);

        // The font is loaded from the app's assets on every construction, after the base
        // constructor has set the text, so the asset must be packaged under this path.
        Typeface typeface =
                Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        getTvAppName().setTypeface(typeface);
    }


    @Override
    public UserType getLoginType() {
        return UserType.GOOGLE_TYPE;
    }

    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(getContext(), "g1_sdk_google");
    }

    @Override
    public int getAuthorizedAppIconResId() {
        return ResourceUtils.getDrawableId(getContext(), "g1_sdk_google_login_icon");
    }


}
