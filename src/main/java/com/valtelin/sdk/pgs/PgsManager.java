/*
 * Tracks Google Play Games state for the current session. This covers the player id and server
 * auth token, whether the player is bound, whether the PGS login succeeded or failed, and a user
 * profile. startAuth stores and initialises a PgsAuthHandler. fetchPgsId then requests PGS API
 * authorization, keeps the returned id and token, and runs requestBindStatus. That step either
 * finishes at once when a first-login uid exists, or sends the id and token through login and
 * reads the IS_BIND_PGS flag from the result. Per-player bind flags are persisted under
 * PGS_STORAGE_NAME, keyed by player id.
 */
package com.valtelin.sdk.pgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.json.PrefsHelper;
import com.valtelin.sdk.prefs.PrefKeys;

import java.util.Map;

import org.json.JSONObject;

public class PgsManager {

    public static final String SERVER_AUTH_TOKEN_KEY = "SERVER_AUTH_TOKEN";
    public static final String PLAYER_ID_KEY = "PLAYER_ID";
    public static final String LOG_TAG = "PGSManager";
    public static final String PGS_STORAGE_NAME = "LAASGLOBAL_PGS_STORAGE";

    public interface PgsCompletionCallback {
        void onCompleted();
    }

    public JSONObject getUserProfile() {
        return userProfile;
    }

    /**
     * Filled by fetchPgsId from the authorization result and later passed into login. The login
     * and loginWithGooglePlay parameter named serverAuthToken hides this field inside those
     * methods.
     */
    protected String serverAuthToken;
    protected String playerIdInner;
    private PgsAuthHandler authHandler = null;
    /**
     * pgsLoggedIn becomes true only through a bound result in requestBindStatus or the setter.
     * pgsLoginFailed is set when that login reports failure or error. reset clears those two flags
     * but not hasPgsBind.
     */
    private boolean pgsLoggedIn = false, hasPgsBind = false, pgsLoginFailed = false;
    private JSONObject userProfile = null;

    /**
     * authHandler is null until startAuth, so startAuth must run first.
     */
    protected void authorize(Activity activity, PgsAuthHandler.AuthCallback<Bundle> callback) {
        authHandler.authorizeWithCallback(activity, callback);
    }

    protected void fetchPgsId(Activity activity, PgsCompletionCallback callback) {
        authHandler.requestAuthPgsApi(activity, new PgsAuthHandler.AuthCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                // A null result is logged and ignored, and no state changes.
                if (params == null) {
                    LogHelper.e(LOG_TAG, "fetchPGSId params is null");
                    return;
                }
                playerIdInner = params.getString(PLAYER_ID_KEY);
                serverAuthToken = params.getString(SERVER_AUTH_TOKEN_KEY);
                LogHelper.i(LOG_TAG, "fetchPGSIdAuth onSuccess " + "playerId=" + playerIdInner + ",hasServerAuthToken:" + StringUtils.isNotEmpty(serverAuthToken));
                // The bind query runs only when both values are non-empty; for example, playerId
                // "p1" with an empty token stops here.
                if (StringUtils.isNotEmpty(playerIdInner)
                        && StringUtils.isNotEmpty(serverAuthToken)) {
                    requestBindStatus(activity, callback);
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }
        });
    }

    private void requestBindStatus(Activity activity, PgsCompletionCallback callback) {
        String uid = UserInformation.getInstance().getFirstLoginUid();
        LogHelper.i(LOG_TAG, "\u7b2c\u4e00\u6b21\u767b\u5f55\u7684Uid:" + uid);
        // A non-empty first-login uid means a login has already happened, so the completion
        // callback fires and no bind query is made.
        if (!StringUtils.isEmpty(uid)) {
            if (callback != null) {
                callback.onCompleted();
            }
            return;
        }
        // Sends empty user id, auth code and id token with isAutoLogin false, so only the PGS id
        // and token stored by fetchPgsId identify the player.
        login(activity, "", "", "", false, playerIdInner, serverAuthToken, new ResultCallback2<Map<String, String>>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.e(LOG_TAG, "run on thread-requestBindStatus onFailure," +
                        "statusCode:" + statusCode + ",errorMsg:" + errorMsg);
                if (callback != null) {
                    callback.onCompleted();
                }
                setPgsLoginFailed(true);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(LOG_TAG, "run on thread-requestBindStatus onFailure," +
                        "statusCode:" + statusCode + ",errorMsg:" + errorMsg);
                if (callback != null) {
                    callback.onCompleted();
                }
                setPgsLoginFailed(true);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> result) {
                LogHelper.i(LOG_TAG, "run on thread-requestBindStatus onSuccess:");
                // The completion callback runs before the bind flags are updated, so a handler
                // that reads isPgsLoggedIn synchronously still sees the earlier value.
                if (callback != null) {
                    callback.onCompleted();
                }
                // "1".equals(...) treats a missing key as not bound, and any value other than "1"
                // leaves every flag unchanged.
                if ("1".equals(result.get("IS_BIND_PGS"))) {
                    bindPlayer(activity, playerIdInner, true);
                    setPgsLoggedIn(true);
                }
            }
        });
    }

    /**
     * Must be called before authorize or fetchPgsId, because it is the only place authHandler is
     * assigned.
     */
    public void startAuth(Activity activity, PgsAuthHandler authHandler) {
        this.authHandler = authHandler;

        authHandler.init(activity, PlatformInfo.Platform.GOOGLE_PLAY_GAME);
    }

    public boolean isPgsLoggedIn() {
        return pgsLoggedIn;
    }

    public void setPgsLoggedIn(boolean hasPGSLogin) {
        this.pgsLoggedIn = hasPGSLogin;
    }

    public void loginWithGooglePlay(Activity activity, String gpUserId, String authCode, String idToken, boolean isAutoLogin, String pgsId, String serverAuthToken, ResultCallback2<Map<String, String>> callback) {

    }

    public void login(Activity activity, String userId, String authCode, String idToken, boolean isAutoLogin, String pgsId, String serverAuthToken, ResultCallback2<Map<String, String>> callback) {

    }

    /**
     * Leaves the player id, server auth token and hasPgsBind as they were.
     */
    public void reset() {
        userProfile = null;
        pgsLoggedIn = false;
        pgsLoginFailed = false;
    }

    public static boolean hasPlayGamesFeature(Context context) {
        // Static check that needs only a Context, so it can run before startAuth.
        return context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    public String getPlayerId() {
        return playerIdInner;
    }

    public void setPlayerId(String playerId) {
        this.playerIdInner = playerId;
    }

    public boolean readBooleanFromPgsStorage(Context context, String key, boolean defValue) {
        return PrefsHelper.get(context, PGS_STORAGE_NAME, key, defValue);
    }

    public void saveBooleanToPgsStorage(Context context, String key, boolean value) {
        PrefsHelper.put(context, PGS_STORAGE_NAME, key, value);
    }

    public boolean hasWebOauthId(Context context) {
        String webid = ResourceUtils.getString(context, "game_services_web_oauth_id");
        return StringUtils.isNotEmpty(webid);
    }

    /**
     * Does not switch threads itself; fetchPgsId runs on whatever thread calls this.
     */
    public void fetchPgsIdOnThread(Activity activity, PgsCompletionCallback callback) {
        LogHelper.i(LOG_TAG, "run on thread-getPGSId");
        fetchPgsId(activity, callback);
    }

    /**
     * The player id itself is the storage key, so each player keeps a separate persisted flag,
     * while the in-memory field holds only the most recent one.
     */
    public void bindPlayer(Context context, String playerId, boolean hasPGSBind) {
        this.hasPgsBind = hasPGSBind;
        saveBooleanToPgsStorage(context, playerId, hasPGSBind);
    }

    /**
     * Reads the SDK data bundle under PrefKeys.PGS_PLAYER_ID, not playerIdInner or the PGS
     * storage.
     */
    public boolean isPlayerIdStored() {
        return StringUtils.isNotEmpty(SDKInformation.getInstance().getDataBundle().getStringData(PrefKeys.PGS_PLAYER_ID));
    }

    public boolean loginWithPlayerId(Context context, String playerId) {
        // An id never bound reads as false, and the result also overwrites the in-memory
        // hasPgsBind.
        hasPgsBind = readBooleanFromPgsStorage(context, playerId, false);
        return hasPgsBind;
    }

    public boolean isPgsLoginFailed() {
        return pgsLoginFailed;
    }

    /**
     * The parameter is a boxed Boolean, so passing null throws a NullPointerException on unboxing.
     */
    public void setPgsLoginFailed(Boolean pgsLoginFail) {
        this.pgsLoginFailed = pgsLoginFail;
    }

    public boolean isGooglePlayPlatform() {
        // Compares against GOOGLEPLAY as the publish platform, which is a different constant from
        // GOOGLE_PLAY_GAME used for auth.
        return SDKInformation.getInstance().getPublishPlatform() == PlatformInfo.Platform.GOOGLEPLAY;
    }

    public void setUserProfile(JSONObject userProfile) {
        this.userProfile = userProfile;
    }

}
