/*
 * Connects the SDK auth interface to a FacebookWrapper created in the constructor. queryStatus
 * initializes the wrapper with a context and marks the handler initialized. loginWithParams calls
 * queryStatus first, with no listener, when no earlier query has happened. It then dispatches on
 * type to a plain login, a logout or a login that also fetches user info. login forwards with an
 * empty Bundle, and activity results are handed to the wrapper's onActivityResult3.
 */
package com.valtelin.sdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo.PlatformConfig;
import com.valtelin.sdk.core.auth.AuthHandler;
import com.valtelin.sdk.facebook.FacebookWrapper;
import com.valtelin.sdk.listener.RequestListener;
import com.valtelin.sdk.util.StringUtils;

public class FacebookAuthHandler extends AuthHandler {

    public static final String TAG = "FacebookAuthHandler";

    private FacebookWrapper manager;

    /**
     * Set only by queryStatus and never reset, so after the first query, later logins skip the
     * implicit initialization.
     */
    private boolean initialized = false;

    public FacebookAuthHandler() {
        this.manager = new FacebookWrapper();
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void initPlatform(Context context) {
    }

    @Override
    public String getName() {
        return "FacebookAuth";
    }

    @Override
    public void queryStatus(Context context, PlatformConfig config, RequestListener<Integer> listener) {
        LogHelper.i(TAG, "init config = " + StringUtils.describe(config));
        // If manager is null, the method returns without calling the listener and leaves
        // initialized false.
        if (manager == null) {
            return;
        }
        this.initialized = true;
        this.manager.init(context);
        if (listener != null) {
            // Reports status 1 as success; no other status value is produced on this path.
            listener.onSuccess(1);
        }
    }

    @Override
    public void loginWithParams(final Activity activity, PlatformConfig config, int type, Bundle params, RequestListener<Bundle> listener) {
        LogHelper.i(TAG, "auth type = " + type + " config = " + StringUtils.describe(config));
        if (manager == null) {
            return;
        }
        if(!initialized){
            // Initializes with the application context rather than the activity, and passes a null
            // listener so the status result is dropped.
            queryStatus(activity.getApplicationContext(), config, null);
        }

        // 0: login, 1: logout, 2: login and fetch user info
        switch (type) {
            // A type outside 0 to 2 matches no case, so the listener is never called.
            case 0:
                loginWithFacebook(activity, false, params, listener);
                break;
            case 1:
                logout(listener);
                break;
            case 2:
                loginWithFacebook(activity, true, params, listener);
                break;
        }
    }

    @Override
    public void login(final Activity activity, PlatformConfig config, int type, RequestListener<Bundle> listener) {
        loginWithParams(activity, config, type, new Bundle(), listener);
    }

    private void loginWithFacebook(final Activity activity, boolean isGetUserInfo, Bundle params,
                                   final RequestListener<Bundle> listener) {
        // With no listener the login is not started at all, unlike logout, which still logs out
        // when the listener is null.
        if (listener == null) {
            return;
        }
        // These defaults apply when params is null or lacks the keys; for example login() passes
        // an empty Bundle, giving behavior 1 and extendPermission false.
        int behavior = 1;
        boolean extendPermission = false;
        if (params != null) {
            extendPermission = params.getBoolean("FB_EXTEND_PERMISSIONS", false);
            behavior = params.getInt("FB_LOGINBEHAVIOR", 1);
        }
        manager.login(activity, isGetUserInfo, behavior, extendPermission, new FacebookWrapper.Callback2<Bundle>() {

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                listener.onSuccess(bundle);
            }
        });
    }

    /**
     * Logs out and reports success with an empty Bundle right away; this path has no failure or
     * cancel outcome.
     */
    private void logout(RequestListener<Bundle> listener) {
        manager.logout();
        if (listener != null) {
            listener.onSuccess(new Bundle());
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (manager != null) {
            // Results reach the wrapper only when the host forwards onActivityResult to this
            // handler.
            manager.onActivityResult3(requestCode, resultCode, data);
        }
    }

}
