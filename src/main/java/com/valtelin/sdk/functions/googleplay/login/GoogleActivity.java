/*
 * Runs a Google sign-in or sign-out inside a screen with no title bar and a hidden navigation bar,
 * using an AuthSession that it creates in onCreate and passes itself to as both connection
 * listeners. The client connects in onStart and disconnects in onStop, and the session is released
 * in onDestroy. The first onConnected starts sign-in or sign-out, chosen by the REQUEST_CODE
 * extra, and an AtomicBoolean keeps this to once per instance. Activity results and connection
 * failures or suspensions are all forwarded to the same session to handle.
 */
package com.valtelin.sdk.functions.googleplay.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.valtelin.sdk.auth3.AuthSession;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.DisPlayUtil;
import com.valtelin.sdk.common.utils.FixOrientationUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用于发起google登录或退出的Activity
 */
public class GoogleActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {
    public static final String TAG = GoogleActivity.class.getSimpleName();

    /**
     * Intent extra key whose int value selects the operation: REQUEST_GOOGLE_SIGNIN or
     * REQUEST_GOOGLE_SIGNOUT.
     */
    public static final String REQUEST_CODE = "REQUEST_CODE";
    public static final int REQUEST_GOOGLE_SIGNIN = 60000;
    public static final int REQUEST_GOOGLE_SIGNOUT = 60001;

    public static final String SCREEN_ORIENTATION = "SCREEN_ORIENTATION";

    public static final String SERVER_CLIENT_ID = "SERVER_CLIENT_ID";

    private AuthSession googleLoginApi = null;
    /**
     * Flips to true on the first onConnected, so a reconnect after onStop and onStart does not
     * start the operation a second time in this instance.
     */
    private AtomicBoolean resolveStatus = new AtomicBoolean(false);

    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LogHelper.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if(googleLoginApi != null){
            googleLoginApi.handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override public void onConnected(final Bundle connectionHint) {
        if(resolveStatus.compareAndSet(false, true)){
            if(googleLoginApi != null){
                // A missing extra defaults to sign-in, and any value other than the two request
                // codes does nothing.
                int requestCode = getIntent().getIntExtra(REQUEST_CODE, REQUEST_GOOGLE_SIGNIN);
                if(requestCode == REQUEST_GOOGLE_SIGNIN){
                    googleLoginApi.signIn(this);
                }else if(requestCode == REQUEST_GOOGLE_SIGNOUT){
                    googleLoginApi.signOut(this);
                }
            }
        }
    }

    @Override public void onConnectionFailed(final ConnectionResult result) {
        LogHelper.i(TAG, "onConnectionFailed");
        if(googleLoginApi != null){
            googleLoginApi.handleConnectionError(this, result.getErrorCode(), result);
        }
    }

    @Override public void onConnectionSuspended(final int cause) {
        // A suspension is reported through the same error path, with the cause as the code and no
        // ConnectionResult.
        if(googleLoginApi != null){
            googleLoginApi.handleConnectionError(this, cause, null);
        }
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        LogHelper.i(TAG, "onCreate");
        // Both run before super.onCreate, because a window feature has to be requested before any
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FixOrientationUtil.FixOrientionBug(this);

        super.onCreate(savedInstanceState);
        setScreenOrientation(getIntent().getIntExtra(SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

        DisPlayUtil.hideNavigationBar(this);
        String serverClientId = getIntent().getStringExtra(SERVER_CLIENT_ID);

        googleLoginApi = new AuthSession();
        // Passes this activity as the context and as both listeners, so connection callbacks come
        // back to the methods above.
        googleLoginApi.init(this, serverClientId, this, this);
    }

    @Override protected void onDestroy() {
        LogHelper.i(TAG, "onDestroy");
        super.onDestroy();
        if(googleLoginApi != null){
            googleLoginApi.release();
        }
    }

    @Override protected void onStart() {
        LogHelper.i(TAG, "onStart");
        super.onStart();
        if(googleLoginApi != null){
            // Connects on every start, and the outcome arrives in onConnected or
            // onConnectionFailed.
            googleLoginApi.connect();
        }
    }

    @Override protected void onStop() {
        LogHelper.i(TAG, "onStop");
        super.onStop();
        if(googleLoginApi != null){
            googleLoginApi.disconnect();
        }
    }

    @Override public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            // onCreate hides the bar only once, so it is hidden again each time the window regains
            // focus.
            DisPlayUtil.hideNavigationBar(getWindow());
        }
    }

    /**
     * Maps the extra to a requested orientation: -1 leaves it unchanged, 0, 2 and 3 map to
     * unspecified, sensor portrait and sensor, and any other value falls to sensor landscape.
     */
    protected void setScreenOrientation(final int orientation) {
        switch (orientation){
            case -1:
                break;
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }
}
