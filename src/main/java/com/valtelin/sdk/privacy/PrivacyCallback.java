/*
 * Receives the final outcome of a privacy event: accepted or refused.
 */
package com.valtelin.sdk.privacy;

public interface PrivacyCallback {
    void onAccepted();
    void onRefused();
}
