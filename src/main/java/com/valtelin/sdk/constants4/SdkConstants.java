package com.valtelin.sdk.constants4;

/**
 * Some constants, to keep in one place for easier access
 */
public final class SdkConstants {
    /**
     * Content URI of the Google Services Framework settings
     */
    private final static String GSF_URI = "content://com.google.android.gsf.gservices";
    /**
     * The Android ID key in the Google Services Framework settings
     */
    private final static String ANDROID_ID_KEY = "android_id";
}
