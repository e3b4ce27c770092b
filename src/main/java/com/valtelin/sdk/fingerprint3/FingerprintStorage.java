/*
 * Provides one shared key-value store for fingerprint data, backed by a single preferences store
 * named by FP_STORAGE_NAME. It implements the generic typed KeyValueStore getters and setters by
 * passing that store name to PrefsHelper. Named accessors for the client fingerprint, server
 * fingerprint and its timestamp, the fingerprint version value and the environment risk snapshot
 * build on those same methods with fixed keys. Callers reach it through INSTANCE, and each read
 * and write takes a Context for PrefsHelper.
 */
package com.valtelin.sdk.fingerprint3;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.json.PrefsHelper;
import com.valtelin.sdk.prefs.KeyValueStore;

/**
 * The private constructor and the INSTANCE field make one object per class loader, so every caller
 * shares the same store and keys.
 */
public final class FingerprintStorage implements KeyValueStore {
    private FingerprintStorage() {
    }

    /**
     * Every key of this class lives under this one store name, so changing it makes values written
     * under the old name unreachable through these methods.
     */
    private static final String FP_STORAGE_NAME = "LAASGLOBAL_FP_SP_STORAGE";

    private static final String CLIENT_FP_KEY = "PENINKSDK_CLIENT_FP_KEY";

    private static final String SERVER_FP_KEY = "PENINKSDK_SERVER_FP_KEY";

    private static final String SERVER_FP_TIMESTAMP_KEY = "PENINKSDK_SERVER_FP_TIMESTAMP_KEY";

    private static final String FP_BY_PENINK_VERSION_KEY = "PENINKSDK_FP_BY_PENINK_VERSION";

    private static final String ENV_RISK_SNAPSHOT_KEY = "PENINKSDK_ENV_RISK_SNAPSHOT";

    public final String getClientFingerprint(Context context) {
        // Returns "" when nothing is stored, so a missing fingerprint and one saved as "" look the
        // same to callers.
        return getString(context, CLIENT_FP_KEY, "");
    }

    public final String getEnvRiskSnapshot(Context context) {
        return getString(context, ENV_RISK_SNAPSHOT_KEY, "");
    }

    public final String getFpByPeninkVersion(Context context) {
        return getString(context, FP_BY_PENINK_VERSION_KEY, "");
    }

    public final void setServerFingerprint(Context context, String fp) {
        setString(context, SERVER_FP_KEY, fp);
    }

    public final String getServerFingerprint(Context context) {
        return getString(context, SERVER_FP_KEY, "");
    }

    /**
     * The generic methods take any key, so callers using them share one store with the fixed keys
     * above and can overwrite those entries.
     */
    @Override
    public boolean getBool(Context context, String key, boolean dft) {
        return PrefsHelper.get(context, FP_STORAGE_NAME, key, dft);
    }

    @Override
    public int getInt(Context context, String key, int dft) {
        return PrefsHelper.get(context, FP_STORAGE_NAME, key, dft);
    }

    @Override
    public long getLong(Context context, String key, long dft) {
        return PrefsHelper.get(context, FP_STORAGE_NAME, key, dft);
    }

    @Override
    public String getString(Context context, String key, String dft) {
        return PrefsHelper.get(context, FP_STORAGE_NAME, key, dft);
    }

    @Override
    public void setBool(Context context, String key, boolean dft) {
        PrefsHelper.put(context, FP_STORAGE_NAME, key, dft);
    }

    @Override
    public void setBundle(Context context, Bundle config) {
        // Writes the whole bundle in one call; the entry keys come from the bundle itself rather
        // than from a key parameter.
        PrefsHelper.put(context, FP_STORAGE_NAME, config);
    }

    @Override
    public void setInt(Context context, String key, int dft) {
        PrefsHelper.put(context, FP_STORAGE_NAME, key, dft);
    }

    @Override
    public void setLong(Context context, String key, long dft) {
        PrefsHelper.put(context, FP_STORAGE_NAME, key, dft);
    }

    @Override
    public void setString(Context context, String key, String dft) {
        PrefsHelper.put(context, FP_STORAGE_NAME, key, dft);
    }

    public final void setClientFingerprint(Context context, String fp) {
        setString(context, CLIENT_FP_KEY, fp);
    }

    public final void setEnvRiskSnapshot(Context context, String snapshot) {
        setString(context, ENV_RISK_SNAPSHOT_KEY, snapshot);
    }

    public final void setFpByPeninkVersion(Context context, String fpVersion) {
        setString(context, FP_BY_PENINK_VERSION_KEY, fpVersion);
    }

    public final long getServerFingerprintTimestamp(Context context) {
        // 0L means no server fingerprint time has been recorded yet.
        return getLong(context, SERVER_FP_TIMESTAMP_KEY, 0L);
    }

    public final void setServerFingerprintTimestamp(Context context, long ts) {
        setLong(context, SERVER_FP_TIMESTAMP_KEY, ts);
    }

    /**
     * Created eagerly when the class is initialised.
     */
    public static final FingerprintStorage INSTANCE = new FingerprintStorage();
}
