/*
 * Writes and deletes values in Firebase Realtime Database under a per-app subtree, at the path
 * <package name>/Android/<key>, or <package name>/Android/<table>/<key> for table writes. A lazily
 * created singleton holds no state of its own, and initialize sets up the default FirebaseApp that
 * every FirebaseDatabase.getInstance() call here relies on. Every path segment except the fixed
 * Android node passes through sanitizeKey. Each method first logs the key and value, then does
 * nothing more when the key is empty or the value is null.
 */
package com.valtelin.sdk.data;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.util.JsonUtil;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabaseHelper {

    public static final String TAG = "DBHelper";

    public static final String PLATFORM_NODE = "Android";


    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FirebaseDatabaseHelper instance;

    private FirebaseDatabaseHelper() {
    }

    public static FirebaseDatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (FirebaseDatabaseHelper.class) {
                if (instance == null) {
                    instance = new FirebaseDatabaseHelper();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context) {
        FirebaseApp.initializeApp(context);
    }

    /**
     * 保存一个key、string 类型的键值对到firebase
     *
     * @param context 用于获取包名
     * @param key     键
     * @param value   字符串类型的值
     */
    public void saveString(Context context, String key, String value) {
        // Logging runs before the check, so calls rejected for an empty key or null value still
        // appear in the log.
        LogHelper.i(TAG, "saveData key=" + key + " string value=" + value);
        if (StringUtils.isNotEmpty(key) && value != null) {
            // setValue runs asynchronously; this method returns without waiting for the write to
            // finish.
            FirebaseDatabase.getInstance().getReference()
                    .child(sanitizeKey(context.getPackageName()))
                    .child(FirebaseDatabaseHelper.PLATFORM_NODE)
                    .child(sanitizeKey(key))
                    .setValue(value);
        }
    }

    /**
     * 保存一个key、map 类型的键值对到firebase
     *
     * @param context 用于获取包名
     * @param key     键
     * @param value   Map类型的值
     */
    public void saveMap(Context context, String key, Map<String, String> value) {
        // JsonUtil is used only for the log line; the map itself goes to setValue, which stores
        // each entry as a child node of the key.
        LogHelper.i(TAG, "saveData key=" + key + " map value=" + JsonUtil.mapToJsonString(value));
        if (StringUtils.isNotEmpty(key) && value != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child(sanitizeKey(context.getPackageName()))
                    .child(FirebaseDatabaseHelper.PLATFORM_NODE)
                    .child(sanitizeKey(key))
                    .setValue(value);
        }
    }

    /**
     * 保存一个key、Bundle 类型的键值对到firebase
     *
     * @param context 用于获取包名
     * @param key     键
     * @param value   Bundle对象类型的值
     */
    public void saveBundle(Context context, String key, Bundle value) {
        LogHelper.i(TAG, "saveData key=" + key + " bundle value=" + JsonUtil.bundleToJson(value));
        if (StringUtils.isNotEmpty(key) && value != null) {
            Map<String, Object> tempMap = new HashMap<>();
            for (String k : value.keySet()) {
                Object tmpValue = value.get(k);
                // Null values, and values whose string form is empty, become "" so that every
                // bundle key still appears in the written map; for example {a=null, b=5} is
                // written as {a="", b=5}.
                if (tmpValue != null && !String.valueOf(tmpValue).isEmpty()) {
                    tempMap.put(k, value.get(k));
                } else {
                    tempMap.put(k, "");
                }
            }
            FirebaseDatabase.getInstance().getReference()
                    .child(sanitizeKey(context.getPackageName()))
                    .child(FirebaseDatabaseHelper.PLATFORM_NODE)
                    .child(sanitizeKey(key))
                    .setValue(tempMap);
        }
    }

    /**
     * 保存Bundle到指定表下
     *
     * @param context 用于获取包名
     * @param tabel   表名
     * @param key     键
     * @param value   Bundle对象类型的值
     */
    public void saveBundleToTable(Context context, String tabel, String key, Bundle value) {

        LogHelper.i(TAG, "saveData key=" + key + " bundle value=" + JsonUtil.bundleToJson(value));

        if (StringUtils.isNotEmpty(key) && value != null) {
            Map<String, Object> tempMap = new HashMap<>();
            for (String k : value.keySet()) {
                Object tmpValue = value.get(k);
                if (tmpValue != null && !String.valueOf(tmpValue).isEmpty()) {
                    tempMap.put(k, value.get(k));
                } else {
                    tempMap.put(k, "");
                }
            }
            // The table segment sits between the Android node and the key, so removeData, which
            // builds its path without a table, cannot reach entries written here.
            FirebaseDatabase.getInstance().getReference()
                    .child(sanitizeKey(context.getPackageName()))
                    .child(FirebaseDatabaseHelper.PLATFORM_NODE)
                    .child(sanitizeKey(tabel))
                    .child(sanitizeKey(key))
                    .setValue(tempMap);
        }
    }

    /**
     * 删除一个key 所对应的键值对
     *
     * @param context 用于获取包名
     * @param key     键
     */
    public void removeData(Context context, String key) {
        LogHelper.i(TAG, "removeData key=" + key);
        // Deletes the same node that saveString, saveMap and saveBundle write for this key; an
        // empty or null key does nothing.
        if (StringUtils.isNotEmpty(key)) {
            FirebaseDatabase.getInstance().getReference()
                    .child(sanitizeKey(context.getPackageName()))
                    .child(FirebaseDatabaseHelper.PLATFORM_NODE)
                    .child(sanitizeKey(key))
                    .removeValue();
        }
    }

    /**
     * Firebase数据库中的key，不能包含特殊字符：. # $ [ ]
     * 需要去除
     */
    private String sanitizeKey(String key) {
        // Characters are deleted, not replaced, so distinct keys can land on one node: "v1.2" and
        // "v12" both become "v12". A null argument throws here.
        key = key.replace(".", "");
        key = key.replace("#", "");
        key = key.replace("$", "");
        key = key.replace("[", "");
        key = key.replace("]", "");
        return key;
    }

}
