/*
 * Derives the authority from the running package name, so package a.b gets a.b.fileprovider; this
 * has to equal the authority the FileProvider declares in the manifest.
 */
package com.valtelin.sdk.provider;

import android.content.Context;

/**
 * The authority of the app's FileProvider that shared files are handed out through: the package
 * name plus ".fileprovider", as the media helpers use it.
 */
public final class ProviderUtil {

    private ProviderUtil() {
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
