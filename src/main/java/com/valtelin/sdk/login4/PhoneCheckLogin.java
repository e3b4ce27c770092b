/*
 * Login fallback that prefers PGS and otherwise defers to a wrapped manager. An existing PGS login
 * goes straight to GlobalBaseLoginManager.loginGlobal. Otherwise the third-party login list is
 * checked for the phone type. When it is present, the phone entrance config is fetched first, and
 * the wrapped manager's fallback runs after that.
 */
package com.valtelin.sdk.login4;

import android.app.Activity;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.entrance.PhoneEntranceManager;
import com.valtelin.sdk.login2.BaseLoginManager2;
import com.valtelin.sdk.login3.LoginHelper;

import java.util.List;
import java.util.Map;

public final class PhoneCheckLogin extends BaseLoginManager2 {

    private final BaseLoginManager2 baseLogin;

    public PhoneCheckLogin(BaseLoginManager2 baseLogin) {
        this.baseLogin = baseLogin;
    }

    @Override
    public void onLoginFallback(final Activity activity, final RequestCallback<Map<String, String>> callback) {
        if (PgsManagerImpl.Companion.getInstance().isLoggedIn()) {
            // 已经登录PGS的同时优先使用PGS登录
            GlobalBaseLoginManager.INSTANCE.loginGlobal(activity, callback);
        } else {
            List<String> loginList = LoginHelper.Companion.getThirdLoginTypeArray(activity);
            // A null login list counts the same as phone login being absent from it.
            boolean isOpen = loginList != null && loginList.contains("PHONE_TYPE");
            if (!isOpen) {
                baseLogin.onLoginFallback(activity, callback);
            } else {
                // The wrapped fallback runs only after the config request reports back, so the
                // callback is driven from this listener.
                PhoneEntranceManager.INSTANCE.getEntranceConfig(activity, ApiEndpoints.INSTANCE.getPhoneLoginCheckPath(), new PhoneEntranceManager.ConfigResultListener() {
                    @Override
                    public void onResult(boolean isAllow) {
                        baseLogin.onLoginFallback(activity, callback);
                    }
                });
            }
        }
    }
}
