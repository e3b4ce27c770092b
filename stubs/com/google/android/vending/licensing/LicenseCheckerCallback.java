// Stand-in for Google Play Licensing (com.google.android.vending.licensing, the LVL library),
// which no Maven registry serves. Only what the app calls is here.
package com.google.android.vending.licensing;

/**
 * Receives the outcome of a licence check.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
