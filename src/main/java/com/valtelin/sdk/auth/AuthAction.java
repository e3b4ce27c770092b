/*
 * Holds the platform and listener for one third-party authorization and hands every call to the
 * shared AuthDispatcher, passing itself so the dispatcher reads both values at call time. Callers
 * set the platform and listener first, then call init, one of the authorize overloads, forward
 * activity results, and finally call dispose.
 */
package com.valtelin.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.auth.dispatch.AuthDispatcher;
import com.valtelin.sdk.auth.listener.AuthListener;
import com.valtelin.sdk.component.core.model.PlatformInfo;

/**
 * this is the handler for third auth
 */

public class AuthAction {
    public static final String AUTH_ACTION_TAG = "AuthAction";
    private PlatformInfo.Platform platform;
    private AuthListener listener;

    /**
     * Returns this so setters can be chained; the platform selects which registered handler the
     * dispatcher uses.
     */
    public AuthAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public AuthListener getListener() {
        return listener;
    }

    public void init(Context context) {
        AuthDispatcher.getInstance().init(context, this);
    }

    public AuthAction setListener(AuthListener listener) {
        this.listener = listener;
        return this;
    }

    public void authorize(Activity activity, int requestCode) {
        AuthDispatcher.getInstance().authorize(activity, requestCode, this);
    }

    public void authorize(Activity activity, int requestCode, Bundle extras) {
        AuthDispatcher.getInstance().authorize(activity, requestCode, extras, this);
    }

    public void authorize(Activity activity, Bundle extras) {
        AuthDispatcher.getInstance().authorize(activity, extras, this);
    }

    /**
     * Although it shares the authorize name, this overload forwards an activity result to the
     * dispatcher's onActivityResult rather than starting an authorization.
     */
    public void authorize(Activity activity, int requestCode, int resultCode, Intent data) {
        AuthDispatcher.getInstance().onActivityResult(activity, requestCode, resultCode, data, this);
    }

    public void dispose(Context context) {
        AuthDispatcher.getInstance().dispose(context, this);
    }
}
