/*
 * Reads the JVM proxy system properties, trying https.proxyHost only when http.proxyHost is null
 * or empty. Any non-empty host means true; the port is not consulted.
 */
package com.valtelin.sdk.json;

import android.text.TextUtils;

/**
 * Fallback for SDKInformation's proxy flag while the fingerprint verdict is unknown: reports
 * whether an HTTP or HTTPS proxy is set for this process.
 */
public class EnvChecker {

    private EnvChecker() {
    }

    public static boolean check() {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            host = System.getProperty("https.proxyHost");
        }
        return !TextUtils.isEmpty(host);
    }
}
