/*
 * Runs ChainHandler steps one after another. Each PopupChain holds a position in a handler list
 * that it shares with every chain created from it. proceed hands the handler at that position a
 * new chain one position further on, so a handler moves the sequence forward by calling proceed on
 * the chain it receives. Once the position passes the end of the list, the finish listener fires.
 */
package com.valtelin.sdk.popup3

import android.app.Activity
import com.valtelin.sdk.core.score.AppScoreBeanItem
import com.valtelin.sdk.popup3.ChainHandler.ChainHandlerCallback

/**
 * 用于管理处理链的类。
 *
 * @param activity           用于启动Activity的上下文。
 * @param appScoreBean       包含应用评分信息的对象。
 * @param handlers           包含ChainHandler对象的可变列表，定义处理链。
 * @param index              当前处理链中ChainHandler的索引。
 * @param finishCallback     当处理链完成时调用的OnFinishListener回调。
 */
class PopupChain(
    activity: Activity,
    appScoreBean: AppScoreBeanItem,
    handlers: MutableList<ChainHandler>,
    index: Int,
    finishCallback: PopupChain.OnFinishListener? = null,
) : ChainHandlerCallback {

    private val index: Int
    /**
     * Shared by reference with every chain spawned from this one, so additions and clear() are
     * seen by all of them.
     */
    private val handlers: MutableList<ChainHandler>
    private val activity: Activity
    private val appScoreBean: AppScoreBeanItem
    private val finishCallback: OnFinishListener?

    init {
        this.activity = activity
        this.appScoreBean = appScoreBean
        this.handlers = handlers
        this.index = index
        this.finishCallback = finishCallback
    }

    override fun addHandler(handler: ChainHandler?) {
        handlers.add(handler!!)
    }

    override fun finish() {
        if (finishCallback != null) {
            finishCallback.onFinish()
        }
        // Clearing after the listener runs leaves every related chain with an empty list, so any
        // later proceed on them goes straight to the finish branch.
        handlers.clear()
    }

    /**
     * With index 0 and an empty list this finishes at once. With one handler, the chain passed to
     * that handler has index 1, and its proceed finishes.
     */
    override fun proceed() {
        if (index >= handlers.size) {
            if (finishCallback != null) {
                finishCallback.onFinish()
            }
            return
        }

        val next = PopupChain(activity, appScoreBean, handlers, index + 1, finishCallback)
        handlers[index].handleScoreAction(activity, appScoreBean, next)
    }

    /**
     * 用于处理链完成时的回调。
     */
    interface OnFinishListener {
        fun onFinish()
    }
}
