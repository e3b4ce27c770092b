/*
 * Routes authentication calls to a platform-specific handler: each method takes an AuthAction,
 * checks its platform with the AUTH component checker, then looks up that platform's handler in
 * the inherited authHandlers map and delegates init, login, activity results or disposal to it.
 * One shared instance is created lazily through getInstance. Init and login also pass the
 * platform's entry from PlatformInfo.appIdConfigs, and login and init pass the action's callback
 * instance to the handler.
 */
package com.valtelin.sdk.authhandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.registry.PlatformHandlerRegistry;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.auth.AuthAction;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.ComponentType;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.component.handler.ComponentHandler;
import com.valtelin.sdk.core.auth.AuthHandler;

public class AuthDispatcher extends PlatformHandlerRegistry {

    private static final String TAG = "RiverAuthHandler";

    /**
     * Volatile so that double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AuthDispatcher instance;

    private AuthDispatcher() {
    }

    public static AuthDispatcher getInstance() {
        if (AuthDispatcher.instance == null) {
            synchronized (AuthDispatcher.class) {
                if (AuthDispatcher.instance == null) {
                    AuthDispatcher.instance = new AuthDispatcher();
                }
            }
        }
        return AuthDispatcher.instance;
    }

    /**
     * Does nothing when eAuth is null or its platform fails the AUTH check.
     */
    public void init(Context context, AuthAction eAuth) {
        LogHelper.d(AuthDispatcher.TAG, "init");

        if (eAuth != null) {
            ComponentChecker checker = getChecker(ComponentType.AUTH);
            if (checker.checked(eAuth.getPlatform())) {
                ComponentHandler authHandler = authHandlers.get(eAuth.getPlatform());
                ((AuthHandler) authHandler).initPlatform(context,
                        PlatformInfo.appIdConfigs.get(eAuth.getPlatform()),
                        eAuth.getInstance());
            }
        }
    }

    public void startAuth(Activity activity, int type, AuthAction authAction
    ) {
        // Delegates with an empty Bundle, so the handler always receives a non-null params bundle.
        startAuth(activity, type, new Bundle(), authAction);
    }

    public void startAuth(Activity activity, int type,Bundle bundle,AuthAction authaction
    ) {
        LogHelper.d(AuthDispatcher.TAG, "auth type=" + type);


        // A null action or an activity rejected by isValidActivity ends the call silently, with no
        // callback.
        if (authaction != null && CommonUtils.isValidActivity(activity)) {
            ComponentChecker checker = getChecker(ComponentType.AUTH);
            if (checker.checked(authaction.getPlatform())) {
                ComponentHandler authHandler = authHandlers.get(authaction.getPlatform());
                ((AuthHandler) authHandler).loginWithParams(activity,
                        PlatformInfo.appIdConfigs.get(authaction.getPlatform()),
                        type,bundle,
                        authaction.getInstance());
            } else {
                // Only the unchecked-platform path reports failure, with code 0, and only if the
                // action carries a callback instance.
                if (authaction.getInstance() != null) {
                    authaction.getInstance().onFailure(0, "params error!!");
                }
            }
        }
    }

    public void onActivityResult(Activity activity,
            int requestCode, int resultCode, Intent data, AuthAction authaction) {

        LogHelper.d(AuthDispatcher.TAG, "onActivityResult");

        // Unlike startAuth, a missing action or unchecked platform here returns silently, and the
        // result goes only to the action's own platform handler.
        if (authaction == null) {
            return;
        }

        ComponentChecker checker = getChecker(ComponentType.AUTH);

        if (!checker.checked(authaction.getPlatform())) {
            return;
        }

        ComponentHandler authHandler = authHandlers.get(authaction.getPlatform());
        ((AuthHandler) authHandler).onActivityResult(activity, requestCode, resultCode, data);
    }

    public void dispose(Context context, AuthAction ceAuth) {
        LogHelper.d(AuthDispatcher.TAG, "dispose");

        // Same guards as onActivityResult: null action or unchecked platform means no handler is
        // disposed.
        if (ceAuth == null) {
            return;
        }

        ComponentChecker checker = getChecker(ComponentType.AUTH);

        if (!checker.checked(ceAuth.getPlatform())) {
            return;
        }

        ComponentHandler authHandler = authHandlers.get(ceAuth.getPlatform());
        ((AuthHandler) authHandler).dispose(context);
    }
}
