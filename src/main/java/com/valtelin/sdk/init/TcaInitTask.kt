/*
 * Initialises GlobalTcaCoreManagerV2 and then starts its stage 1. The stage gets an "isOldAggreed"
 * flag of "1" or "0", taken from AccountStore.isOldAgreed for this context, so init always runs
 * before startStage.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.account.AccountStore
import com.valtelin.sdk.task.PriorityTask
import com.valtelin.sdk.globaltca.GlobalTcaCoreManagerV2

/**
 * TCA 初始化任务。
 *
 * 负责初始化 TCA 核心管理器：
 * 1. 向 [com.valtelin.sdk.globaltca.GlobalTcaCoreManagerV2] 注册事件
 * 2. 调用 init() 初始化 TCA 核心，传入协议同意状态（isOldAggreed）
 */
class TcaInitTask(private val context: Context) : PriorityTask(TAG, 3, false) {

    override fun execute() {
        GlobalTcaCoreManagerV2.INSTANCE.init(context)
        val hashMap = mutableMapOf("isOldAggreed" to (if (AccountStore.isOldAgreed(context)) "1" else "0"))
        GlobalTcaCoreManagerV2.INSTANCE.startStage(context, 1, null, hashMap)
    }

    companion object {
        const val TAG = "TCAInitTask"
    }
}
