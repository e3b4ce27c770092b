/*
 * Provides Google sign-in through GoogleCredentialMgr, with login and logout outcomes adapted by
 * GoogleLoginCallback and GoogleLogoutCallback. loginWithParams dispatches on type, and the public
 * login forwards with Bundle.EMPTY, so any extra parameters are ignored. queryStatus asks the
 * credential manager for the context and then reports status 1.
 */
package com.valtelin.sdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.component.core.model.PlatformInfo.PlatformConfig;
import com.valtelin.sdk.core.auth.AuthHandler;
import com.valtelin.sdk.functions.googleplay.login.credential.GoogleCredentialMgr;
import com.valtelin.sdk.listener.RequestListener;

public final class GoogleCredentialAuthHandler extends AuthHandler  {

    private final GoogleCredentialMgr credentialMgr = new GoogleCredentialMgr();

    @Override
    public void init(Context context) {
    }

    @Override
    public void initPlatform(Context context) {
    }

    @Override
    public String getName() {
        return "GoogleCredentialAuth";
    }

    @Override
    public void loginWithParams(Activity activity, PlatformConfig config, int type, Bundle extra,
                                RequestListener<Bundle> listener) {
        // 0: login, 1: logout, 2: get profile (unsupported)
        switch (type) {
            // A type outside 0 to 2 matches no case, so the listener is never called.
            case 0: {
                login(activity, config, listener);
                break;
            }
            case 1: {
                logout(activity, config, listener);
                break;
            }
            case 2: {
                if (listener != null) {
                    // Type 2 fails at once with code 80002, without contacting the credential
                    // manager.
                    listener.onFailure(80002, "GOOGLEPLAY NOT SUPPORT GET_PROFILE!!");
                }
                break;
            }
        }
    }

    @Override
    public void login(Activity activity, PlatformConfig config, int type, RequestListener<Bundle> listener) {
        loginWithParams(activity, config, type, Bundle.EMPTY, listener);
    }

    @Override
    public void queryStatus(Context activity, PlatformConfig config, RequestListener<Integer> listener) {
        credentialMgr.getCredentialManager(activity);
        if (listener != null) {
            listener.onSuccess(1);
        }
    }

    private final void login(Activity activity, PlatformConfig config, RequestListener<Bundle> listener) {
        // A null app id becomes an empty string before auth; config itself must be non-null, or
        // getAppId throws.
        String appId = config.getAppId();
        credentialMgr.auth(activity, appId == null ? "" : appId,
                new GoogleLoginCallback(listener, activity));
    }

    private final void logout(Activity activity, PlatformConfig config, RequestListener<Bundle> listener) {
        // config is not used for logout; only the activity and the callback reach delAuth.
        credentialMgr.delAuth(activity, new GoogleLogoutCallback(listener, activity));
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
