/*
 * Supplies one UUID per process, read from private SharedPreferences or generated and saved on
 * first construction, so the same id comes back after the app restarts.
 */
package com.valtelin.sdk.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UniqueIdStore {
    
    protected static final String KEY_CUSTOM_USER_ID = "customUserId";
    public static final  String PREFS_NAME = "atlassdk_setting_file";

    /**
     * Static, so all instances share it; only the first constructor call loads or creates it.
     */
    protected  static UUID userId = null;

    public UniqueIdStore(Context context) {
        // Locking on the class makes concurrent first constructions settle on a single UUID.
        synchronized (UniqueIdStore.class){
            if (userId==null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String savedUserId = prefs.getString(KEY_CUSTOM_USER_ID, null);
                if (savedUserId != null) {
                    // A stored string that isn't a valid UUID makes fromString throw, and the
                    // constructor fails.
                    userId = UUID.fromString(savedUserId);
                } else {
                    userId = UUID.randomUUID();
                    // commit() writes synchronously, so the save has been attempted before the
                    // constructor returns.
                    prefs.edit().putString(KEY_CUSTOM_USER_ID, userId.toString()).commit();
                }
            }
        }
    }

    public UUID getUserId() {
        return userId;
    }
}
