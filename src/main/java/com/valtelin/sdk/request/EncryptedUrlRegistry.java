/*
 * Static front over the shared EncryptionRules include-path list, so callers add or drop an api
 * path without handling the rules object themselves.
 */
package com.valtelin.sdk.request;

import com.valtelin.sdk.network.encrypt.EncryptionRules;

/**
 * Api paths (such as "login/sdk_login") whose POST parameters are sent encrypted; kept in
 * {@link EncryptionRules}, which the request encryptors consult.
 */
public final class EncryptedUrlRegistry {

    private EncryptedUrlRegistry() {
    }

    public static void addEncryptedUrl(String path) {
        EncryptionRules.INSTANCE.addIncludePath(path);
    }

    public static void removeEncryptedUrl(String path) {
        EncryptionRules.INSTANCE.removeIncludePath(path);
    }
}
