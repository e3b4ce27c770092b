/*
 * Holds frontend data as a process-wide singleton that reads and writes one named preferences file
 * through PrefsHelper. Every getter, setter, remove and clear passes the same file name, so they
 * all share one set of entries. getAllData returns a snapshot in which every value is turned into
 * a string.
 */
package com.valtelin.sdk.pagedata

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.json.PrefsHelper
import com.valtelin.sdk.prefs.KeyValueStore

/**
 * 前端数据的持久化存储。
 */
class FrontendDataStore private constructor() : KeyValueStore {

    companion object {
        /**
         * Every call goes through this name, so changing it would stop existing saved entries from
         * being read.
         */
        private const val SP_FILE_NAME = "LAASGLOBAL_FRONTEND_DATA_SP"

        /**
         * Volatile, together with the locked second check, lets other threads see a fully built
         * instance.
         */
        @Volatile
        private var INSTANCE: FrontendDataStore? = null

        fun getInstance(): FrontendDataStore {
            // The first check skips the lock once an instance exists; the second check inside the
            // lock stops two racing threads from each creating one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: FrontendDataStore().also { INSTANCE = it }
            }
        }
    }

    fun getAllData(context: Context): Map<String, String> {
        // A null result from PrefsHelper gives an empty map instead of an error.
        val all = PrefsHelper.getAll(context, SP_FILE_NAME) ?: return emptyMap()
        val map = LinkedHashMap<String, String>(all.size)
        for ((key, value) in all) {
            // Null values become an empty string and others go through toString, so Int 5 becomes
            // "5" and true becomes "true".
            map[key] = (value ?: "").toString()
        }
        return map
    }

    override fun getBool(context: Context, key: String, defaultVal: Boolean): Boolean {
        return PrefsHelper.getBool(context, SP_FILE_NAME, key, defaultVal)
    }

    override fun getInt(context: Context, key: String, defaultVal: Int): Int {
        return PrefsHelper.getInt(context, SP_FILE_NAME, key, defaultVal)
    }

    override fun getLong(context: Context, key: String, defaultVal: Long): Long {
        return PrefsHelper.getLong(context, SP_FILE_NAME, key, defaultVal)
    }

    override fun getString(context: Context, key: String, defaultVal: String?): String? {
        return PrefsHelper.getString(context, SP_FILE_NAME, key, defaultVal)
    }

    override fun setBool(context: Context, key: String, value: Boolean) {
        PrefsHelper.putBool(context, SP_FILE_NAME, key, value)
    }

    override fun setBundle(context: Context, bundle: Bundle) {
        PrefsHelper.putBundle(context, SP_FILE_NAME, bundle)
    }

    override fun setInt(context: Context, key: String, value: Int) {
        PrefsHelper.putInt(context, SP_FILE_NAME, key, value)
    }

    override fun setLong(context: Context, key: String, value: Long) {
        PrefsHelper.putLong(context, SP_FILE_NAME, key, value)
    }

    override fun setString(context: Context, key: String, value: String?) {
        PrefsHelper.putString(context, SP_FILE_NAME, key, value)
    }

    /**
     * Does the same as setString; both names write through the same path.
     */
    fun saveString(context: Context, key: String, value: String?) {
        setString(context, key, value)
    }

    fun remove(context: Context, key: String) {
        PrefsHelper.removeKey(context, SP_FILE_NAME, key)
    }

    fun clear(context: Context) {
        // Only entries in this store's own file are cleared; other preference files stay as they
        // are.
        PrefsHelper.clearAll(context, SP_FILE_NAME)
    }
}
