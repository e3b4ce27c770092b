/*
 * Persists SafetyNet attestation state through PrefUtils under one storage name: a flag saying
 * that an attestation request was made, and the JWS result string. Nothing in this class sets the
 * flag back to false once setRequestedSafetyNet has run.
 */
package com.valtelin.sdk.core.monitor.dao;

import android.content.Context;

import com.valtelin.sdk.util.PrefUtils;

/**
 * 设备安全信任度 DAO
 */
public class DeviceSafetyDao {

    private static final String DEVICE_SAFETY_STORAGE = "DEVICE_SAFETY_STORAGE";

    private static final String PREF_GET_SAFETYNET_ATTESTATION = "PREF_GET_SAFETYNET_ATTESTATION";

    private static final String PREF_JWS_RESULT = "PREF_JWS_RESULT";

    public DeviceSafetyDao() {
    }

    public String getSafetyNetAttestationResult(Context context) {
        return PrefUtils.getString(context, DEVICE_SAFETY_STORAGE, PREF_JWS_RESULT);
    }

    /**
     * Reads false until setRequestedSafetyNet has written true for this storage.
     */
    public boolean hasRequestSafetyNet(Context context) {
        return PrefUtils.getBoolean(context, DEVICE_SAFETY_STORAGE, PREF_GET_SAFETYNET_ATTESTATION, false);
    }

    public void setRequestedSafetyNet(Context context) {
        PrefUtils.putBoolean(context, DEVICE_SAFETY_STORAGE, PREF_GET_SAFETYNET_ATTESTATION, true);
    }

    public void setSafetyNetAttestationResult(Context context, String result) {
        PrefUtils.putString(context, DEVICE_SAFETY_STORAGE, PREF_JWS_RESULT, result);
    }
}
