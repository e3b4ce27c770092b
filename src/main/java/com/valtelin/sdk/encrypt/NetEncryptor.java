/*
 * Contract for request encryptors: encryptRequest returns a map of maps, and encryptHeaders
 * returns a parameter map to send. NetEncryptService implements encryptHeaders by encrypting the
 * params.
 */
package com.valtelin.sdk.encrypt;

import java.util.Map;

public interface NetEncryptor {
    public static final String KEY_HEADERS = "key_headers";
    public static final String KEY_PARAMS = "key_params";

    public Map<String, Map<String, String>> encryptRequest(String path, String basePath, String baseUrl, String method, String aesKey, Map<String, String> params, Map<String, String> headers);

    public Map<String, String> encryptHeaders(String path, String basePath, String baseUrl, String method, Map<String, String> params, Map<String, String> headers);

}
