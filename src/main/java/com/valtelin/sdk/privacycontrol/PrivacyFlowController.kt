/*
 * Funnels privacy-dialog requests from postEvent through a conflated channel into one collector
 * coroutine, which starts when this object is first accessed. The collector skips an event whose
 * userId equals the last userId actually shown. Otherwise it waits 100 ms, fetches the current
 * Activity, and shows the dialog on the main thread through PrivacyUtils. postEvent can be called
 * from any thread, and each call launches its own coroutine to deliver the event.
 */
package com.valtelin.sdk.privacycontrol

import android.app.Activity
import com.valtelin.sdk.chain.ChainCallback
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.global.privacy.model.ProtocolRuleConfig
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.privacy.PrivacyUtils
import com.valtelin.sdk.privacyflow.PrivacyFlowEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * PrivacyFlowController 是模块内部统一的隐私弹窗调度中心。
 *
 * 所有隐私弹窗调用都经由 private channel → 去重 → 页面判断 → 调用 PrivacyUtils.checkAndShowPrivacy
 */
object PrivacyFlowController {

    /** internal channel，用于模块内部事件汇聚（只保留最新事件） */
    private val eventChannel = Channel<PrivacyFlowEvent>(
        capacity = Channel.CONFLATED
    )

    /** channel 转成的 flow，供内部事件处理器消费 */
    private val eventFlow = eventChannel.receiveAsFlow()

    init {
        // 启动事件处理器（只处理本控制器内部生产的事件）
        CoroutineScope(Dispatchers.Default).launch {
            // The channel keeps only the newest unread event. An event is then dropped when its
            // userId matches the last event that was actually shown.
            var lastShownUserId: String? = null
            eventFlow
                .collect { event ->
                    // 仅处理 userId 改变的事件
                    if (event.userId == lastShownUserId) return@collect
                    // 延迟 100ms 后再取当前 Activity
                    delay(100)

                    // With no current Activity the event is dropped and lastShownUserId stays
                    // unchanged, so a later event for the same user can still be shown.
                    val activity = LAASGlobalApplicationProxy.getCurrentActivity() ?: return@collect

                    // Activity 可用时才弹窗
                    if (ActivityUtils.isActivityAvailable(activity)) {
                        showPrivacyDialog(activity, event)
                        // This is set only after the Main-thread call returns, so a dialog that
                        // never got an available Activity does not block its user from a retry.
                        lastShownUserId = event.userId
                    }
                }
        }
    }

    /**
     * 发送隐私弹窗事件到 channel。
     */
    fun postEvent(userId: String, privacyList: List<ProtocolRuleConfig>, triggerPosition: Int): Job {
        return CoroutineScope(Dispatchers.Default).launch {
            // On a conflated channel send never suspends; it replaces any event the collector has
            // not yet taken, so only the newest posted event survives.
            eventChannel.send(
                PrivacyFlowEvent(
                    userId = userId,
                    privacyList = privacyList,
                    triggerPosition = triggerPosition
                )
            )
        }
    }

    /**
     * 真正展示隐私弹窗（在 Main）
     */
    private suspend fun showPrivacyDialog(activity: Activity, event: PrivacyFlowEvent) {
        withContext(Dispatchers.Main) {
            PrivacyUtils.checkAndShowPrivacy(
                activity = activity,
                privacyList = event.privacyList,
                triggerPosition = event.triggerPosition,
                callback = object : ChainCallback {
                    override fun onAccepted() {
                    }

                    // Refusal is forwarded to ActivityUtils, while acceptance needs no action
                    // here.
                    override fun onRefused() {
                        ActivityUtils.handlePrivacyRefused()
                    }
                }
            )
        }
    }
}
