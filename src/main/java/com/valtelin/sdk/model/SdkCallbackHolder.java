package com.valtelin.sdk.model;

import com.valtelin.sdk.fingerprint.VersionedFingerprint;

/**
 * findSignal returns a signal of exactly the requested class type.
 */
public interface SdkCallbackHolder {

    /**
     * Looks up a signal of the given type.
     *
     * @param type - the class of the requested signal
     *
     * @see VersionedFingerprint
     */
    <TV extends VersionedFingerprint<?>> TV findSignal(Class<TV> type);

    /**
     * Returns the package name.
     */
    String getPackageName();
}
