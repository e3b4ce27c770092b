/*
 * Gives request encryptors a base with inert defaults: signing, body encryption, key generation
 * and request building all return null, and needEncrypt returns false. The shorter needEncrypt
 * overloads pass null for missing headers and params to the four-argument form, so a subclass that
 * overrides only that form changes all three.
 */
package com.valtelin.sdk.encrypt;

import com.valtelin.sdk.network.encrypt.EncryptedResult;

import java.util.Map;

public abstract class BaseNetEncryptor implements NetEncryptor {

    public String generateSign(String path, String method, String encryptAesKey) {
        return null;
    }

    public String encryptBody(String basePath, String baseUrl, String path, String method, String encryptAesKey, String body) {
        return null;
    }

    public boolean needEncrypt(String path, String method, Map<String, String> headers, Map<String, String> params) {
        return false;
    }

    /**
     * A subclass only needs to override the four-argument needEncrypt, because this overload and
     * the next one always route there.
     */
    public boolean needEncrypt(String path, String method) {
        return needEncrypt(path, method, null, null);
    }

    public boolean needEncrypt(String path, String method, Map<String, String> headers) {
        return needEncrypt(path, method, headers, null);
    }

    public String generateEncryptKey(String path, String method, Map<String, String> headers) {
        return null;
    }

    public Map<String, String> buildEncryptedParams(String path, String method, String encryptAesKey) {
        return null;
    }

    public EncryptedResult buildRequestInfo(String path, String basePath, String baseUrl, String method, String aesKey, Map<String, String> params, Map<String, String> headers) {
        return null;
    }
}
