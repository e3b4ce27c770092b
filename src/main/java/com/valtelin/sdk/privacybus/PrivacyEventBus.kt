/*
 * Routes privacy events through a conflated channel to one collector coroutine, which is started
 * when the object is first used, so only the newest pending event is kept. The collector skips an
 * event whose userId equals the last one shown. Otherwise it waits briefly for a current activity
 * and runs the privacy check on the main thread; refusing exits the app. postPrivacyEvent copies
 * the list before sending, so later changes to the caller's list do not reach the event.
 */
package com.valtelin.sdk.privacybus

import android.app.Activity
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.global.privacy.model.ProtocolRuleConfig
import com.valtelin.sdk.privacy.PrivacyCallback
import com.valtelin.sdk.privacy.event.PrivacyFlowEvent
import com.valtelin.sdk.privacy2.PrivacyChainHelper
import com.valtelin.sdk.util.CommonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * describe：隐私事件总线
 */

internal object PrivacyEventBus {
    // 非阻塞，只保留最新的事件，发送端send不会挂起
    private val eventChannel = Channel<PrivacyFlowEvent>(Channel.CONFLATED)
    /**
     * receiveAsFlow lets each element be consumed once; the collect in the init block is the
     * consumer.
     */
    private val eventFlow = eventChannel.receiveAsFlow()

    /**
     * Runs on first access to the object, for example the first postPrivacyEvent call, so events
     * sent then are received by this collector.
     */
    init {
        // 创建一个新的协程作用域
        // 启动一个协程来处理事件
        CoroutineScope(Dispatchers.Default).launch {
            eventFlow
                // 根据 userId 的去重在 PrivacyEventCollector 中进行
                // 只有当 userId 与上一个已展示的不同时，才会弹窗
                .collect(PrivacyEventCollector)
        }
    }

    /**
     * 发送事件
     */
    fun postPrivacyEvent(
        userId: String,
        privacyList: List<ProtocolRuleConfig>,
        triggerPosition: Int,
    ) = CoroutineScope(Dispatchers.Default).launch {
        // With CONFLATED, send never suspends; if the collector is busy, for example during its
        // 100 ms delay, a newer event replaces the unread one.
        eventChannel.send(PrivacyFlowEvent(userId, privacyList.toMutableList(), triggerPosition))
    }

    /**
     * 弹出隐私弹窗
     */
    private suspend fun showPrivacyDialog(activity: Activity, event: PrivacyFlowEvent) =
        withContext(Dispatchers.Main) {
            PrivacyChainHelper.checkPrivacy(
                activity,
                event.privacyList,
                event.triggerPosition,
                object : PrivacyCallback {
                    override fun onAccepted() {
                        // No-op
                    }

                    override fun onRefused() {
                        // Refusal exits the app; acceptance does nothing, and lastShownUserId
                        // stays set in both cases.
                        CommonUtils.exitApp()
                    }
                },
            )
        }

    /**
     * 隐私事件收集
     */
    private object PrivacyEventCollector : FlowCollector<PrivacyFlowEvent> {
        private var lastShownUserId: String? = null

        override suspend fun emit(event: PrivacyFlowEvent) {
            // The same userId posted twice shows one dialog, as long as the first post found a
            // valid activity.
            if (event.userId == lastShownUserId) return
            // If no valid activity exists after the delay, the event is discarded, and a re-post
            // for the same userId is handled again.
            delay(100)
            val activity = LAASGlobalApplicationProxy.getCurrentActivity()
            if (activity != null && CommonUtils.isValidActivity(activity)) {
                // Recorded before the check is shown, so later events for this user are skipped
                // whether they accept or not.
                lastShownUserId = event.userId
                showPrivacyDialog(activity, event)
            } else {
                lastShownUserId = null
            }
        }

    }
}
