/*
 * Walks one shared handler list a step at a time: proceed runs the handler at index and passes it
 * a new chain pointing at index + 1. Running past the end, or calling finish, fires the optional
 * finish listener.
 */
package com.valtelin.sdk.popup2

import android.app.Activity
import com.valtelin.sdk.core.score.AppScoreBeanItem

class ChainImpl(
    private val activity: Activity,
    private val scoreBean: AppScoreBeanItem,
    private val handlers: MutableList<ScoreFlowHandler>,
    private val index: Int,
    private val callback: ChainFinishListener? = null
) : ScoreFlowHandler.Chain {

    override fun addHandler(h: ScoreFlowHandler) {
        handlers.add(h)
    }

    override fun finish() {
        // Every chain in one walk shares this list, so after clearing it any later proceed sees
        // index >= 0 and only fires the listener again.
        callback?.onFinish()
        // 清理资源
        handlers.clear()
    }

    override fun proceed() {
        if (index >= handlers.size) {
            callback?.onFinish()
            return
        }
        // 创建下一个链实例（继承共享资源）
        val nextChain = ChainImpl(activity, scoreBean, handlers, index + 1, callback)
        handlers[index].show2(activity, scoreBean, nextChain)
    }

    // 结束回调接口
    interface ChainFinishListener {
        fun onFinish()
    }
}
