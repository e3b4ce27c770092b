/*
 * Contract for restoring a response body to plain text, given its request context and key.
 */
package com.valtelin.sdk.encrypt;

import java.util.Map;

public interface NetDecryptor {
    public String decrypt(String path, String basePath, String method, String url, Map<String, String> requestHeaders,
                          Map<String, String> paramsMap, String aesKey, String body);
}
