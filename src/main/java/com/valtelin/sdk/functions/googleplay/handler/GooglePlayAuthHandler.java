/*
 * Runs Google Play sign-in and sign-out through GoogleActivity and passes each activity result to
 * the listener stored for that operation. loginWithParams stores the caller's listener under the
 * operation key and launches GoogleActivity with a request code, the config's app id and a screen
 * orientation. onActivityResult picks the login or logout path by request code, and each path maps
 * the result code to a success bundle or a failure with a fixed error code. A result reaches a
 * listener only if one was stored under key 0 or 1 before it arrived. initPlatform empties both
 * listener maps.
 */
package com.valtelin.sdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseArray;

import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.listener.RequestListener;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.auth.AuthHandler;
import com.valtelin.sdk.functions.googleplay.login.GoogleActivity;
import com.valtelin.sdk.google.GoogleLoginApi;
import com.valtelin.sdk.auth3.AuthSession;

import java.lang.ref.SoftReference;

public class GooglePlayAuthHandler extends AuthHandler {

    public static final String LOG_TAG = "GooglePlayAuthHandler";
    /**
     * Keyed by the loginOrLogout value passed to loginWithParams. Results are read back only from
     * key 0 (login) and key 1 (logout), so a callback stored under any other key never receives
     * them. A strong reference is also kept in retainedCallbacks, so the collector cannot clear a
     * pending listener.
     */
    private SparseArray<SoftReference<RequestListener<Bundle>>> callbacks = new SparseArray<>();
    /**
     * Entries here are replaced or cleared by initPlatform but never removed after a result is
     * delivered, so a stored listener stays reachable and a later result with the same key calls
     * it again.
     */
    private final SparseArray<RequestListener<Bundle>> retainedCallbacks = new SparseArray<>();
    public AuthSession authSession = new AuthSession();

    @Override
    public void initPlatform(Context context) {
        // Any listener still waiting is dropped here, so a result that arrives afterwards is
        // silently ignored.
        callbacks.clear();
        retainedCallbacks.clear();
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public String getName() {
        return "GooglePlayAuth";
    }

    @Override
    public void queryStatus(Context context, PlatformInfo.PlatformConfig platformConfig, RequestListener<Integer> resultCallback) {
        // Always reports status 1 without inspecting the context or config.
        if (resultCallback != null) {
            resultCallback.onSuccess(1);
        }
    }

    @Override
    public void login(Activity activity, PlatformInfo.PlatformConfig platformConfig, int loginOrLogout, RequestListener<Bundle> loginCallback) {
        loginWithParams(activity, platformConfig, loginOrLogout, new Bundle(), loginCallback);
    }

    @Override
    public void loginWithParams(Activity activity, PlatformInfo.PlatformConfig platformConfig, int loginOrLogout, Bundle params, RequestListener<Bundle> loginCallback) {
        LogHelper.d(LOG_TAG, "login");

        // Key 2 is not stored because get-profile is answered at once with a failure and never
        // starts GoogleActivity.
        if (loginOrLogout != 2) {
            // A second request with the same key replaces the earlier listener, so the first
            // caller never hears back.
            callbacks.put(loginOrLogout, new SoftReference<RequestListener<Bundle>>(loginCallback));
            retainedCallbacks.put(loginOrLogout, loginCallback);
        }

        // 1 = logout, 2 = get profile (unsupported), anything else = login
        switch (loginOrLogout) {
            case 1:
                startGoogleActivity(activity, platformConfig.getAppId(), GoogleActivity.REQUEST_GOOGLE_SIGNOUT, platformConfig.getExt());
                break;
            case 2:
                if (loginCallback != null) {
                    loginCallback.onFailure(80002, "GOOGLEPLAY NOT SUPPORT GET_PROFILE!!");
                }
                break;
            // Every value other than 1 or 2 starts sign-in, for example 0 or 5.
            default:
                startGoogleActivity(activity, platformConfig.getAppId(), GoogleActivity.REQUEST_GOOGLE_SIGNIN, platformConfig.getExt());
                break;
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.i(LOG_TAG, "onActivityResult");
        // Request codes other than the two GoogleActivity codes are ignored.
        if (requestCode == GoogleActivity.REQUEST_GOOGLE_SIGNIN) {
            handleLoginResult(activity, requestCode, resultCode, data);
        } else if (requestCode == GoogleActivity.REQUEST_GOOGLE_SIGNOUT) {
            handleLogoutResult(activity, requestCode, resultCode, data);
        }
    }

    private void startGoogleActivity(Activity activity, String serverClientId, int requestCode, String ext) {
        Intent intent = new Intent(activity, GoogleActivity.class);
        intent.putExtra("SERVER_CLIENT_ID", serverClientId);
        intent.putExtra("REQUEST_CODE", requestCode);
        // Portrait is the default when ext is null or not a number; for example "6" parses to 6,
        // while "abc" prints a stack trace and keeps portrait.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // ext carries the requested screen orientation as a number
        if (ext != null) {
            try {
                orientation = Integer.parseInt(ext);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        intent.putExtra("SCREEN_ORIENTATION", orientation);
        // The request code goes both into the extras and into startActivityForResult, so
        // onActivityResult can tell sign-in results from sign-out results.
        activity.startActivityForResult(intent, requestCode);
    }

    private void handleLoginResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Result codes other than the three GoogleLoginApi constants fall through with no
        // callback, leaving the caller without an answer.
        switch (resultCode) {
            case GoogleLoginApi.RESULT_FAILURE:
                reportLoginConnectFailure(activity, data);
                break;
            case GoogleLoginApi.RESULT_SUCCESS:
                reportLoginSuccess(activity, data);
                break;
            case GoogleLoginApi.RESULT_UNAVAILABLE:
                reportLoginFailure(activity);
                break;
            default:
                break;
        }
    }

    private void handleLogoutResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case GoogleLoginApi.RESULT_FAILURE:
                reportLogoutConnectFailure(activity, data);
                break;
            case GoogleLoginApi.RESULT_SUCCESS:
                reportLogoutSuccess(activity, data);
                break;
            case GoogleLoginApi.RESULT_UNAVAILABLE:
                reportLogoutFailure(activity);
                break;
            default:
                break;
        }
    }

    private void reportLoginConnectFailure(Activity activity, Intent data) {

        RequestListener<Bundle> loginCallback = getCallback(0);
        if (loginCallback == null) {
            return;
        }

        // A non-empty "msg" extra from GoogleActivity wins; a null intent, a missing extra or an
        // empty extra all fall back to the localized resource string. Code 80002 is the same one
        // used for the unsupported get-profile request.
        String msg = (null == data) ? "" : data.getStringExtra("msg");
        String defaultMsg = ResourceUtils.getString(activity, "r1_gp_service_connect_fail");
        loginCallback.onFailure(80002, StringUtils.isEmpty(msg) ? defaultMsg : msg);
    }

    private void reportLoginSuccess(Activity activity, Intent data) {

        RequestListener<Bundle> loginCallback = getCallback(0);
        if (loginCallback == null) {
            return;
        }
        // The token and id fields are copied as given, so any of them may be null when
        // GoogleActivity did not set that extra.
        Bundle result = new Bundle();
        if (data != null) {
            String authCode = data.getStringExtra("authCode");
            String idToken = data.getStringExtra("idToken");
            String userId = data.getStringExtra("userId");
            result.putString("authCode", authCode);
            result.putString("idToken", idToken);
            result.putString("userId", userId);

            String resName = "r1_gp_login_success";
            String msg = ResourceUtils.getString(activity, resName);
            result.putString("msg", msg);
            loginCallback.onSuccess(result);

        } else {
            // A success result without an intent cannot carry tokens, so it is reported as a login
            // failure with code 80003.
            reportLoginFailure(activity);
        }

    }

    private void reportLoginFailure(Activity activity) {
        RequestListener<Bundle> loginCallback = getCallback(0);
        if (loginCallback == null) {
            return;
        }

        String msg = ResourceUtils.getString(activity, "r1_gp_login_fail");
        loginCallback.onFailure(80003, msg);
    }

    private void reportLogoutConnectFailure(Activity activity, Intent data) {

        // Logout results are read from key 1, matching the loginOrLogout value that starts
        // sign-out.
        RequestListener<Bundle> loginCallback = getCallback(1);
        if (loginCallback == null) {
            return;
        }

        String msg = (null == data) ? "" : data.getStringExtra("msg");
        String defaultMsg = ResourceUtils.getString(activity, "r1_gp_service_connect_fail");
        // Same fallback as the login connect failure, but with the logout error code 80006.
        loginCallback.onFailure(80006, StringUtils.isEmpty(msg) ? defaultMsg : msg);
    }

    private void reportLogoutSuccess(Activity activity, Intent data) {

        RequestListener<Bundle> loginCallback = getCallback(1);
        if (loginCallback == null) {
            return;
        }

        // Unlike login success, logout success is reported even when the intent is null, with an
        // empty bundle.
        Bundle result = new Bundle();
        if (data != null) {
            String code = data.getStringExtra("code");
            String msg = data.getStringExtra("msg");

            result.putString("code", code);
            result.putString("msg", msg);

        }
        loginCallback.onSuccess(result);
    }

    private void reportLogoutFailure(Activity activity) {
        RequestListener<Bundle> loginCallback = getCallback(1);
        if (loginCallback == null) {
            return;
        }

        String msg = ResourceUtils.getString(activity, "r1_gp_logout_fail");
        // Code 80007 separates an unavailable service during logout from the login case, which
        // uses 80003.
        loginCallback.onFailure(80007, msg);
    }

    private RequestListener<Bundle> getCallback(int loginOrLogout) {
        // Only the soft map is read. The matching strong entry in retainedCallbacks keeps the
        // referent alive, so a null result here means the key was never stored or was cleared.
        final SoftReference<RequestListener<Bundle>> reference = callbacks.get(loginOrLogout);
        // Returns null if nothing was stored under this key.
        return reference == null ? null : reference.get();
    }

}
