// Replacement for the OpenUDID library (org.OpenUDID.OpenUDID_manager), which no registry serves:
// an open, per-install device id. sync() reads the id kept in the app's preferences, or makes one
// (from ANDROID_ID when usable, else random) and keeps it; until then the id is not initialised.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Locale;

public class OpenUDID_manager {
    private static final String TAG = "OpenUDID";
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    /** Emulators and some broken builds report this ANDROID_ID for every device. */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    private static volatile String sOpenUDID = null;
    private static volatile boolean sInitialized = false;

    /**
     * sync here finishes at once and reads or writes only this app's preferences, unlike OpenUDID,
     * which asks OpenUDID services of other installed apps for a shared id and completes
     * asynchronously.
     */
    public static synchronized void sync(Context context) {
        if (sInitialized) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_KEY, null);
        if (id == null) {
            id = generate(appContext);
            prefs.edit().putString(PREF_KEY, id).apply();
        }
        sOpenUDID = id;
        sInitialized = true;
        Log.d(TAG, "OpenUDID: " + id);
    }

    private static String generate(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.w(TAG, "ANDROID_ID unavailable: " + e);
        }
        if (androidId != null && androidId.length() >= 15 && !BAD_ANDROID_ID.equals(androidId)) {
            return androidId.toLowerCase(Locale.ROOT);
        }
        SecureRandom random = new SecureRandom();
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    public static String getOpenUDID() {
        if (!sInitialized) {
            Log.e(TAG, "Initialisation isn't done");
        }
        return sOpenUDID;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
