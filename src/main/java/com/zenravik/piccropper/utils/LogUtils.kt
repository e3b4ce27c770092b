/*
 * Sends log calls to an external LogHelper class when it is on the classpath and to
 * android.util.Log otherwise. Whether the helper is present is checked once, lazily. Each level
 * method still looks up the class and its static two-String method by reflection on every call. If
 * that reflective call throws, the same message falls back to Log. Output always uses the fixed
 * TAG, with the caller's tag prefixed in brackets.
 */
package com.zenravik.piccropper.utils

import android.util.Log

object LogUtils {

    private const val EXTERNAL_LOG_HELPER_CLASS = "com.lanrato.riversdk.common.log.LogHelper"

    private const val TAG = "---PicCropper---"

    /**
     * Computed on first use and cached for the process; a ClassNotFoundException or any other
     * Exception makes it false.
     */
    private val hasExternalLogHelper: Boolean by lazy {
        try {
            Class.forName(EXTERNAL_LOG_HELPER_CLASS)
            true
        } catch (e: Exception) {
            false
        }
    }

    // Debug 日志
    fun d(tag: String, msg: String) {
        if (hasExternalLogHelper) {
            try {
                val clazz = Class.forName(EXTERNAL_LOG_HELPER_CLASS)
                val method = clazz.getDeclaredMethod("d", String::class.java, String::class.java)
                // The null receiver requires a static method. For example, d("FileUtils", "x")
                // passes "FileUtils" and "[FileUtils]x".
                method.invoke(null, tag, "[$tag]$msg")
            } catch (e: Exception) {
                Log.d(TAG, "[$tag]$msg")
            }
        } else {
            Log.d(TAG, "[$tag]$msg")
        }
    }

    // Error 日志
    fun e(tag: String, msg: String) {
        if (hasExternalLogHelper) {
            try {
                val clazz = Class.forName(EXTERNAL_LOG_HELPER_CLASS)
                val method = clazz.getDeclaredMethod("e", String::class.java, String::class.java)
                method.invoke(null, tag, "[$tag]$msg")
            } catch (e: Exception) {
                Log.e(TAG, "[$tag]$msg")
            }
        } else {
            Log.e(TAG, "[$tag]$msg")
        }
    }

    // Info 日志
    fun i(tag: String, msg: String) {
        if (hasExternalLogHelper) {
            try {
                val clazz = Class.forName(EXTERNAL_LOG_HELPER_CLASS)
                val method = clazz.getDeclaredMethod("i", String::class.java, String::class.java)
                method.invoke(null, tag, "[$tag]$msg")
            } catch (e: Exception) {
                Log.i(TAG, "[$tag]$msg")
            }
        } else {
            Log.i(TAG, "[$tag]$msg")
        }
    }

    // Warn 日志
    fun w(tag: String, msg: String) {
        if (hasExternalLogHelper) {
            try {
                val clazz = Class.forName(EXTERNAL_LOG_HELPER_CLASS)
                val method = clazz.getDeclaredMethod("w", String::class.java, String::class.java)
                method.invoke(null, tag, "[$tag]$msg")
            } catch (e: Exception) {
                Log.w(TAG, "[$tag]$msg")
            }
        } else {
            Log.w(TAG, "[$tag]$msg")
        }
    }

    // Verbose 日志
    fun v(tag: String, msg: String) {
        // Follows the same dispatch as d, using the helper's v method and Log.v as the fallback.
        if (hasExternalLogHelper) {
            try {
                val clazz = Class.forName(EXTERNAL_LOG_HELPER_CLASS)
                val method = clazz.getDeclaredMethod("v", String::class.java, String::class.java)
                method.invoke(null, tag, "[$tag]$msg")
            } catch (e: Exception) {
                Log.v(TAG, "[$tag]$msg")
            }
        } else {
            Log.v(TAG, "[$tag]$msg")
        }
    }
}
