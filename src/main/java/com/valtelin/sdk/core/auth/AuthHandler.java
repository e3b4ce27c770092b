package com.valtelin.sdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.auth.listener.AuthListener;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.component.handler.ComponentHandler;
import com.valtelin.sdk.listener.RequestListener;

/**
 * Base for platform authorization handlers. The dispatcher calls init2, checkAuthStatus,
 * authorize, authorizeWithRequestCodeAndExtras and handleActivityResult; a handler implements
 * either those or the platform steps they hand on to (initPlatform, queryStatus, login,
 * loginWithParams, onActivityResult), which do nothing unless overridden. authorizeWithExtras
 * does nothing unless overridden.
 */
public abstract class AuthHandler implements ComponentHandler {


    public void init2(Context context) {
        initPlatform(context);
    }


    public void checkAuthStatus(Context act, PlatformInfo.PlatformConfig config, AuthListener<Integer> listener) {
        queryStatus(act, config, listener);
    }

    public void authorize(Activity act, PlatformInfo.PlatformConfig config, int authType, AuthListener<Bundle> listener) {
        login(act, config, authType, listener);
    }

    public void authorizeWithRequestCodeAndExtras(Activity act, PlatformInfo.PlatformConfig config, int authType, Bundle extras, AuthListener<Bundle> listener) {
        loginWithParams(act, config, authType, extras, listener);
    }

    // 传额外信息的授权，默认不做处理
    public void authorizeWithExtras(Activity act, PlatformInfo.PlatformConfig config, Bundle extra, AuthListener<Bundle> listener) {

    }

    /**
     * Activity results are routed here, and requestCode is what lets a handler pick out the
     * results it started.
     */
    public void handleActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        onActivityResult(act, requestCode, resultCode, data);
    }

    /** Resets the platform's auth state, dropping listeners still waiting for a result. */
    public void initPlatform(Context context) {
    }

    public void queryStatus(Context context, PlatformInfo.PlatformConfig config, RequestListener<Integer> listener) {
    }

    public void login(Activity activity, PlatformInfo.PlatformConfig config, int authType, RequestListener<Bundle> listener) {
    }

    public void loginWithParams(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle extras, RequestListener<Bundle> listener) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
