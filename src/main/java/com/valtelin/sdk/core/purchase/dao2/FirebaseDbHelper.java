/*
 * Writes and removes values in Firebase Realtime Database under a per-app path: the sanitized
 * package name, then the fixed "Android" node, then an optional sanitized table, then the
 * sanitized key. The lazily created singleton keeps no state of its own; every call goes through
 * FirebaseDatabase.getInstance(), and init hands the context to FirebaseApp.initializeApp. Each
 * save or remove logs its arguments first, then returns without writing when
 * StringUtils.isNotEmpty rejects the key or when the value is null.
 */
package com.valtelin.sdk.core.purchase.dao2;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.valtelin.sdk.util.JsonUtil;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDbHelper {

    public static final String PLATFORM_NODE = "Android";
    public static final String TAG = "DBHelper";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile FirebaseDbHelper instance = null;

    private FirebaseDbHelper(){}

    public static FirebaseDbHelper getInstance()
    {
        if(instance == null)
        {
            synchronized (FirebaseDbHelper.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if(instance == null)
                    instance = new FirebaseDbHelper();
            }
        }
        return instance;
    }

    public void init(Context appContext)
    {
        FirebaseApp.initializeApp(appContext);
    }

    public void saveString(Context context, String key, String value)
    {
        LogHelper.i(TAG, "saveData key=" + key + " string value=" + value);

        // Logging comes before this guard, so rejected calls still appear in the log.
        if (!StringUtils.isNotEmpty(key) || value == null) return;

        FirebaseDatabase.getInstance().getReference().child(sanitizeKey(context.getPackageName())).child(PLATFORM_NODE).child(sanitizeKey(key)).setValue(value);
    }

    public void saveMap(Context context, String key, Map<String, String> value)
    {
        LogHelper.i(TAG, "saveData key=" + key + " map value=" + JsonUtil.mapToJsonString(value));

        if (!StringUtils.isNotEmpty(key) || value == null) return;

        FirebaseDatabase.getInstance().getReference().child(sanitizeKey(context.getPackageName())).child(PLATFORM_NODE).child(sanitizeKey(key)).setValue(value);
    }

    public void saveBundle(Context context, String key, Bundle value)
    {
        LogHelper.i(TAG, "saveData key=" + key + " bundle value=" + JsonUtil.bundleToJson(value));
        if (!StringUtils.isNotEmpty(key) || value == null) return;
        // The bundle is copied into a plain map because setValue is given a Map rather than a
        // Bundle.
        Map<String, Object> cloned = new HashMap<>();
        for (String k : value.keySet()) {
            Object item = value.get(k);
            // Null items and items whose string form is empty are stored as ""; for example,
            // {a=null, b="x", c=3} becomes {a="", b="x", c=3}.
            if (item == null || String.valueOf(item).isEmpty()) {
                cloned.put(k, "");
            } else {
                cloned.put(k, item);
            }
        }
        FirebaseDatabase.getInstance().getReference().child(sanitizeKey(context.getPackageName())).child(PLATFORM_NODE).child(sanitizeKey(key)).setValue(cloned);
    }

    public void saveBundleToTable(Context context, String tabel, String key, Bundle value)
    {
        LogHelper.i(TAG, "saveData key=" + key + " bundle value=" + JsonUtil.bundleToJson(value));
        if (!StringUtils.isNotEmpty(key) || value == null) return;
        Map<String, Object> cloned = new HashMap<>();
        for (String k : value.keySet()) {
            Object item = value.get(k);
            if (item == null || String.valueOf(item).isEmpty()) {
                cloned.put(k, "");
            } else {
                cloned.put(k, item);
            }
        }
        // Example path: package "com.example.app", table "orders", key "o.1" gives
        // comexampleapp/Android/orders/o1.
        FirebaseDatabase.getInstance().getReference().child(sanitizeKey(context.getPackageName())).child(PLATFORM_NODE).child(sanitizeKey(tabel)).child(sanitizeKey(key)).setValue(cloned);
    }

    public void removeData(Context context, String key)
    {
        LogHelper.i(TAG, "removeData key=" + key);

        if (!StringUtils.isNotEmpty(key)) return;

        FirebaseDatabase.getInstance().getReference().child(sanitizeKey(context.getPackageName())).child(PLATFORM_NODE).child(sanitizeKey(key)).removeValue();
    }

    // Strips characters that are not allowed in Firebase database paths
    private String sanitizeKey(String originalKey) {
        // Characters are dropped rather than replaced, so "a.b" and "ab" map to the same node.
        return originalKey
                .replace(".", "")
                .replace("#", "")
                .replace("$", "")
                .replace("[", "")
                .replace("]", "");
    }
}
