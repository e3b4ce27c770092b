package com.valtelin.sdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.auth.listener.AuthListener;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.component.handler.ComponentHandler;

/**
 * Base for platform authorization handlers. Subclasses implement every abstract step, while
 * authorizeWithExtras does nothing unless overridden.
 */
public abstract class AuthHandler implements ComponentHandler {


    public abstract void init2(Context context);


    public abstract void checkAuthStatus(Context act, PlatformInfo.PlatformConfig config, AuthListener<Integer> listener);

    public abstract void authorize(Activity act, PlatformInfo.PlatformConfig config, int authType, AuthListener<Bundle> listener);

    public abstract void authorizeWithRequestCodeAndExtras(Activity act, PlatformInfo.PlatformConfig config, int authType, Bundle extras, AuthListener<Bundle> listener);

    // 传额外信息的授权，默认不做处理
    public void authorizeWithExtras(Activity act, PlatformInfo.PlatformConfig config, Bundle extra, AuthListener<Bundle> listener) {

    }

    /**
     * Activity results are routed here, and requestCode is what lets a handler pick out the
     * results it started.
     */
    public abstract void handleActivityResult(Activity act, int requestCode, int resultCode, Intent data);
}
