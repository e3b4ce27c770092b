/*
 * Turns a URL-safe string into standard Base64 by swapping '-' and '_' for '+' and '/', then
 * decodes it. Invalid input makes Base64.decode throw IllegalArgumentException.
 */
package com.valtelin.sdk.codec;

import android.util.Base64;

/**
 * Decodes the Base64 "data" parameter a deep link carries. Both the standard and the URL-safe
 * alphabet are accepted, with or without padding.
 */
public final class DataCodec {

    private DataCodec() {
    }

    public static byte[] decode(String data) {
        String standard = data.replace('-', '+').replace('_', '/');
        return Base64.decode(standard, Base64.DEFAULT);
    }
}
