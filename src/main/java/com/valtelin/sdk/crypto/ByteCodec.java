/*
 * Two independent static helpers around android.util.Base64. decode maps the URL-safe characters
 * back to the standard ones, so a single DEFAULT decode handles both alphabets.
 */
package com.valtelin.sdk.crypto;

import android.util.Base64;

/**
 * URL-safe Base64 without line breaks (the form Play Integrity takes a nonce in), and decoding of
 * the payloads of signed tokens.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static String encode(byte[] data) {
        // The output uses - and _ and keeps = padding, since NO_PADDING is not set.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Accepts both the standard and the URL-safe alphabet, with or without padding.
     */
    public static byte[] decode(String text) {
        String normalized = text.replace('-', '+').replace('_', '/');
        return Base64.decode(normalized, Base64.DEFAULT);
    }
}
