/*
 * Wraps an AuthAction provider to run Google Play Games sign-in and the PGS API authorization.
 * init reads the web OAuth id from a string resource, publishes it to PlatformInfo and initialises
 * the provider. The public request methods then route through authorizeWithPlatform or
 * authorizeWithType and authorizeOnPlatform to the provider. The detailed AuthListener outcomes
 * are reduced to the two-method AuthCallback. init must succeed before any authorize call, because
 * the provider is only created there.
 */
package com.valtelin.sdk.pgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.auth.AuthAction;
import com.valtelin.sdk.auth.listener.AuthListener;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;

public class PgsAuthHandler {
    public interface AuthCallback<T>{
        void onSuccess(T params);
        void onFailed();
    }
    public static final String LOG_TAG ="PGSAuthHandler";

    /**
     * Stays null until init finds a non-empty web OAuth id, and every authorize path dereferences
     * it without a check.
     */
    private AuthAction authProvider = null;

    public void init(Context context, PlatformInfo.Platform platform) {
        String webOauthId = ResourceUtils.getString(context, "game_services_web_oauth_id");
        // If the resource is empty or absent, the method logs and returns. No provider is created
        // and no id is published to PlatformInfo.
        if(StringUtils.isEmpty(webOauthId)){
            LogHelper.e(LOG_TAG,"webOauthId is null");
            return;
        }
        authProvider = new AuthAction();
        // The id is set on PlatformInfo before authProvider.init runs, so it is already in place
        // while the provider initialises.
        PlatformInfo.setGooglePlayGameWebOauthId(webOauthId);
        authProvider.setPlatform(platform);
        authProvider.init(context);
    }

    public void authorizeWithCallback( Activity activity, AuthCallback<Bundle> callback ){

        // Passes a null bundle to the provider's two-argument authorize. Cancel, error and failure
        // all become callback.onFailed(), so their codes and messages do not reach the caller, and
        // a null callback is ignored.
        authorizeWithPlatform(activity, PlatformInfo.Platform.GOOGLE_PLAY_GAME, null, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                if(callback != null){
                    callback.onSuccess(params);
                }
            }

            @Override
            public void onCancel() {
                if(callback != null){
                    callback.onFailed();
                }
            }

            @Override
            public void onError(int code, String msg, Map<String, String> params) {
                if(callback != null){
                    callback.onFailed();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if(callback != null){
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Asks for authorization type 2 with an empty Bundle. Unlike authorizeWithCallback, it logs
     * cancel, error and failure with their code and message before or after reporting onFailed().
     */
    public void requestAuthPgsApi(Activity activity, AuthCallback<Bundle> callback) {
        // 授权类型 2：请求 PGS 接口授权
        authorizeWithType(activity, 2, new Bundle(), new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                if(callback != null){
                    callback.onSuccess(params);
                }
            }

            @Override
            public void onCancel() {
                if(callback != null){
                    callback.onFailed();
                }
                LogHelper.i(LOG_TAG,"requestAuthPGSApi:onCancel");
            }

            @Override
            public void onError(int code, String msg,Map<String, String> params) {
                if(callback != null) {
                    callback.onFailed();
                }
                LogHelper.e(LOG_TAG,"requestAuthPGSApi:onError" + code + ",msg:"+msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                if(callback != null) {
                    callback.onFailed();
                }
                LogHelper.e(LOG_TAG, "requestAuthPGSApi:onFailure" + code + ",msg:"+msg);
            }
        });
    }

    /**
     * Fixes the platform to GOOGLE_PLAY_GAME and forwards the type and data unchanged.
     */
    protected void authorizeWithType(Activity activity, int type, Bundle data, AuthListener<Bundle> authListener) {
        authorizeOnPlatform(activity, PlatformInfo.Platform.GOOGLE_PLAY_GAME, type, data, authListener);
    }

    protected void authorizeWithPlatform(Activity activity, PlatformInfo.Platform platform,  Bundle bundle,
                                         AuthListener<Bundle> authListener) {
        // Uses the overload without an auth type, unlike authorizeOnPlatform.
        authProvider.setListener(authListener).authorize(activity, bundle);
    }
    public void authorizeOnPlatform(Activity activity, PlatformInfo.Platform platform, int authType, Bundle bundle, AuthListener<Bundle> authListener){
        authProvider.setListener(authListener).authorize(activity, authType, bundle);
    }

}
