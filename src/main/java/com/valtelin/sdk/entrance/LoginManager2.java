/*
 * Starts and ends third-party sign-ins for each platform. platformLogin picks a loginWith method
 * by UserType. Each one wraps the caller's callback in a BaseAuthListener subclass and passes it
 * to a request method, which configures the platform from resources or SDK config on first use and
 * then calls startAuthFlow. startAuthFlow stores the running AuthAction in currentAuthFlow, so
 * onActivityResult and onContextDestroy can reach it, and clears it when that flow reports an
 * outcome. On success the listener calls a protected on...Auth hook. logoutPlatform follows the
 * same request path with mode 1.
 */
package com.valtelin.sdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.valtelin.sdk.auth.AuthAction;
import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback.SdkCallbackProxy;
import com.valtelin.sdk.cloudsettings.TwitterSettings;
import com.valtelin.sdk.config3.LaasGlobalKeys;
import com.valtelin.sdk.core.purchase.dao2.CustomEventLogger;
import com.valtelin.sdk.listener.RequestListener;
import com.valtelin.sdk.loginlistener.LoginAuthCallback;
import com.valtelin.sdk.util.ManifestUtil;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.PackageUtil;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.common.utils.ToastUtil;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.component.core.model.PlatformInfo.Platform;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.callback.SDKCallbackInstance;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its only instance state is currentAuthFlow. Every other member reads singletons, static platform
 * config or Android resources.
 */
public class LoginManager2 {
    private static final String TAG = "LoginManager";
    public static final int AUTH_MODE_LOGIN = 0x1;
    public static final int AUTH_MODE_DEL_LOGIN = 0x2;
    public static final String PLATFORM_GOOGLE = "google";
    public static final String PLATFORM_FACEBOOK = "facebook";
    public static final String PLATFORM_TWITTER = "twitter";
    public static final String PLATFORM_LINE = "line";
    /** direct login平台 **/
    public static final String PLATFORM_DIRECT_LOGIN = "dirlogin";
    /** naver登录平台 **/
    public static final String PLATFORM_NAVER = "naver";
    /**华为登录平台**/
    public static final String PLATFORM_HUAWEI = "huawei";

    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_MIGRATE_CODE = "migrate_code";
    /** extra中的key，默认值为1；值为2时使用Google Credential，否则使用Google Sign In **/
    public static final String KEY_GOOGLE_LOGIN_LIB = "GOOGLE_LOGIN_LIB";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_AUTO_LOGIN = "auto_login";
    /**
     * Set by startAuthFlow before the flow starts. Cleared when that flow reports any outcome while
     * it is still the current one, so
     * a login started while another is running replaces it.
     */
    private AuthAction currentAuthFlow;

    /**
     * Reached from BusinessTokenCallback when a Facebook login succeeds. The body is empty here,
     * so the callback hears nothing on this path unless a subclass overrides the hook.
     */
    protected void onFacebookAuth(Activity activity, final String fbUserId, final String accessToken, final String businessToken, final boolean isAutoLogin, RequestCallback<Map<String, String>> callback) {

    }

    /**
     * dmm登录回调
     */
    protected void onGamesAuth(Activity activity, String gamesId, String gamesIdSignature, boolean isAutoLogin, final RequestCallback<Map<String, String>> callback) {
    }

    /**
     * google登录回调
     *
     * @param activity
     * @param gpUserId
     * @param authCode
     * @param idToken
     * @param isAutoLogin
     * @param pgsId
     * @param serverAuthToken
     * @param callback
     */
    public void onGooglePlayAuth(Activity activity, String gpUserId,
                                    String authCode, String idToken, boolean isAutoLogin,String pgsId, String serverAuthToken,
                                    RequestCallback<Map<String, String>> callback) {

    }

    /**
     * Google登录回调
     * 
     * @param activity
     * @param gpUserId
     *            gid
     * @param authCode
     *            授权码
     * @param idToken
     *            googleToken
     * @param isAutoLogin
     *            true代表自动登录，false代表主动登录
     * @param callback
     *            游戏登录回调方法
     */
    protected void onGoogleAuth(Activity activity, String gpUserId,
            String authCode, String idToken, boolean isAutoLogin,
            RequestCallback<Map<String, String>> callback) {

    }

    /**
     * 华为登录回调
     *
     * @param activity
     * @param ts
     * @param playerId
     * @param playerLevel
     * @param playerSign
     * @param callback
     */
    protected void onPlayerAuth(Activity activity, String ts, String playerId, String playerLevel, String playerSign,boolean isAutoLogin, RequestCallback<Map<String, String>> callback) {

    }

    /**
     * vk登录回调
     *
     * @param activity
     * @param accessToken
     * @param vkUserId
     * @param callback
     */
    protected void onVkAuth(Activity activity, String accessToken, String vkUserId, boolean isAutoLogin, RequestCallback<Map<String, String>> callback) {

    }

    /**
     * twitter登录回调
     *
     * @param activity
     * @param userId
     * @param userName
     * @param token
     * @param secret
     * @param callback
     */
    protected void onTwitterAuth(Activity activity, String userId, String userName, String token, String secret, boolean isAutoLogin, RequestCallback<Map<String, String>> callback) {
    }

    protected void onDefaultAuth(Activity activity, RequestCallback<Map<String, String>> callback) {

    }

    /**
     * line登录回调
     *
     * @param activity
     * @param userId
     * @param accessToken
     * @param callback
     */
    protected void onUserAccessAuth(Activity activity, String userId, String accessToken, boolean isAutoLogin, RequestCallback<Map<String, String>> callback) {

    }

    /**
     * naver登录回调
     *
     * @param activity
     * @param accessToken
     * @param callback
     */
    protected void onAccessTokenAuth(Activity activity, String accessToken, boolean isAutoLogin, RequestCallback<Map<String, String>> callback) {

    }

    /**
     * Same as the full overload with isAutoLogin false. extraBundle is passed on as given; a null
     * bundle sends a Google login down the Sign In path.
     */
    protected void platformLogin(Activity activity, UserType userType, Bundle extraBundle, RequestCallback<Map<String, String>> callback) {
        platformLogin(activity, userType, false, extraBundle, callback);
    }

    /**
     * Uses a new empty Bundle. GOOGLE_LOGIN_LIB is then absent and reads as "1", so a Google login
     * takes the Sign In flow.
     */
    protected void platformLogin(Activity activity, UserType userType, RequestCallback<Map<String, String>> callback) {
        platformLogin(activity, userType, false, new Bundle(), callback);
    }

    /**
     * 用户登陆方法
     *
     * @param activity
     * @param userType
     * @param isAutoLogin
     * @param callback
     */
    protected void platformLogin(Activity activity, UserType userType, boolean isAutoLogin, Bundle extraBundle, RequestCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, activity, userType, isAutoLogin, extraBundle, callback);
        // Only Facebook and Google receive extraBundle. Types not listed, such as NORMAL_TYPE,
        // fall to default and return without starting a flow or calling the callback.
        switch (userType) {
            case FACEBOOK_TYPE:
                loginWithFacebook(activity, isAutoLogin, extraBundle, callback);
                break;
            case GOOGLE_TYPE:
                loginWithGoogle(activity, isAutoLogin, extraBundle, callback);
                break;
            case TWITTER_TYPE:
                loginWithTwitter(activity, isAutoLogin, callback);
                break;
            case LINE_TYPE:
                loginWithLine(activity, isAutoLogin, callback);
                break;
            case NAVER_TYPE:
                loginWithNaver(activity, isAutoLogin, callback);
                break;
            case DMM_TYPE:
                loginWithDmm(activity, isAutoLogin, callback);
                break;
            case HUAWEI_TYPE:
                loginWithHuawei(activity, isAutoLogin, callback);
                break;
            case VK_TYPE:
                loginWithVk(activity, isAutoLogin, callback);
                break;
            default:
                break;
        }
    }

    /** 判断用户是否登陆方法 **/
    public static boolean isLoggedIn() {
        UserInformation userInfo = UserInformation.getInstance();
        return userInfo.getLoginStatus();
    }

    /** 判断用户类型 **/
    public static boolean isThirdPartyUser(UserType loginType) {
        // A null type counts as not third-party instead of failing in the switch.
        if (loginType == null) {
            return false;
        }
        // Only the four listed types count as first-party. Every other constant, for example
        // GOOGLE_TYPE or DMM_TYPE, returns true.
        switch (loginType) {
            case NULL_TYPE:
            case NORMAL_TYPE:
            case ANYNOMOUS_TYPE:
            case MIGRATE_CODE:
                return false;
            default:
                return true;
        }

    }

    /**
     * Builds a JSON object with the message, the error code, the current user ID and login
     * account, the PRODUCTID and GAMECODE config values, and the package name. It then reports the
     * object under eventKey through CustomEventLogger.reportLoginFailed.
     */
    public static void trackLoginEvent(Context context, int errorCode,
            String eventKey, String msg) {
        LogHelper.i(TAG, context, errorCode, eventKey, msg);
        String userId = UserInformation.getInstance().getUserId();
        String loginAccountLoca = UserInformation.getInstance()
                .getLoginAccount();
        String productId = SDKInformation.getInstance().getConfigMap()
                .getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap()
                .getStringData("GAMECODE");
        String packageName = SDKInformation.getInstance().getPackageName();
        JSONObject jsonObject = new JSONObject();
        // org.json's put removes the key when the value is null, so a missing user ID or config
        // value is simply absent from the JSON.
        try {
            jsonObject.put("msg", msg);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("userId", userId);
            jsonObject.put("gameId", productId);
            jsonObject.put("gameCode", gameCode);
            jsonObject.put("packageName", packageName);
            jsonObject.put("loginAccount", loginAccountLoca);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CustomEventLogger.reportLoginFailed(context, eventKey,
                jsonObject.toString());
    }

    private void loginWithLine(final Activity activity,final boolean isAutoLogin, final RequestCallback<Map<String, String>> callback) {
        // BaseAuthListener keeps the application context to look up the cancel message. The
        // activity itself goes to the on...Auth hook.
        Context context = activity.getApplicationContext();
        // callback is passed twice: once as the error target kept by BaseAuthListener, and once as
        // the callback handed to onUserAccessAuth on success. Mode 0 starts a login flow.
        RequestListener authListener = new TokenUserIdCallback(this, context, callback,  activity,  isAutoLogin,  callback);
        requestLineAuth(activity, 0, authListener);
    }

    private void loginWithTwitter(final Activity activity, final boolean isAutoLogin, final RequestCallback<Map<String, String>> callback) {
        Context context = activity.getApplicationContext();
        // On success, TwitterAuthCallback passes the user ID, screen name, token and secret to
        // onTwitterAuth.
        RequestListener authListener = new TwitterAuthCallback(this, context, callback, activity, isAutoLogin, callback);
        requestTwitterAuth(activity, 0, authListener);
    }

    private void loginWithNaver(final Activity activity, final boolean isAutoLogin, final RequestCallback<Map<String, String>> callback) {
        Context context = activity.getApplicationContext();
        // AccessTokenCallback passes only accessToken to onAccessTokenAuth. If a Naver setting is
        // missing, requestNaverAuth fails this listener with status 0 before any flow starts.
        RequestListener authListener = new AccessTokenCallback(this, context, callback, activity, isAutoLogin, callback);
        requestNaverAuth(activity, 0, authListener);
    }

    private void loginWithDmm(final Activity activity, final boolean isAutoLogin, final RequestCallback<Map<String, String>> callback) {
        Context context = activity.getApplicationContext();
        // DMM needs no settings, so requestDmmAuth always starts the flow.
        RequestListener authListener =  new DmmAuthCallback(this, context, callback, activity, isAutoLogin, callback);
        requestDmmAuth(activity, 0, authListener);
    }

    private void loginWithHuawei(final Activity activity, final boolean isAutoLogin, final RequestCallback<Map<String, String>> callback) {
        Context context = activity.getApplicationContext();
        // A missing Huawei app ID fails the listener with status 0 before any flow starts.
        RequestListener authListener = new PlayerInfoCallback(this, context, callback, activity, isAutoLogin, callback);
        requestHuaweiAuth(activity, 0, authListener);
    }

    private void loginWithVk(final Activity activity, final boolean isAutoLogin, final RequestCallback<Map<String, String>> callback) {
        Context context = activity.getApplicationContext();
        // A zero VK app ID resource fails the listener with status 0 as well.
        RequestListener authListener = new VkAuthCallback(this, context, callback, activity, isAutoLogin, callback);
        requestVkAuth(activity, 0, authListener);
    }

    /**
     * 登陆Google
     *
     * @param activity
     * @param isAutoLogin
     * @param callback
     */
    protected void loginWithGoogle(final Activity activity, final boolean isAutoLogin, final Bundle extra, final RequestCallback<Map<String, String>> callback) {
        // Both Google paths share one GoogleAuthCallback. It is used directly for Sign In, and
        // kept inside the Credential listener as the fallback to restart with.
        Context context = activity.getApplicationContext();
        RequestListener authListener = new GoogleAuthCallback(this, context, callback,  activity, isAutoLogin, callback);
        if(extra != null) {
            // Only the exact value "2" chooses Credential. The default "1" or any other value, for
            // example "3", chooses Sign In.
            String gpLoginLib = extra.getString(KEY_GOOGLE_LOGIN_LIB, "1");
            LogHelper.d(TAG, "googlePlayAuth gpLoginLib = " + gpLoginLib + ", Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
            if("2".equals(gpLoginLib)) {
                // If the Credential flow reports 81001 or 81007, GoogleCredentialAuthCallback
                // starts Sign In with authListener, and the callback then gets the second flow's
                // outcome instead.
                requestGoogleCredentialAuth(activity, 0, new GoogleCredentialAuthCallback(this, context, callback, activity, authListener, isAutoLogin, callback));
            } else {
                requestGoogleAuth(activity, 0, authListener);
            }
        } else {
            // A null bundle skips the key lookup and uses Sign In.
            requestGoogleAuth(activity, 0, authListener);
        }
    }

    /**
     * 登陆Facebook
     *
     * @param activity
     * @param isAutoLogin
     * @param callback
     */
    private void loginWithFacebook(final Activity activity, final boolean isAutoLogin, Bundle extra, final RequestCallback<Map<String, String>> callback) {
        Context context = activity.getApplicationContext();
        // Besides Google, Facebook is the only login that forwards extra, unchanged, to its flow.
        RequestListener authListener =  new BusinessTokenCallback(this, context, callback, activity, isAutoLogin, callback);
        requestFacebookAuth(activity, 0, extra, authListener);
    }

    /**
     * Records a third_auth login-status event holding the type name. logoutType must not be null,
     * since toString is called on it.
     */
    protected void trackThirdAuth(UserType logoutType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userType", logoutType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("third_auth", params);
    }

    /**
     * Unlike the logouts in logoutFromPlatform that answer at once, this one reports success only
     * when the mode-1 LINE flow itself succeeds. Failure and cancel reach the callback through
     * BaseAuthListener.
     */
    private void logoutLine(final Activity activity,final RequestCallback<Map<String, String>> callback) {
        Context context = activity.getApplicationContext();
        RequestListener authListener = new LineAuthCallback(this, context, callback, callback);
        requestLineAuth(activity, 1, authListener);
    }

    /**
     * 上报日志到River
     *
     * @param logType
     */
    protected void trackRequestLogin(UserType logType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userType", logType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("request_login_api",
                params);
    }


    /**
     * Routes activity results to the running flow only. When none is stored, for example after its
     * outcome cleared the field, the result is dropped.
     */
    public void onActivityResult(Activity activity, int requestCode,
            int resultCode, Intent intent) {
        if (currentAuthFlow != null) {
            currentAuthFlow.authorize(activity, requestCode, resultCode,
                    intent);
        }

    }

    /**
     * Disposes only the flow currently stored. A flow already replaced by a newer request is not
     * reached from here.
     */
    public void onContextDestroy(Context context) {
        if (currentAuthFlow != null) {
            currentAuthFlow.dispose(context);
        }

    }

    /**
     * An empty msg returns before any toast or dialog. Otherwise the toast is optional, and the
     * dialog appears only when the registered login callback is an SdkCallbackProxy.
     */
    public static void showLoginError(Activity activity, int errorCode,
            String msg, boolean isShowToast) {
        if(StringUtils.isEmpty(msg)){
            return;
        }
        if (isShowToast) {
            ToastUtil.toastByDataDefaultGravity(activity, msg);
        }
        SDKCallback callback = 
                (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        if (callback instanceof SdkCallbackProxy) {
            ((SdkCallbackProxy) callback).showErrorDialog(activity, errorCode,
                    msg);
        }

    }

    /**
     * 各个app注销方法
     *
     * @param context
     * @param logoutType
     * @param callback
     */
    public void logoutPlatform(Context context, UserType logoutType, RequestCallback<Map<String, String>> callback) {
        // context must be an Activity, because it is cast below. The seven third-party types go to
        // logoutFromPlatform. Every other type, including DMM_TYPE, succeeds at once with code 1
        // and an empty map.
        LogHelper.d(TAG, "platformLogout context=" + context + " userType=" + logoutType + " callback=" + callback);
        Map<String, String> result = new HashMap<String, String>(4);
        Activity activity = (Activity) context;
        switch (logoutType) {
            case FACEBOOK_TYPE:
            case GOOGLE_TYPE:
            case TWITTER_TYPE:
            case LINE_TYPE:
            case NAVER_TYPE:
            case HUAWEI_TYPE:
            case VK_TYPE:
                logoutFromPlatform(activity, logoutType, callback);
                break;
            default:
                if(callback != null) {
                    callback.onSuccess(1, result);
                }
        }

    }

    /**
     * 退出登录
     *
     * @param activity
     * @param logoutType
     * @param callback
     */
    protected void logoutFromPlatform(Activity activity, 
            final UserType logoutType, final RequestCallback<Map<String, String>> callback) {
        // A new empty Bundle means a Google logout takes the Sign In path.
        logoutFromPlatform(activity, logoutType, new Bundle(), callback);
    }

    /**
     * 退出登录
     *
     * @param activity
     * @param logoutType
     * @param extra
     * @param callback
     */
    protected void logoutFromPlatform(Activity activity, UserType logoutType, Bundle extra, RequestCallback<Map<String, String>> callback) {
        // For Facebook, Twitter, Naver, Huawei and VK, the mode-1 request is made with no
        // listener, and success is reported once that request returns rather than from the flow's
        // outcome. Google and LINE report from their own flow's outcome.
        LogHelper.i(TAG, activity, logoutType, callback);
        switch (logoutType) {
            case FACEBOOK_TYPE:
                // Facebook logout still needs a configured app ID. Without one, only a warning is
                // logged, and the success below is still reported.
                requestFacebookAuth(activity, 1, extra, null);
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>(0));
                }
                break;
            case GOOGLE_TYPE:
                logoutGoogle(activity, extra, callback);
                break;
            case TWITTER_TYPE:
                requestTwitterAuth(activity, 1, null);
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>(0));
                }
                break;
            case LINE_TYPE:
                logoutLine(activity, callback);
                break;
            case NAVER_TYPE:
                requestNaverAuth(activity, 1, null);
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>(0));
                }
                break;
            case HUAWEI_TYPE:
                requestHuaweiAuth(activity, 1, null);
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>(0));
                }
                break;
            case VK_TYPE:
                requestVkAuth(activity, 1, null);
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>(0));
                }
                break;
            // Any other type, for example DMM_TYPE, does nothing and never calls the callback.
            // logoutPlatform answers those types itself.
            default:
                break;
        }
    }

    /**
     * Google退出登录
     *
     * @param activity
     * @param extra
     * @param callback
     */
    protected void logoutGoogle(Activity activity, Bundle extra, final RequestCallback<Map<String, String>> callback) {
        // Picks the library the same way loginWithGoogle does: "2" uses Credential with
        // GooglePlaySuccessCallback as the fallback listener, and anything else uses Sign In
        // directly.
        Context context = activity.getApplicationContext();
        GooglePlaySuccessCallback authListener = new GooglePlaySuccessCallback(this, context, callback, callback);
        if(extra != null) {
            String gpLoginLib = extra.getString(KEY_GOOGLE_LOGIN_LIB, "1");
            LogHelper.d(TAG, "googlePlayDelAuth gpLoginLib = " + gpLoginLib + ", Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
            if("2".equals(gpLoginLib)) {
                // On 81001 or 81007, the del-auth listener restarts with Google Sign In in mode 1
                // using authListener.
                requestGoogleCredentialAuth(activity, 1, new GoogleCredentialDelAuthCallback(this, context, callback, activity, authListener, callback));
            } else {
                requestGoogleAuth(activity, 1, authListener);
            }
        }  else {
            requestGoogleAuth(activity, 1, authListener);
        }
    }

    /**
     * Flows started without extras get a new empty Bundle rather than null.
     */
    private void startAuthFlow(Activity activity, Platform platform,
            int authMode, RequestListener<Bundle> authListener) {
        startAuthFlow(activity, platform, authMode, new Bundle(), authListener);
    }

    /**
     * A non-static inner class, so each listener is bound to a LoginManager2; subclasses outside
     * this file construct it with loginManager.super(...). Subclasses supply onSuccess. The error
     * paths below report to the callback given here and do nothing when it is null.
     */
    public abstract class BaseAuthListener implements RequestListener<Bundle> {
        private Context context;
        private RequestCallback<Map<String, String>> callback;

        public BaseAuthListener(Context context,
                RequestCallback<Map<String, String>> callback) {
            this.context = context;
            this.callback = callback;
        }

        /**
         * The params map is dropped; only the code and message reach the callback.
         */
        @Override
        public void onError(int errorCode, String errorMessage,
                Map<String, String> params) {
            if (callback != null) {
                callback.onError(errorCode, errorMessage);
            }
        }

        @Override
        public void onFailure(int status, String msg) {
            if (callback != null) {
                callback.onFailure(status, msg);
            }
        }

        /**
         * Cancel becomes onFailure(-1, localized "r1_user_cancel" text). The call is virtual, so a
         * subclass override of onFailure sees it. GoogleCredentialAuthCallback, for example, finds
         * -1 outside its fallback codes and reports it.
         */
        @Override
        public void onCancel() {
            if (callback != null) {
                onFailure(
                        -1,
                        ResourceUtils.getString(context,
                                "r1_user_cancel"));
            }
        }
    }

    /**
     * Each outcome clears currentAuthFlow, if it still holds this flow, before forwarding. A
     * listener that starts a new flow,
     * such as the Google Credential fallback, then stores that new flow. If the order were
     * reversed, the new flow would be cleared right after it started and stop receiving activity
     * results.
     */
    private void startAuthFlow(Activity activity, final Platform platform, int authMode, Bundle extra, RequestListener<Bundle> authListener) {
        // Each call makes a new AuthAction, and the final local lets the listener below tell this
        // flow from a later one. The flow is stored in currentAuthFlow before authorize runs, so
        // even an outcome reported during authorize matches and clears it.
        final AuthAction flow = new AuthAction();
        (currentAuthFlow = flow).setPlatform(platform).setListener(new LoginAuthCallback(UserType.toUserType(platform), platform, authListener) {

            @Override
            public void onCancel() {
                // Example: flow A is replaced by flow B, then A reports cancel. currentAuthFlow
                // holds B, not A, so B stays stored and keeps receiving activity results.
                if (currentAuthFlow == flow) currentAuthFlow = null;
                super.onCancel();
            }

            @Override
            public void onError(int status, String msg, Map<String, String> upload) {
                if (currentAuthFlow == flow) currentAuthFlow = null;
                super.onError(status, msg, upload);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (currentAuthFlow == flow) currentAuthFlow = null;
                super.onFailure(statusCode, errorMessage);
            }

            @Override
            public void onSuccess(Bundle authData) {
                if (currentAuthFlow == flow) currentAuthFlow = null;
                super.onSuccess(authData);
            }
        }).authorize(activity, authMode, extra);
    }

    /**
     * The first call configures Facebook from the FACEBOOK_APP_ID config value; once the platform
     * reports configured, later calls skip that step. With an empty ID, only a warning is logged,
     * and the listener is never called here.
     */
    protected void requestFacebookAuth(Activity activity, int authMode, Bundle extra, RequestListener<Bundle> authListener) {
        if (!PlatformInfo.appIdConfigs.get(Platform.FACEBOOK).isConfigured()) {
            String facebookAppId = SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");
            LogHelper.i(TAG, "requestAuthFacebookApi facebookAppId=" + facebookAppId);
            if (StringUtils.isNotEmpty(facebookAppId)) {
                PlatformInfo.configureFacebook(facebookAppId);
                startAuthFlow(activity, Platform.FACEBOOK, authMode, extra, authListener);
            } else {
                LogHelper.w(TAG, "requestAuthFacebookApi facebookAppId is empty!!!!");
            }
        } else {
            startAuthFlow(activity, Platform.FACEBOOK, authMode, extra, authListener);
        }
    }

    /**
     * Reads the server client ID from the google_play_server_client_id string resource and
     * configures Google with the user's screen orientation. An empty ID logs a warning and starts
     * nothing.
     */
    protected void requestGoogleAuth(Activity activity, int authMode, RequestListener<Bundle> authListener) {
        if (!PlatformInfo.appIdConfigs.get(Platform.GOOGLEPLAY).isConfigured()) {
            String serverClientId = ResourceUtils.getString(activity, "google_play_server_client_id");
            LogHelper.i(TAG, "requestAuthGoogleApi serverClientId=" + serverClientId);
            if (StringUtils.isNotEmpty(serverClientId)) {
                PlatformInfo.configureGooglePlay(serverClientId, UserInformation.getInstance().getScreenOrientation());
                startAuthFlow(activity, Platform.GOOGLEPLAY, authMode, authListener);
            } else {
                LogHelper.w(TAG, "requestAuthGoogleApi serverClientId is empty!!!!");
            }
        } else {
            startAuthFlow(activity, Platform.GOOGLEPLAY, authMode, authListener);
        }
    }

    /**
     * Uses the same client ID resource as Sign In but configures GOOGLE_CREDENTIAL separately, so
     * each library is set up on its own first use.
     */
    protected void requestGoogleCredentialAuth(Activity activity, int authMode, RequestListener<Bundle> authListener) {
        if (!PlatformInfo.appIdConfigs.get(Platform.GOOGLE_CREDENTIAL).isConfigured()) {
            String serverClientId = ResourceUtils.getString(activity, "google_play_server_client_id");
            LogHelper.i(TAG, "requestAuthGoogleCredential serverClientId=" + serverClientId);
            if (StringUtils.isNotEmpty(serverClientId)) {
                PlatformInfo.configureGoogleCredential(serverClientId, UserInformation.getInstance().getScreenOrientation());
                startAuthFlow(activity, Platform.GOOGLE_CREDENTIAL, authMode, authListener);
            } else {
                LogHelper.w(TAG, "requestAuthGoogleCredential serverClientId is empty!!!!");
            }
        } else {
            startAuthFlow(activity, Platform.GOOGLE_CREDENTIAL, authMode, authListener);
        }
    }

    /**
     * Needs both the consumer key and the secret from the Twitter settings; only whether the
     * secret is empty is logged. If either is empty, a warning is logged and no flow starts.
     */
    private void requestTwitterAuth(Activity activity, int authMode, RequestListener<Bundle> authListener) {
        if (!PlatformInfo.appIdConfigs.get(Platform.TWITTER).isConfigured()) {
            TwitterSettings twitterData = SDKInformation.getInstance().getTwitterConfig(activity);
            String consumerKey = twitterData.getConsumerKey();
            String consumerSecret = twitterData.getConsumerSecret();
            LogHelper.i(TAG, "requestAuthTwitterApi consumerKey=" + consumerKey + " consumerSecret isEmpty=" + StringUtils.isEmpty(consumerSecret));
            if (StringUtils.isNotEmpty(consumerKey) && StringUtils.isNotEmpty(consumerSecret)) {
                Object debugModeObject = ManifestUtil.getMetaData(activity, LaasGlobalKeys.DEBUG_MODE);
                // Missing DEBUG_MODE meta-data defaults to debug true. A value that is present
                // must be a Boolean for the cast.
                boolean isDebug = debugModeObject != null ? (Boolean) debugModeObject : true;
                PlatformInfo.configureTwitter(consumerKey, consumerSecret, isDebug);
                startAuthFlow(activity, Platform.TWITTER, authMode, authListener);
            } else {
                LogHelper.w(TAG, "requestAuthTwitterApi consumerKey or consumerSecret is empty!!!!");
            }
        } else {
            startAuthFlow(activity, Platform.TWITTER, authMode, authListener);
        }

    }

    /**
     * The LINE channel ID comes from the laasglobal_line_channel_id string resource. An empty
     * value logs a warning and starts nothing.
     */
    private void requestLineAuth(Activity activity, int authMode, RequestListener<Bundle> authListener) {
        if (!PlatformInfo.appIdConfigs.get(Platform.LINE).isConfigured()) {
            String lineChannelId = ResourceUtils.getString(activity, "laasglobal_line_channel_id");
            LogHelper.i(TAG, "requestAuthLineApi lineChannelId=" + lineChannelId);
            if (StringUtils.isNotEmpty(lineChannelId)) {
                PlatformInfo.setLineChannelId(lineChannelId);
                startAuthFlow(activity, Platform.LINE, authMode, authListener);
            } else {
                LogHelper.w(TAG, "requestAuthLineApi lineChannelId is empty!!!!");
            }
        } else {
            startAuthFlow(activity, Platform.LINE, authMode, authListener);
        }
    }

    /**
     * All three Naver strings (cafe ID, client ID and client secret) must be non-empty. The app
     * name is read from the package.
     */
    private void requestNaverAuth(Activity activity, int authMode, RequestListener<Bundle> authListener) {
        if (!PlatformInfo.appIdConfigs.get(Platform.NAVER).isConfigured()) {
            String cafeId = ResourceUtils.getString(activity, "laasglobal_naver_cafeId");
            String clientId = ResourceUtils.getString(activity, "laasglobal_naver_clientId");
            String clientSecret = ResourceUtils.getString(activity, "laasglobal_naver_clientSecret");
            LogHelper.i(TAG, "requestAuthNaverApi cafeId=" + cafeId);
            LogHelper.i(TAG, "requestAuthNaverApi clientId=" + clientId);
            LogHelper.i(TAG, "requestAuthNaverApi clientSecret isEmpty=" + StringUtils.isEmpty(clientSecret));
            if (StringUtils.isNotEmpty(clientId) && StringUtils.isNotEmpty(cafeId) && StringUtils.isNotEmpty(clientSecret)) {
                PlatformInfo.configureNaver(cafeId, clientId, clientSecret, PackageUtil.getAppName(activity.getApplicationContext()));
                startAuthFlow(activity, Platform.NAVER, authMode, authListener);
            } else {
                LogHelper.e(TAG, "requestAuthNaverApi the params is empty!");
                // Unlike Facebook, Google, Twitter and LINE, a missing Naver setting is reported
                // to the listener, with status 0.
                authListener.onFailure(0, "the params is empty!");
            }
        } else {
            startAuthFlow(activity, Platform.NAVER, authMode, authListener);
        }
    }

    private void requestVkAuth(Activity activity, int authMode, RequestListener<Bundle> authListener) {
        if (!PlatformInfo.appIdConfigs.get(Platform.VK).isConfigured()) {
            int vkId = ResourceUtils.getIntegerId(activity.getApplicationContext(), "com_vk_sdk_AppId");

            // An ID of 0 is treated as not set.
            if (vkId != 0) {
                PlatformInfo.enableVk(vkId);
                startAuthFlow(activity, Platform.VK, authMode, authListener);
            } else {
                LogHelper.e(TAG, "requestAuthVKApi the params is empty!");
                authListener.onFailure(0, "the params is empty!");
            }
        } else {
            startAuthFlow(activity, Platform.VK, authMode, authListener);
        }
    }

    private void requestHuaweiAuth(Activity activity, int authMode, RequestListener<Bundle> authListener) {
        if (!PlatformInfo.appIdConfigs.get(Platform.HUAWEI).isConfigured()) {
            // Huawei's app ID comes from the SDK data bundle, not from resources.
            String appId = SDKInformation.getInstance().getDataBundle().getStringData(LaasGlobalKeys.HUAWEI_APP_ID);

            if (StringUtils.isNotEmpty(appId)) {
                PlatformInfo.enableHuawei(appId);
                startAuthFlow(activity, Platform.HUAWEI, authMode, authListener);
            } else {
                LogHelper.e(TAG, "requestAuthHuaweiApi the params is empty!");
                authListener.onFailure(0, "the params is empty!");
            }
        } else {
            startAuthFlow(activity, Platform.HUAWEI, authMode, authListener);
        }
    }

    private void requestDmmAuth(Activity activity, int authMode, RequestListener<Bundle> authListener) {
        if (!PlatformInfo.appIdConfigs.get(Platform.DMM).isConfigured()) {
            // DMM takes no settings, so after configuring it the flow always starts.
            PlatformInfo.configureDmm();
        }
        startAuthFlow(activity, Platform.DMM, authMode, authListener);
    }

}
