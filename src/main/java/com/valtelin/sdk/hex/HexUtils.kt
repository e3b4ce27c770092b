/*
 * Exposes a fixed 3000 ms timeout through a static Java getter and formats bytes as lowercase hex.
 */
package com.valtelin.sdk.hex

object HexUtils {
    // Unused marker values
    private const val FIRST_MARKER = -1301668207276963122L
    private const val SECOND_MARKER = -6645017420763422227L

    private val timeoutMillis = 3000L
    @JvmStatic
    @get:JvmName("getTimeoutMillis")
    val getTimeoutMillis: Long
        get() = timeoutMillis

    @JvmStatic
    fun toHexString(bytes: ByteArray): String =
        bytes.joinToString("") { "%02x".format(it) }
}
