/*
 * Adapts privacy2's top-level functions for Java callers: static entry points, a ChainCallback in
 * place of a PrivacyCallback, and a read-only list copied into a mutable one.
 */
package com.valtelin.sdk.privacy

import android.app.Activity
import com.valtelin.sdk.chain.ChainCallback
import com.valtelin.sdk.global.privacy.model.ProtocolRuleConfig
import com.valtelin.sdk.privacy2.checkPrivacy
import com.valtelin.sdk.privacy2.isValidProtocolUrl

/**
 * Entry to the privacy agreement chain for callers that hold a ChainCallback: the rule list is run
 * through the processor chain of privacy2 and its outcome is handed on.
 */
object PrivacyUtils {

    /** True for a non-blank http(s) URL with a host. */
    @JvmStatic
    fun isValidUrl(url: String?): Boolean = isValidProtocolUrl(url ?: "")

    /** Shows the agreements of privacyList not yet accepted, one after another. */
    @JvmStatic
    fun checkAndShowPrivacy(
        activity: Activity,
        privacyList: List<ProtocolRuleConfig>,
        triggerPosition: Int,
        callback: ChainCallback,
    ) {
        // toMutableList makes a copy, so whatever checkPrivacy does to its list never reaches the
        // caller's list; each outcome is passed to the ChainCallback unchanged.
        checkPrivacy(activity, privacyList.toMutableList(), triggerPosition, object : PrivacyCallback {
            override fun onAccepted() = callback.onAccepted()

            override fun onRefused() = callback.onRefused()
        })
    }

    /**
     * Another name for checkAndShowPrivacy, with the same arguments.
     */
    @JvmStatic
    fun showPrivacyDialog(
        activity: Activity,
        privacyList: List<ProtocolRuleConfig>,
        triggerPosition: Int,
        callback: ChainCallback,
    ) = checkAndShowPrivacy(activity, privacyList, triggerPosition, callback)
}
