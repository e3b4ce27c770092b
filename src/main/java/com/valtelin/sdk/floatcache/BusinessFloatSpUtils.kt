/*
 * Keeps per-role float-widget state in one preferences file through PrefsHelper: a snapshot made
 * of two JSON strings, and a screen position tagged with its orientation. Each record is written
 * as a JSONObject string under a key built from a prefix plus roleId, and each reader parses it
 * back. A reader returns null when the string is empty, a field is missing, or parsing fails.
 * Clearing writes an empty string instead of removing the key, and the readers treat that as
 * absent.
 */
package com.valtelin.sdk.floatcache

import android.content.Context
import android.os.Bundle

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.json.PrefsHelper
import com.valtelin.sdk.prefs.KeyValueStore

import org.json.JSONObject

object BusinessFloatSpUtils : KeyValueStore {

    /**
     * Every accessor below passes this fixed file name, so all keys of this object share one
     * storage file.
     */
    private const val spFileName = "LAASGLOBAL_BUSINESS_FLOAT_SP_STORAGE"

    private fun getAppContext(): Context = LAASGlobalApplicationProxy.getContext()

    override fun setBool(context: Context, key: String, value: Boolean) = PrefsHelper.setBool(context, spFileName, key, value)
    override fun setInt(context: Context, key: String, value: Int) = PrefsHelper.setInt(context, spFileName, key, value)
    override fun setLong(context: Context, key: String, value: Long) = PrefsHelper.setLong(context, spFileName, key, value)
    override fun setString(context: Context, key: String, value: String) = PrefsHelper.setString(context, spFileName, key, value)
    override fun setBundle(context: Context, bundle: Bundle) = PrefsHelper.setBundle(context, spFileName, bundle)

    override fun getBool(context: Context, key: String, defaultValue: Boolean): Boolean = PrefsHelper.getBool(context, spFileName, key, defaultValue)
    override fun getInt(context: Context, key: String, defaultValue: Int): Int = PrefsHelper.getInt(context, spFileName, key, defaultValue)
    override fun getLong(context: Context, key: String, defaultValue: Long): Long = PrefsHelper.getLong(context, spFileName, key, defaultValue)
    override fun getString(context: Context, key: String, defaultValue: String): String = PrefsHelper.getString(context, spFileName, key, defaultValue)

    // ===================== snapshot =====================

    private const val snapshotKeyPrefix = "snapshot"
    private const val triggerPopupInfoKey = "triggerPopupInfoJson"
    private const val floatConfigKey = "floatConfigJson"

    /**
     * For example, roleId "42" gives the key "snapshot_42".
     */
    private fun buildSnapshotKey(roleId: String): String = "${snapshotKeyPrefix}_${roleId}"

    /**
     * Both arguments are stored as plain string values inside the outer object, not as parsed
     * JSON, and any exception is printed and dropped.
     */
    fun saveSnapshot(roleId: String, triggerPopupInfoJson: String, floatConfigJson: String) {
        try {
            val json = JSONObject()
            json.put(triggerPopupInfoKey, triggerPopupInfoJson)
            json.put(floatConfigKey, floatConfigJson)
            setString(getAppContext(), buildSnapshotKey(roleId), json.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getSnapshot(roleId: String): Pair<String, String>? {
        // The empty default covers both a record that was never saved and one cleared by
        // clearSnapshot.
        val str = getString(getAppContext(), buildSnapshotKey(roleId), "")
        if (str.isEmpty()) return null
        return try {
            val json = JSONObject(str)
            // Each ifEmpty lambda returns from getSnapshot itself, so if either stored part is
            // missing or empty the whole result is null.
            Pair(
                json.optString(triggerPopupInfoKey).ifEmpty { return null },
                json.optString(floatConfigKey).ifEmpty { return null }
            )
        } catch (e: Exception) {
            LogHelper.w("BusinessFloatSPUtils", "getSnapshot: parse failed for roleId=$roleId, discarding snapshot", e)
            null
        }
    }

    fun clearSnapshot(roleId: String) {
        setString(getAppContext(), buildSnapshotKey(roleId), "")
    }

    // ===================== position =====================

    private const val positionKey = "position"
    private const val leftKey = "left"
    private const val topKey = "top"
    private const val orientationKey = "orientation"
    private const val portraitValue = "portrait"
    private const val landscapeValue = "landscape"

    /**
     * For example, roleId "42" gives the key "position_42".
     */
    private fun buildPositionKey(roleId: String): String = "${positionKey}_${roleId}"

    fun savePosition(roleId: String, left: Int, top: Int, isPortrait: Boolean) {
        try {
            val json = JSONObject()
            json.put(leftKey, left)
            json.put(topKey, top)
            json.put(orientationKey, if (isPortrait) portraitValue else landscapeValue)
            setString(getAppContext(), buildPositionKey(roleId), json.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取上次保存的位置。
     * 保存时记录了方向且与当前方向不一致时，丢弃该位置并返回 null。
     */
    fun getPosition(roleId: String, isPortrait: Boolean): Pair<Int, Int>? {
        val str = getString(getAppContext(), buildPositionKey(roleId), "")
        if (str.isEmpty()) return null
        return try {
            val json = JSONObject(str)
            // A record without an orientation field yields an empty string here and skips the
            // orientation check.
            val savedOrientation = json.optString(orientationKey)
            // 方向不一致时，旧坐标不适用，丢弃
            if (savedOrientation.isNotEmpty()) {
                // Any stored value other than "portrait", including an unknown one, counts as
                // landscape.
                val savedIsPortrait = savedOrientation == portraitValue
                if (savedIsPortrait != isPortrait) {
                    LogHelper.i("BusinessFloatSPUtils", "getPosition: orientation changed, discarding position for roleId=$roleId")
                    // Clearing the position means later calls also return null, even after the
                    // device rotates back.
                    clearPosition(roleId)
                    return null
                }
            }
            // Int.MIN_VALUE acts as a marker for a missing or non-numeric field, so a stored
            // coordinate equal to Int.MIN_VALUE also reads as absent.
            val left = json.optInt(leftKey, Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE } ?: return null
            val top = json.optInt(topKey, Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE } ?: return null
            Pair(left, top)
        } catch (e: Exception) {
            // The unparsable string stays in storage, so every later call logs this warning again
            // until it is overwritten or cleared.
            LogHelper.w("BusinessFloatSPUtils", "getPosition: parse failed for roleId=$roleId", e)
            null
        }
    }

    fun clearPosition(roleId: String) {
        setString(getAppContext(), buildPositionKey(roleId), "")
    }
}
