/*
 * encrypt and decrypt are thin wrappers over doFinal, which gets a cipher from getCipher, sets key
 * and IV, runs one pass and turns any crypto or argument error into null. The CbcBase64 methods
 * sit on top: they encode text as UTF-8 and use AES/CBC/PKCS5Padding with the key string's bytes
 * as both key and IV. They turn a null result into IllegalStateException. No state is kept between
 * calls.
 */
package com.valtelin.sdk.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密
 */
public final class AesUtils {

    private static final String CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * AES block length in bytes, and so the IV length CBC needs.
     */
    private static final int BLOCK_SIZE = 16;

    private AesUtils() {
    }

    /**
     * @param data           明文
     * @param key            AES 密钥（16/24/32 字节）
     * @param transformation 如 AES/CBC/PKCS7Padding
     * @param iv             向量，取前 16 字节
     * @return 密文，失败时为 null
     */
    public static byte[] encrypt(byte[] data, byte[] key, String transformation, byte[] iv) {
        return doFinal(Cipher.ENCRYPT_MODE, data, key, transformation, iv);
    }

    /**
     * @return 明文，失败时为 null
     */
    public static byte[] decrypt(byte[] data, byte[] key, String transformation, byte[] iv) {
        return doFinal(Cipher.DECRYPT_MODE, data, key, transformation, iv);
    }

    /**
     * AES/CBC 加密后 Base64（NO_WRAP），密钥与向量都取自 key 的字节
     *
     * @return 密文
     * @throws IllegalStateException 加密失败（如密钥长度不对）
     */
    public static String encryptCbcBase64(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // The UTF-8 bytes must be 16, 24 or 32 long. A 16-character ASCII key gives AES-128, with
        // those same 16 bytes as the IV; other lengths make doFinal return null and this method
        // throw.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = encrypt(data.getBytes(StandardCharsets.UTF_8), keyBytes, CBC_TRANSFORMATION, keyBytes);
        if (out == null) {
            throw new IllegalStateException("AES encrypt failed");
        }
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * encryptCbcBase64 的逆过程
     *
     * @return 明文
     * @throws IllegalStateException 解密失败（如密钥不对）
     */
    public static String decryptCbcBase64(String cipherText, String key) {
        if (cipherText == null || key == null) {
            return null;
        }
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        // Base64.decode throws IllegalArgumentException on malformed input before doFinal runs, so
        // that error reaches the caller instead of becoming IllegalStateException.
        byte[] out = decrypt(Base64.decode(cipherText, Base64.NO_WRAP), keyBytes, CBC_TRANSFORMATION, keyBytes);
        if (out == null) {
            throw new IllegalStateException("AES decrypt failed");
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] doFinal(int mode, byte[] data, byte[] key, String transformation, byte[] iv) {
        if (data == null || key == null || transformation == null) {
            return null;
        }
        try {
            Cipher cipher = getCipher(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            // ECB modes take no IV, so it is skipped for them even when one is given.
            if (iv != null && !transformation.contains("/ECB/")) {
                // Arrays.copyOf makes the IV exactly 16 bytes: a longer array is cut and a shorter
                // one is padded with zeros.
                cipher.init(mode, keySpec, new IvParameterSpec(Arrays.copyOf(iv, BLOCK_SIZE)));
            } else {
                cipher.init(mode, keySpec);
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * PKCS7 padding is PKCS5 padding for AES's 16-byte blocks; providers that lack the PKCS7 name
     * get the PKCS5 one.
     */
    private static Cipher getCipher(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        try {
            return Cipher.getInstance(transformation);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            if (transformation.contains("PKCS7Padding")) {
                return Cipher.getInstance(transformation.replace("PKCS7Padding", "PKCS5Padding"));
            }
            // Any failure other than the PKCS7 case rethrows the original exception.
            throw e;
        }
    }
}
