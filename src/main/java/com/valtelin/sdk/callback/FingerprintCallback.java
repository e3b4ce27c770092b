/*
 * Implementations receive either a typed fingerprint result or a plain failure message.
 */
package com.valtelin.sdk.callback;

/**
 * Result of a device fingerprint request: the fingerprint data, or the failure message.
 */
public interface FingerprintCallback<T> {
    void onSuccess(T result);

    void onFailure(String msg);
}
