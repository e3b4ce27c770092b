/*
 * Requests a SafetyNet attestation and reports the `ctsProfileMatch` and `basicIntegrity` flags
 * from the returned token as a `custom_sdk_statistics` event. `requestSafetyNetAttestationResult`
 * starts the request only when the service is available and `DeviceSafetyDao` has no record of an
 * earlier request. Its success callback hands the token to `report`. Both callbacks then set the
 * requested flag.
 */
package com.valtelin.sdk.core.monitor;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.crypto.ByteCodec;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.monitor.dao.DeviceSafetyDao;
import com.valtelin.sdk.safetynet.SafetyNetAttestor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceEnviromentDetector {
    public static final String CTS_PROFILE_MATCH = "ctsProfileMatch";
    public static final String BASIC_INTEGRITY = "basicIntegrity";
    public static final String APK_CERTIFICATE_DIGEST_SHA256 = "apkCertificateDigestSha256";

    public static final String TAG = "DeviceEnviromentDetector";

    /**
     * Extracts the middle segment of the token, decodes it with `ByteCodec` and reads the two
     * flags from the resulting JSON. Any exception, from a missing dot, a failed decode or invalid
     * JSON, is caught and printed, and then no event is tracked.
     */
    private static void report(String result) {
        try {
            // The attestation result is header.payload.signature; only the payload is decoded
            int firstDotIndex = result.indexOf('.');
            // With fewer than two dots, `secondDotIndex` is -1 and `substring` throws, which ends
            // in the catch block.
            int secondDotIndex = result.indexOf('.', firstDotIndex + 1);
            String resultContent = result.substring(firstDotIndex + 1, secondDotIndex);
            byte[] resultBytes = ByteCodec.decode(resultContent);
            // The decoded bytes are turned into text with the platform default charset.
            String resultJsonStr = new String(resultBytes);
            JSONObject resultJson = new JSONObject(resultJsonStr);
            boolean ctsProfileMatch = resultJson.optBoolean(CTS_PROFILE_MATCH);
            boolean basicIntegrity = resultJson.optBoolean(BASIC_INTEGRITY);
            LogHelper.e(TAG, CTS_PROFILE_MATCH + "=" + ctsProfileMatch + "," + BASIC_INTEGRITY + "=" + basicIntegrity);
            Map<String, Object> extentParam = new HashMap<>();
            // Flags are sent as the strings "1" or "0". `optBoolean` yields false for a missing or
            // non-boolean key, so an absent flag is reported as "0".
            extentParam.put(CTS_PROFILE_MATCH, ctsProfileMatch ? "1" : "0");
            extentParam.put(BASIC_INTEGRITY, basicIntegrity ? "1" : "0");
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "safetynet_attestation", extentParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestSafetyNetAttestationResult(Activity parent, String apiKey) {
        if (!SafetyNetAttestor.isAvailable(parent)) {
            return;
        }
        final Context context = parent.getApplicationContext();
        final DeviceSafetyDao dao = new DeviceSafetyDao();
        // The flag is checked before attesting, so a device that already recorded a request makes
        // no new one.
        if (dao.hasRequestSafetyNet(context)) {
            return;
        }
        SafetyNetAttestor.attest(parent, apiKey, new SafetyNetAttestor.AttestationCallback() {
            @Override
            public void onSuccess(String data) {
                LogHelper.w(TAG, "sendSafetyNetRequest onSuccess result=" + data);
                report(data);
                // The flag is set after `report` whether or not the token could be parsed.
                dao.setRequestedSafetyNet(context);
            }

            @Override
            public void onFailure(int errorCode, String erroMsg) {
                LogHelper.w(TAG, "sendSafetyNetRequest onFailure code="
                        + errorCode
                        + ", msg=" + erroMsg);
                // A failed attestation also sets the flag, so later calls do not try again.
                dao.setRequestedSafetyNet(context);
            }
        });
    }
}
