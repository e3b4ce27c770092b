/*
 * Routes authorization requests from an AuthAction to the AuthHandler registered for its platform.
 * Each method first requires a non-null action whose platform passes the AUTH checker. It then
 * looks up the handler in the inherited authHandlers map and, where needed, passes the platform's
 * entry from PlatformInfo.appIdConfigs and the action's listener. Only the authorize paths also
 * require a usable activity and report a failed platform check to the listener; init,
 * onActivityResult and dispose return silently.
 */
package com.valtelin.sdk.auth.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.registry.PlatformHandlerRegistry;
import com.valtelin.sdk.auth.AuthAction;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.ComponentType;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.auth.AuthHandler;
import com.valtelin.sdk.json.ActivityUtils;

/**
 * this is the dispatcher for auth
 */

public class AuthDispatcher extends PlatformHandlerRegistry {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile AuthDispatcher instance;
    private static final String TAG = "RiverAuthHandler";

    private AuthDispatcher() {}

    public static AuthDispatcher getInstance() {
        // The unsynchronized first check avoids locking once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (AuthDispatcher.class) {
                if (instance == null) {
                    instance = new AuthDispatcher();
                }
            }
        }
        return instance;
    }

    public void init(Context context, AuthAction action) {
        LogHelper.d(TAG, "init");
        if (action == null
                || !getChecker(ComponentType.AUTH).checked(action.getPlatform())) {
            return;
        }
        AuthHandler handler = (AuthHandler) authHandlers.get(action.getPlatform());
        handler.checkAuthStatus(context, PlatformInfo.appIdConfigs.get(action.getPlatform()),
        		action.getListener());
    }

    public void authorize(Activity activity, int requestCode, AuthAction action) {
        // Without caller extras, an empty Bundle is passed so the handler always receives a
        // non-null bundle.
        authorize(activity, requestCode, new Bundle(), action);
    }

    public void authorize(Activity activity, int requestCode, Bundle extras, AuthAction action) {
        LogHelper.d(TAG, "auth type=".concat(requestCode + ""));
        // A null action or an unusable activity ends the call without notifying any listener.
        if (action == null
                || !ActivityUtils.isActivityAvailable(activity)) {
            return;
        }
        if (getChecker(ComponentType.AUTH).checked(action.getPlatform())) {
            AuthHandler handler = (AuthHandler) authHandlers
                    .get(action.getPlatform());
            handler.authorizeWithRequestCodeAndExtras(activity,
                    PlatformInfo.appIdConfigs.get(action.getPlatform()), requestCode, extras,
                    action.getListener());
        } else if (action.getListener() != null) {
            action.getListener().onFailure(0, "params error!!");
        }
    }

    public void authorize(Activity activity, Bundle extras, AuthAction action) {
        if (action == null
                || !ActivityUtils.isActivityAvailable(activity)) {
            return;
        }
        if (getChecker(ComponentType.AUTH).checked(action.getPlatform())) {
            AuthHandler handler = (AuthHandler) authHandlers.get(action.getPlatform());
            handler.authorizeWithExtras(activity,
                    PlatformInfo.appIdConfigs.get(action.getPlatform()), extras, action.getListener());
        } else if (action.getListener() != null) {
            action.getListener().onFailure(0, "params error!!");
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, AuthAction action) {
        LogHelper.d(TAG, "onActivityResult");
        if (action == null
                || !getChecker(ComponentType.AUTH).checked(action.getPlatform())) {
            return;
        }
        AuthHandler handler = (AuthHandler) authHandlers.get(action.getPlatform());
        // The listener is not passed here; the handler receives only the raw activity result.
        handler.handleActivityResult(activity, requestCode, resultCode, data);
    }

    public void dispose(Context context, AuthAction action) {
        LogHelper.d(TAG, "dispose");
        if (action == null
                || !getChecker(ComponentType.AUTH).checked(action.getPlatform())) {
            return;
        }
        AuthHandler handler = (AuthHandler) authHandlers.get(action.getPlatform());
        handler.init2(context);
    }
}
