/*
 * Reverses a two-layer encoding: Base64 text whose payload is hex digits becomes the UTF-8 string
 * those digits spell. Each layer that fails raises its own exception.
 */
package com.valtelin.sdk.crypto;

import android.util.Base64;

import com.valtelin.sdk.common.encrypt.Base64DecoderException;

import java.nio.charset.StandardCharsets;

/**
 * Decoding of values the server sends as hex text wrapped in Base64 (the update check's fields).
 */
public final class HexUtils {

    private HexUtils() {
    }

    /**
     * Base64-decodes text to hex digits, then turns each pair of digits into one byte and reads
     * the bytes as UTF-8. Bad Base64 throws Base64DecoderException; bad hex throws
     * NumberFormatException.
     */
    public static String decodeBase64Hex(String text) throws Base64DecoderException {
        byte[] hexBytes;
        try {
            hexBytes = Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException("bad base64: " + text, e);
        }
        // Trimming drops whitespace such as a trailing newline, which would otherwise make the
        // length odd or fail the digit check.
        String hex = new String(hexBytes, StandardCharsets.UTF_8).trim();
        if (hex.length() % 2 != 0) {
            throw new NumberFormatException("odd hex length: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts upper and lower case and gives -1 for any other character.
            // For the pair '4','8' it gives 4 and 8, so the byte built below is 4<<4|8 = 72.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new NumberFormatException("bad hex: " + hex);
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return new String(out, StandardCharsets.UTF_8);
    }
}
