/*
 * Drives Google sign-in and sign-out through GoogleApiClient for a host FragmentActivity, and
 * reports each outcome by setting the activity's result and finishing it. The expected order is:
 * init builds the client (or finishes with RESULT_UNAVAILABLE when Play services are missing),
 * connect starts the connection, and startSignIn launches the sign-in screen once connected. The
 * host forwards onActivityResult and connection failures here. Failure results carry string extras
 * code and msg, and success carries authCode, idToken and userId. release disconnects and drops
 * the client.
 */
package com.valtelin.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleLoginApi {

    /**
     * These custom codes are passed to setResult in place of the standard activity result codes.
     */
    public static final int RESULT_SUCCESS = 30003;
    public static final int RESULT_FAILURE = 30002;
    public static final int RESULT_UNAVAILABLE = 30004;

    public static final int REQUEST_SIGN_IN = 9003;
    public static final int REQUEST_RESOLVE_ERROR = 55332;

    public static final String TAG = "GoogleLoginApi";

    private @Nullable GoogleApiClient apiClient;
    private AtomicBoolean atomicFlag;
    /**
     * Blocks a second sign-in intent until the result is handled; only handleSignInResult clears
     * it.
     */
    private boolean signInInProgress = false;

    public void logout(final @NonNull FragmentActivity activity) {
        LogHelper.d(TAG, "logout");
        // When the client is missing or not connected, logout does nothing and the activity is
        // left open.
        if (this.apiClient != null && this.apiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(this.apiClient).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						handleLogoutResult(activity, status);
        		}
        	});
        }
    }

    public void release(){
        this.disconnect();
        this.apiClient = null;
    }

    public boolean isPlayServicesAvailable(@NonNull Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        Context applicationContext = context.getApplicationContext();
        // 0 is ConnectionResult.SUCCESS.
        return googleApiAvailability.isGooglePlayServicesAvailable(applicationContext) == 0;
    }

    public void init(
        @NonNull FragmentActivity fragmentActivity, @NonNull String serverClientId,
        @NonNull GoogleApiClient.ConnectionCallbacks onSuccessedlListener,
        @NonNull GoogleApiClient.OnConnectionFailedListener onFailedlListener
    ) {
        // 如果系统没有isPlayServicesAvailable
        if (!this.isPlayServicesAvailable(fragmentActivity.getApplicationContext())) {
            LogHelper.e(TAG, "google play services is not available");
            fragmentActivity.setResult(RESULT_UNAVAILABLE);
            fragmentActivity.finish();
            return;
        }

        LogHelper.d(TAG, "initGoogleApi serverClientId = " + serverClientId);
        // The same serverClientId is used to request both the server auth code and the ID token.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
            requestServerAuthCode(serverClientId).
            requestIdToken(serverClientId).
            requestScopes(new Scope("profile")).
            requestEmail().build();

        // The client is tied to the activity and stays unconnected until connect() is called.
        this.apiClient = (new GoogleApiClient.Builder(fragmentActivity)).
            addConnectionCallbacks(onSuccessedlListener).
            addOnConnectionFailedListener(onFailedlListener).
            addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
    }

    public void disconnect() {
        // disconnect is called only while the client is connected or connecting.
        if (this.apiClient != null && (this.apiClient.isConnected() || this.apiClient.isConnecting())) {
            this.apiClient.disconnect();
        }
    }

    public void onActivityResult(
        @NonNull FragmentActivity fragmentActivity, int requestCode, int resultCode, @Nullable Intent intent
    ) {
        // Other request codes are ignored, and the activity is not finished for them.
        if (requestCode == REQUEST_SIGN_IN) {
            this.handleSignInResult(fragmentActivity, requestCode, resultCode, intent);
        }
    }

    public void startSignIn(@NonNull FragmentActivity fragmentActivity) {
        // Does nothing if a sign-in is already pending or the client is not connected yet.
        if (!this.signInInProgress && this.apiClient != null && this.apiClient.isConnected()) {
            this.signInInProgress = true;
            Intent intent = Auth.GoogleSignInApi.getSignInIntent(this.apiClient);
            fragmentActivity.startActivityForResult(intent, REQUEST_SIGN_IN);
        }
    }

    private void handleLogoutResult(final @NonNull FragmentActivity activity, Status status) {
        LogHelper.i(TAG, "logout status:" + StringUtils.safeString(status));
        if (status != null) {
            if (status.isSuccess()) {
                int statusCode = status.getStatusCode();
                // Falls back to the CommonStatusCodes description when the status has no message.
                String statusCodeString = TextUtils.isEmpty(status.getStatusMessage()) ? CommonStatusCodes.getStatusCodeString(status.getStatusCode()) : status.getStatusMessage();
                Intent intent = new Intent();
                intent.putExtra("code", String.valueOf(statusCode));
                intent.putExtra("msg", statusCodeString);
                activity.setResult(RESULT_SUCCESS, intent);
            } else {
                Intent intent = new Intent();
                int statusCode = status.getStatusCode();
                intent.putExtra("code", String.valueOf(statusCode));
                String statusCodeErrorMessage;
                if (TextUtils.isEmpty(status.getStatusMessage())) {
                    statusCodeErrorMessage = CommonStatusCodes.getStatusCodeString(statusCode);
                } else {
                    statusCodeErrorMessage = status.getStatusMessage();
                }
                LogHelper.w(TAG, "logout failed msg:" + statusCodeErrorMessage);
                intent.putExtra("msg", statusCodeErrorMessage);
                activity.setResult(RESULT_FAILURE, intent);
            }
        } else {
            // A null status gives RESULT_UNAVAILABLE with no extras.
            activity.setResult(RESULT_UNAVAILABLE);
        }
        activity.finish();
    }

    public void connect() {
        if (this.apiClient != null && !this.apiClient.isConnected() && !this.apiClient.isConnecting()) {
            this.apiClient.connect();
        }
    }

    private void handleSignInResult(
        @NonNull FragmentActivity activity, int requestCode, int resultCode, @Nullable Intent intent
    ) {
        // Cleared before any check, so every outcome allows a new attempt.
        this.signInInProgress = false;
        if (intent != null) {
            // resultCode is not consulted; the outcome comes only from the intent.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result != null) {
                LogHelper.i(TAG, "handleActivityResultByLogin GoogleSignInResult isSuccess = " +
                    result.isSuccess() + " status = " + result.getStatus().toString() +
                    " signInAccount = " + result.getSignInAccount()
                );
                if (result.isSuccess()) {
                    this.handleSignInSuccess(activity, result);
                } else {
                    this.handleSignInFailure(activity, result.getStatus());
                }
            } else {
                LogHelper.w(TAG, "handleActivityResultByLogin GoogleSignInResult is null!");
                activity.setResult(RESULT_UNAVAILABLE);
                activity.finish();
            }
        } else {
            LogHelper.w(TAG, "handleActivityResultByLogin intent data is null!");
            activity.setResult(RESULT_UNAVAILABLE);
            activity.finish();
        }
    }

    private void handleSignInSuccess(@NonNull Activity activity, @NonNull GoogleSignInResult signInResult) {
        GoogleSignInAccount signInAccount = signInResult.getSignInAccount();
        String code = signInAccount.getServerAuthCode();
        String idToken = signInAccount.getIdToken();
        LogHelper.d(TAG, "Auth success");
        Intent intent = new Intent();
        intent.putExtra("authCode", code);
        intent.putExtra("idToken", idToken);
        intent.putExtra("userId", signInResult.getSignInAccount().getId());
        activity.setResult(RESULT_SUCCESS, intent);
        activity.finish();
    }

    private void handleSignInFailure(@NonNull Activity activity, @Nullable Status status) {
        Intent intent = new Intent();
        // 80002 stands in for the code when there is no status.
        int code = status == null ? 80002 : status.getStatusCode();
        intent.putExtra("code", String.valueOf(code));
        String statusCodeErrorMessage;
        if (TextUtils.isEmpty(status == null ? "" : status.getStatusMessage())) {
            statusCodeErrorMessage = CommonStatusCodes.getStatusCodeString(code);
        } else {
            statusCodeErrorMessage = status.getStatusMessage();
        }

        LogHelper.i(TAG, "handleAuthFail msg = " + statusCodeErrorMessage);
        LogHelper.i(
            TAG,
            "handleAuthFail status getResolution:" + status.getResolution() +
                " getStatusCode=" + status.getStatusCode() +
                " getStatus=" + status.getStatus() +
                " msg = " + status.getStatusMessage()
        );
        String msg = "unknown status code";
        // Generic descriptions for unrecognised codes, whose text contains "unknown status code",
        // are replaced with the localised string r1_gp_login_fail.
        if (statusCodeErrorMessage.contains(msg)) {
            statusCodeErrorMessage = ResourceUtils.getString(
                activity, "r1_gp_login_fail"
            );
        }
        intent.putExtra("msg", statusCodeErrorMessage);
        activity.setResult(RESULT_FAILURE, intent);
        activity.finish();
    }

    public void onConnectionFailed(
        @NonNull FragmentActivity activity, int requestCode, @Nullable ConnectionResult result
    ) {
        LogHelper.d(TAG, "onConnectionFailed code:" + requestCode + " result:" + StringUtils.safeString(result));
        if (result == null) {
            // Without a ConnectionResult, requestCode 2 maps to 10001 and anything else to 80006;
            // no msg extra is set.
            int errorCode = requestCode == 2 ? 10001 : 80006;
            Intent intent = new Intent();
            intent.putExtra("code", String.valueOf(errorCode));
            activity.setResult(RESULT_FAILURE, intent);
            activity.finish();
        } else {
            this.handleConnectionFailure(activity, result);
        }
    }

    private void handleConnectionFailure(@NonNull Activity activity, @NonNull ConnectionResult connectionResult) {
        Intent intent = new Intent();
        // getErrorMessage may return null, in which case the msg extra is null.
        intent.putExtra("msg", connectionResult.getErrorMessage());
        intent.putExtra("code", String.valueOf(connectionResult.getErrorCode()));
        activity.setResult(RESULT_FAILURE, intent);
        activity.finish();
    }
}
