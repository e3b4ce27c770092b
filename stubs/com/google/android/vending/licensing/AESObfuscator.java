// Stand-in for Google Play Licensing (com.google.android.vending.licensing, the LVL library),
// which no Maven registry serves. Only what the app calls is here.
package com.google.android.vending.licensing;

/**
 * Obfuscator keyed by a salt, the application id and the device id.
 */
public class AESObfuscator implements Obfuscator {
    /**
     * These are kept and never used, while LVL derives its AES key from these three values.
     */
    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
