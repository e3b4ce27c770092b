/*
 * Encrypts data of any length with an RSA public key. The data is cut into blocks that each fit
 * one PKCS#1 v1.5 operation, and the ciphertexts are joined; any failure yields null.
 */
package com.valtelin.sdk.crypto;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密
 */
public final class RsaUtils {

    /** PKCS#1 v1.5 填充占用的字节数 */
    private static final int PKCS1_PADDING_SIZE = 11;

    private RsaUtils() {
    }

    /**
     * 用 X.509 编码的公钥加密，数据超过一块时分块加密后拼接
     *
     * @param data           明文
     * @param publicKey      X.509 编码的公钥
     * @param keySize        密钥位数，如 2048
     * @param transformation 如 RSA/ECB/PKCS1Padding
     * @return 密文，失败时为 null
     */
    public static byte[] encrypt(byte[] data, byte[] publicKey, int keySize, String transformation) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // For keySize 2048 a block is 256 - 11 = 245 bytes. So 600 bytes of data become blocks
            // of 245, 245 and 110, each encrypted to 256 bytes, 768 in all.
            int blockSize = keySize / 8 - PKCS1_PADDING_SIZE;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Empty data skips the loop and returns an empty array, not null.
            for (int offset = 0; offset < data.length; offset += blockSize) {
                int len = Math.min(blockSize, data.length - offset);
                out.write(cipher.doFinal(data, offset, len));
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
