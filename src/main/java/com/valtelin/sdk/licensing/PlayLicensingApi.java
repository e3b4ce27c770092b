package com.valtelin.sdk.licensing;

import android.content.Context;

/**
 * Stand-in for the Google Play licensing client (the Play Store's licence server, which no
 * registry serves). It never grants a licence: every check is answered NOT_LICENSED through
 * dontAllow, never allow.
 */
public class PlayLicensingApi {

    /** The licence server's "not licensed" answer. */
    public static final int NOT_LICENSED = 0x0231;

    private final Context context;
    private final byte[] salt;
    private final String publicKey;

    public PlayLicensingApi(Context context, byte[] salt, String publicKey) {
        this.context = context.getApplicationContext();
        this.salt = salt;
        this.publicKey = publicKey;
    }

    public void checkLicense(LicensingCallback callback) {
        if (callback != null) {
            callback.dontAllow(NOT_LICENSED);
        }
    }
}
