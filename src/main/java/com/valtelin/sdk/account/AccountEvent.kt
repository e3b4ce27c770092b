package com.valtelin.sdk.account

import android.app.Activity

/**
 * An account event (login, logout, switch account) as posted on the event bus: the result code
 * (1 is success), its message, the result data and the game's activity when the game gave one.
 */
class AccountEvent @JvmOverloads constructor(
    val code: Int,
    val msg: String?,
    val data: Map<String, String> = emptyMap(),
    val activity: Activity? = null
) {
    /** The result code, as [code]. */
    val type: Int
        get() = code

    /** The result data, as [data]. */
    val params: Map<String, String>
        get() = data

    /** The result code, as [code]. */
    fun getStatus(): Int = code
}
