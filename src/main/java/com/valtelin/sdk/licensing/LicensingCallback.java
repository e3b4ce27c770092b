package com.valtelin.sdk.licensing;

/**
 * Result of a Google Play licensing check: allowed, not allowed (with the server's reason, 291
 * meaning "retry"), or an error in the app's own setup.
 */
public interface LicensingCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
