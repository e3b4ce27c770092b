/*
 * Requests a SafetyNet attestation and returns either the signed JWS result string or an error
 * code and message through a small callback interface. attest2 validates its inputs, builds a
 * nonce from 24 random bytes plus a timestamped prefix, and submits it with the API key. It then
 * maps the task's success or failure onto the callback. Both listeners are registered against the
 * activity, which ties them to that activity's lifecycle. isPlayServicesAvailable is a separate
 * check that does not depend on attest2.
 */
package com.valtelin.sdk.safetynet;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

public class SafetyNetHelper {
    public final static String TAG = "SafetyNetWrapper";
    public final static String NONCE_PREFIX = "ExampleKit Nonce";
    /**
     * Failure code reported to the callback when the exception carries no Play services status
     * code of its own.
     */
    public final static int ERROR_CODE = -1;

    /**
     * Throws for an empty key or a missing callback before anything is sent; otherwise it returns
     * at once and the outcome arrives later through the callback.
     */
    public static void attest2(final Activity activity, String apiKey, final SafetyNetCallback callback) {
        if (StringUtils.isEmpty(apiKey) || callback == null) {
            throw new IllegalArgumentException("apiKey or callback is null!");
        }

        // The millisecond timestamp makes the readable part differ between calls, and createNonce
        // puts random salt in front of it.
        byte[] nonce = createNonce(NONCE_PREFIX + System.currentTimeMillis());
        SafetyNet.getClient(activity.getApplicationContext()).attest(nonce, apiKey)
                .addOnSuccessListener(activity, new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
                        String result = attestationResponse.getJwsResult();
                        callback.onSuccess(result);

                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // An ApiException's status code is logged under its readable name and
                        // passed on unchanged; any other exception is reported as ERROR_CODE with
                        // its message, which may be null.
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;

                            int errorCode = apiException.getStatusCode();
                            String errorMessage = apiException.getStatusMessage();

                            LogHelper.d(TAG, "Error: " + CommonStatusCodes.getStatusCodeString(errorCode) + ": " + errorMessage);
                            callback.onFailure(errorCode, errorMessage);
                        } else {
                            Log.d(TAG, "ERROR! " + e.getMessage());
                            callback.onFailure(ERROR_CODE, e.getMessage());
                        }
                    }
                });
    }

    // 24 random bytes followed by the bytes of the request string
    private static byte[] createNonce(String requestString) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The request string is encoded with the platform default charset. For the 16-character
        // prefix plus a 13-digit timestamp, the nonce is 24 + 16 + 13 = 53 bytes.
        byte[] salt = new byte[24];
        new SecureRandom().nextBytes(salt);
        try {
            outputStream.write(salt);
            outputStream.write(requestString.getBytes());
        } catch (IOException e) {
            return null;
        }
        return outputStream.toByteArray();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS, so states such as an outdated or disabled
     * Play services install count as unavailable.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int playServiceResultCode = googleApiAvailability.isGooglePlayServicesAvailable(context.getApplicationContext());
        return playServiceResultCode == ConnectionResult.SUCCESS;
    }

    /**
     * onSuccess receives the JWS string; onFailure receives either a Play services status code or
     * ERROR_CODE.
     */
    public interface SafetyNetCallback {
        void onSuccess(String attestationResponse);

        void onFailure(int code, String message);
    }
}
