/*
 * Runs a list of privacy rule configs as a chain of handlers before the caller may go on.
 * checkPrivacy calls the callback's onAccepted at once when there is nothing usable to check;
 * otherwise it builds the chain and sends it one PrivacyEvent. buildProcessorChain gets the inner
 * chain of MinorPrivacyProcesser links from createProcessorChain, one link per config whose URL
 * passes isValidProtocolUrl, and may put a KoreaAgeProcesser in front of it. The activity is held
 * only weakly while the chain is built.
 */
package com.valtelin.sdk.privacy2

import android.app.Activity
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.global.privacy.model.ProtocolRuleConfig
import com.valtelin.sdk.privacy.PrivacyCallback
import com.valtelin.sdk.privacy.PrivacyEvent
import com.valtelin.sdk.privacy.PrivacyHandler
import java.lang.ref.WeakReference
import java.net.URI
import java.net.URISyntaxException

const val logTag = "PrivacyExt"


private fun buildProcessorChain(
    activity: Activity,
    privacyList: MutableList<ProtocolRuleConfig>,
    triggerPosition: Int
): PrivacyHandler? {
    LogHelper.d(
        logTag,
        "buildProcessorChain current: "
                + activity + " privacyList: " + privacyList
                + " triggerPosition: " + triggerPosition
    )

    // A null inner chain makes the whole build return null. That happens when no config has a
    // valid URL, or when the activity was recycled during the build.
    var processer: PrivacyHandler =
        createProcessorChain(privacyList, WeakReference(activity)) ?: return null

    // 触发位置不为 3 时，在链外层再包装一层处理器
    if (triggerPosition != 3) {
        // The wrapper is given the built chain as its inner handler and becomes the head that
        // checkPrivacy sends the event to.
        processer = KoreaAgeProcesser(activity, processer)
    }
    return processer
}

private fun createProcessorChain(
    privacyList: MutableList<ProtocolRuleConfig>,
    weakActivity: WeakReference<Activity>
): PrivacyHandler? {
    // Walking the list backwards and handing each new link the one built before it puts the first
    // config at the head. For configs [A, B, C] the links are C(null), then B(C), then A(B), and A
    // is returned.
    var processer: MinorPrivacyProcesser? = null
    // 逆序构建责任链
    for (privacyConfig in privacyList.reversed()) {
        LogHelper.d(logTag, "processor " + processer + " privacyConfig: " + privacyConfig)
        if (!isValidProtocolUrl(privacyConfig.protocolUrl)) {
            LogHelper.w("GlobalLoginManager", "Invalid protocol URL: " + privacyConfig.protocolUrl)
            continue
        }
        // A cleared WeakReference stays cleared, so once this is null every later config also
        // lands here and the function returns null.
        val activity = weakActivity.get()
        if (activity == null) {
            LogHelper.w("GlobalLoginManager", "Activity recycled during chain building")
            // Activity 已回收：丢弃已构建的链，继续遍历剩余配置
            processer = null
            continue
        }
        LogHelper.w(
            "GlobalLoginManager",
            "Building processor chain for activity: " + activity + " processer: " + processer + " privacyConfig: " + privacyConfig
        )
        processer = MinorPrivacyProcesser(activity, processer, privacyConfig)
    }
    return processer
}

fun checkPrivacy(
    activity: Activity,
    privacyList: MutableList<ProtocolRuleConfig>,
    triggerPosition: Int,
    privacyCallback: PrivacyCallback,
) {

    // With no configs there is nothing to show, so the caller is treated as having accepted.
    if (privacyList.isEmpty()) {
        privacyCallback.onAccepted()
        return
    }
    // A null chain, from invalid URLs or a recycled activity, is also reported as accepted.
    val processer =
        buildProcessorChain(activity, privacyList, triggerPosition)
            ?: run {
                privacyCallback.onAccepted()
                return
            }

    // The trigger position and callback travel inside the event, so any link in the chain can
    // reach the callback.
    processer.handleEvent(
        PrivacyEvent(
            PrivacyEvent.PrivacyParams(triggerPosition, privacyCallback)
        )
    )
}

/**
 * 校验协议URL有效性
 * 1. 非空检查
 * 2. URL格式校验
 * 3. 协议类型校验
 */
fun isValidProtocolUrl(url: String): Boolean {
    // 空值检查
    if (url.isBlank()) return false

    // 格式校验
    val urlPattern = "^(https?|ftp)://[^\\s/$.?#].[^\\s]*$".toRegex()
    // The pattern requires a scheme of http, https or ftp followed by "://" and contains no
    // whitespace.
    if (!urlPattern.matches(url)) return false

    // 协议类型校验：仅允许http/https
    try {
        // A string the URI parser rejects throws URISyntaxException, which the catch below turns
        // into false.
        val uri = URI(url)
        // The pattern still lets ftp through, so this scheme check is what turns ftp URLs away.
        if (uri.scheme !in listOf("http", "https")) return false

        // 域名存在性校验
        if (uri.host.isNullOrBlank()) return false

    } catch (e: URISyntaxException) {
        return false
    }

    return true
}

/**
 * The chain's entry under the name Java-style callers use: PrivacyChainHelper.checkPrivacy(...).
 */
object PrivacyChainHelper {
    /**
     * The call below names the top-level function in full because a bare checkPrivacy inside this
     * object would resolve to this member and call itself.
     */
    @JvmStatic
    fun checkPrivacy(
        activity: Activity,
        privacyList: MutableList<ProtocolRuleConfig>,
        triggerPosition: Int,
        privacyCallback: PrivacyCallback,
    ) = com.valtelin.sdk.privacy2.checkPrivacy(activity, privacyList, triggerPosition, privacyCallback)
}
