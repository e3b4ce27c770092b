/*
 * Gives four names to one hash. digest, encode and hash call sign, which hands the string to the
 * security package's sign, so all four return the same value for the same input.
 */
package com.valtelin.sdk.crypto;

/**
 * Request signatures and hashed ids: each is the lower-case hex MD5 of its input, as
 * {@link com.valtelin.sdk.security.SignUtils#sign(String)} makes it.
 */
public final class SignUtils {

    private SignUtils() {
    }

    public static String sign(String source) {
        return com.valtelin.sdk.security.SignUtils.sign(source);
    }

    public static String digest(String source) {
        return sign(source);
    }

    public static String encode(String source) {
        return sign(source);
    }

    public static String hash(String source) {
        return sign(source);
    }
}
