/*
 * Sits between a third-party login request and the caller's RequestListener, recording failures to
 * RiverDataMonitor before passing each event through. Cancel, error and failure each log two
 * events: one with the user type, code and message, and one tagged "third_auth" that also carries
 * the platform name. Success is forwarded with no tracking. The listener may be null, and then
 * only tracking happens.
 */
package com.valtelin.sdk.loginlistener;

import android.os.Bundle;

import com.valtelin.sdk.auth.listener.AuthListener;
import com.valtelin.sdk.listener.RequestListener;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录(代理SDK官方第三方登录，不一细分原因)
 */
public class LoginAuthCallback implements RequestListener<Bundle>, AuthListener<Bundle> {

    private UserType userType;

    private PlatformInfo.Platform platform;

    private RequestListener listener;

    public LoginAuthCallback(UserType userType, PlatformInfo.Platform platform, RequestListener listener){

        this.userType = userType;
        this.platform = platform;
        this.listener = listener;
    }

    /**
     * Builds the extra tracking fields; with a null platform the map stays empty and the event is
     * still sent, just without "authPlatform".
     */
    private Map<String, Object> buildPlatformParams(){
        Map<String, Object> params = new HashMap<>(4);
        if(null!=platform){
            params.put("authPlatform", platform.name());
        }
        return params;
    }

    @Override
    public void onCancel() {

        // Cancel brings no description of its own, so the message comes from the localized
        // "r1_user_cancel" resource and the tracked code is -1, set apart from the -2 used for
        // errors and failures.
        String msg = ResourceUtils.getString(LAASGlobalApplicationProxy.getContext(), "r1_user_cancel");
        RiverDataMonitor.getInstance().trackLoginFailed(userType, -1, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", -1, msg, buildPlatformParams());
        if(null != listener){
            listener.onCancel();
        }
    }

    @Override
    public void onError(int errorCode, String desc, Map<String, String> params) {


        // The tracked code is -2 whatever errorCode holds; the real errorCode and params reach
        // only the listener.
        RiverDataMonitor.getInstance().trackLoginFailed(userType, -2, desc);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", -2, desc, buildPlatformParams());

        if(null != listener){
            listener.onError(errorCode,desc,params);
        }
    }

    @Override
    public void onFailure(int errorCode, String desc) {


        RiverDataMonitor.getInstance().trackLoginFailed(userType, -2, desc);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", -2, desc, buildPlatformParams());

        if(null!=listener){
            listener.onFailure(errorCode, desc);
        }
    }

    @Override
    public void onSuccess(Bundle info) {
        if(null!=listener){
            listener.onSuccess(info);
        }
    }
}
