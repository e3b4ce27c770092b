package com.valtelin.sdk.globalpgs;

import android.app.Activity;

import com.valtelin.sdk.api.ApiConfig;
import com.valtelin.sdk.callback.SdkCallback;
import com.valtelin.sdk.loginconfig.LoginConfigHelper;
import com.valtelin.sdk.login.BaseLoginManager;
import com.valtelin.sdk.permission.PermissionRequester;

import java.util.List;
import java.util.Map;

/**
 * 登录权限管控
 *
 */

public final class PermissionGuardLogin extends BaseLoginManager {

    /**
     * The wrapped manager that handles the login whenever PGS is not used.
     */
    private final BaseLoginManager delegate;

    public PermissionGuardLogin(BaseLoginManager baseLoginImpl) {
        delegate = baseLoginImpl;
    }

    @Override
    public void onPreLogin(final Activity activity, final SdkCallback<Map<String, String>> callback) {
        // With PGS available, the delegate is never called.
        if (GlobalPgsManager.INSTANCE.isPgsAvailable()) {
            //使用PGS登录流程
            PgsLoginManager.INSTANCE.loginWithPgs(activity, callback);
        } else {
            List<String> typeList = LoginConfigHelper.Companion.getThirdLoginTypeArray(activity);
            // A null type list skips the phone check; the match is on the exact string
            // "PHONE_TYPE".
            if (typeList != null && typeList.contains("PHONE_TYPE")) {
                //手机号登录前先进行检查，无论结果如何都继续登录
                PermissionRequester.Companion.checkPermission(activity, ApiConfig.Companion.getPhoneLoginCheckUrl(),
                        new PermissionRequester.Callback() {
                    @Override
                    public void onResult(boolean isAllow) {
                        // Login continues whether or not permission was granted.
                        delegate.onPreLogin(activity, callback);
                    }
                });
            } else {
                delegate.onPreLogin(activity, callback);
            }
        }
    }
}
