/*
 * Two identifiers are kept under fixed keys of one private preferences file, each with its own
 * load and save pair going through PrefUtils.
 */
package com.valtelin.sdk.store;

import android.content.Context;

import com.valtelin.sdk.util.PrefUtils;

/**
 * Keeps the identifiers SDKInformation must recover after a restart (ad ID, serial number) in a
 * private preferences file. Loads answer "" when nothing was saved or there is no context.
 */
public class PersistentStore {

    private static final String PREFS_FILE = "sdk_information_store";
    private static final String KEY_AD_ID = "ad_id";
    private static final String KEY_SERIAL_NUMBER = "serial_number";

    public String loadAdId(Context context) {
        // The context goes to PrefUtils.getString3 even when null; "" is the default handed over
        // for a missing entry.
        return PrefUtils.getString3(context, PREFS_FILE, KEY_AD_ID, "");
    }

    public void saveAdId(Context context, String adId) {
        // A null context skips the write rather than passing it on.
        if (context != null) {
            PrefUtils.putString(context, PREFS_FILE, KEY_AD_ID, adId);
        }
    }

    public String loadSerialNumber(Context context) {
        return PrefUtils.getString3(context, PREFS_FILE, KEY_SERIAL_NUMBER, "");
    }

    public void saveSerialNumber(Context context, String serialNumber) {
        if (context != null) {
            PrefUtils.putString(context, PREFS_FILE, KEY_SERIAL_NUMBER, serialNumber);
        }
    }
}
