/*
 * Wraps another BaseLoginManager and decides how its pre-login step runs. When PGS is available,
 * pre-login goes to PgsLoginManager and the wrapped manager is not called. Otherwise, if the
 * configured third-party login types include PHONE_TYPE, a phone entrance config check runs first,
 * and the wrapped manager's onPreLogin follows once that check reports back. In every other case
 * the wrapped manager runs at once.
 */
package com.valtelin.sdk.globalpgs;

import android.app.Activity;

import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.entrance.PhoneEntranceManager;
import com.valtelin.sdk.loginui.LoginViewFactory;
import com.valtelin.sdk.login.BaseLoginManager;

import java.util.List;
import java.util.Map;

/**
 * 登录权限管控
 *
 */

public final class PermissionGuardLogin extends BaseLoginManager {

    /**
     * The login manager that handles pre-login whenever the PGS flow is not taken.
     */
    private final BaseLoginManager delegate;

    public PermissionGuardLogin(BaseLoginManager baseLoginImpl) {
        delegate = baseLoginImpl;
    }

    @Override
    public void onPreLogin(final Activity activity, final ResultCallback2<Map<String, String>> callback) {
        if (GlobalPgsManager.INSTANCE.isPgsAvailable()) {
            //使用PGS登录流程
            PgsLoginManager.INSTANCE.loginWithPgs(activity, callback);
        } else {
            List<String> typeList = LoginViewFactory.Companion.getThirdLoginTypeArray(activity);
            if (typeList != null && typeList.contains("PHONE_TYPE")) {
                //手机号登录前先进行检查，无论结果如何都继续登录
                PhoneEntranceManager.INSTANCE.getEntranceConfig(activity, ApiEndpoints.INSTANCE.getPhoneLoginCheckPath(),
                        new PhoneEntranceManager.ConfigResultListener() {
                    @Override
                    public void onResult(boolean isAllow) {
                        // isAllow is ignored and the delegate runs for either result, but only
                        // from inside this listener, so login continues only after the check
                        // reports.
                        delegate.onPreLogin(activity, callback);
                    }
                });
            } else {
                delegate.onPreLogin(activity, callback);
            }
        }
    }
}
