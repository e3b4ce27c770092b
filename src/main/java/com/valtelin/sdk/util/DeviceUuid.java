/*
 * Keeps one UUID for the app: the first construction in a process reads it from preferences
 * through PrefUtils, or generates a random one and stores it there, then caches it in a static
 * field that every instance's getUuid returns.
 */
package com.valtelin.sdk.util;

import android.content.Context;

import java.util.UUID;

/**
 * 用户ID参数配置类
 */
public class DeviceUuid {
    public static final String PREFS_NAME = "DeviceUUID_Setting";

    /**
     * 自定义ID标识PREF_KEY
     */
    protected static final String USER_ID_KEY = "customUserId";

    /**
     * 获取deviceId唯一标识
     */
    protected static UUID uuid;

    public DeviceUuid(final Context context) {
        // Locking on the class stops two first constructions from each generating and storing a
        // different UUID.
        synchronized (DeviceUuid.class) {
            if (uuid == null) {
                String id = PrefUtils.getString(context.getApplicationContext(),
                        PREFS_NAME, USER_ID_KEY, null);
                if (id != null) {
                    uuid = UUID.fromString(id);
                } else {
                    uuid = UUID.randomUUID();
                    PrefUtils.putString(context.getApplicationContext(), PREFS_NAME,
                            USER_ID_KEY, uuid.toString());
                }
            }
        }
    }

    public UUID getUuid() {
        return uuid;
    }
}
