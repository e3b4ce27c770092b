/*
 * Helpers for encrypting network traffic and reading OkHttp requests. The byte helpers wrap
 * Android Base64 without line breaks and pass AES and RSA work to AesUtils and RsaUtils with fixed
 * transformation strings. Other helpers build random hex strings and flatten request headers and
 * form bodies into plain maps. All methods are static and keep no state.
 */
package com.valtelin.sdk.core.net.encrypt.utils;

import android.util.Base64;

import com.valtelin.sdk.crypto.AesUtils;
import com.valtelin.sdk.crypto.RsaUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.RequestBody;

public class NetEncryptUtils {

    private static final String HEX_CHARACTERS = "0123456789abcdef";
    private static final String TRANSFORMATION     = "AES/CBC/PKCS7Padding";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * NO_WRAP keeps the output on one line. base64Decode uses the same flag, so the two
     * round-trip.
     */
    public static byte[] base64Encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static byte[] encryptAES(byte[] data, String aesKeyStr) {
        byte[] aesKey = aesKeyStr.getBytes();
        return AesUtils.encrypt(data, aesKey, TRANSFORMATION, aesKeyStr.getBytes());
    }

    public static byte[] decryptAES(byte[] data, String aesKeyStr) {
        byte[] aesKey = aesKeyStr.getBytes();
        return AesUtils.decrypt(data, aesKey, TRANSFORMATION, aesKeyStr.getBytes());
    }

    /**
     * The IV is passed separately here. Both strings become bytes with the platform default
     * charset, so non-ASCII characters change their byte length.
     */
    public static byte[] encryptAES(byte[] data, String aesKeyStr, String iv) {
        byte[] aesKey = aesKeyStr.getBytes();
        return AesUtils.encrypt(data, aesKey, TRANSFORMATION, iv.getBytes());
    }

    public static byte[] decryptAES(byte[] data, String aesKeyStr, String iv) {
        byte[] aesKey = aesKeyStr.getBytes();
        return AesUtils.decrypt(data, aesKey, TRANSFORMATION, iv.getBytes());
    }


    /**
     * The public key arrives as Base64 text and is decoded with DEFAULT, which accepts line
     * breaks. It is then passed to RsaUtils with 2048 and RSA_TRANSFORMATION.
     */
    public static byte[] encryptRSA(byte[] data, String publicKeyStr) {
        byte[] publicKey = Base64.decode(publicKeyStr, Base64.DEFAULT);
        return RsaUtils.encrypt(data, publicKey, 2048, RSA_TRANSFORMATION);
    }

    /**
     * Appends three random hex digits to the given time string, so "abc" becomes something like
     * "abc4f0".
     */
    public static String generateAesKey(String time) {
        String timeStr = "";
        try {
            timeStr = time + generateRandomHexString(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    /**
     * Each character is drawn independently and uniformly from the 16 digits of HEX_CHARACTERS
     * using SecureRandom. Length 3 yields one of 4096 strings, such as "0e9"; a length of 0 or
     * less returns an empty string.
     */
    public static String generateRandomHexString(int length) {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < length; i++) {
            sb.append(HEX_CHARACTERS.charAt(random.nextInt(HEX_CHARACTERS.length())));
        }

        return sb.toString();
    }

    /**
     * Headers到Map的转换
     *
     * @param requestHeader Headers
     * @return HashMap<String, String>
     */
    public static Map<String, String> headersToMap(Headers requestHeader) {
        // Null or empty headers give a new empty map rather than null, so callers can iterate
        // without checks.
        if (requestHeader == null || requestHeader.size() == 0) {
            return new HashMap<>(0);
        }
        Map<String, String> map = new HashMap<>();
        // Repeated header names collapse to one key and the later value wins: two Cookie headers
        // leave only the second.
        for (int i = 0, size = requestHeader.size(); i < size; i++) {
            map.put(requestHeader.name(i), requestHeader.value(i));
        }
        return map;
    }

    /**
     * RequestBody到Map的转换
     *
     * @param requestBody RequestBody
     * @return HashMap<String, String>
     */
    public static Map<String, String> requestBodyToMap(RequestBody requestBody) {
        // Only form-encoded bodies are read. JSON, multipart or any other body, and null, give an
        // empty map.
        if (requestBody == null || !(requestBody instanceof FormBody)) {
            return new HashMap<>(0);
        }
        Map<String, String> map = new HashMap<>();
        try {
            FormBody formBody = (FormBody) requestBody;
            // As with headers, a repeated field name keeps only its last value.
            for (int i = 0, size = formBody.size(); i < size; i++) {
                map.put(formBody.name(i), formBody.value(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

}
