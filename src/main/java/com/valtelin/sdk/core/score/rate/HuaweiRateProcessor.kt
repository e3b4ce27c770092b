/*
 * Rates the app on Huawei AppGallery through the same handler chain: an in-app comment screen
 * opened with startActivityForResult, and a store step that opens the app's AppGallery page. The
 * in-app step suspends a main-thread coroutine and parks a callback that wraps the coroutine's
 * continuation in the processor's callback field. That coroutine resumes only when
 * onActivityResult is invoked with REQUEST_CODE_RATE, which maps the returned result code to
 * success or failure. Success finishes the chain, failure forwards it, and either outcome is
 * recorded through trackEvent.
 */
package com.valtelin.sdk.core.score.rate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.event.EventData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class HuaweiRateProcessor(private val eventData: EventData) : MultipleRateProcessor() {

    companion object {
        const val TAG4 = "HuaweiRateHandler"
        /**
         * Request code that tags the comment screen launch, so onActivityResult can recognise its
         * answer among other activity results.
         */
        const val REQUEST_CODE_RATE = 1001
        /**
         * Result codes from the comment screen that onActivityResult counts as failure; every
         * other code counts as success.
         */
        const val RESULT_FAIL_0 = 0
        const val RESULT_FAIL_101 = 101
        const val RESULT_FAIL_104 = 104
        const val RESULT_FAIL_105 = 105
        const val RESULT_FAIL_106 = 106
        const val RESULT_FAIL_107 = 107
    }


    override fun createStoreHandler(): RateHandler {
        return HuaweiStoreRateHandler()
    }

    override fun createInAppHandler(): RateHandler {
        return HuaweiInAppRateHandler(this, eventData)
    }


    class HuaweiInAppRateHandler(
        /**
         * 应用程序评分处理器
         */
        private val processor: HuaweiRateProcessor,

        /**
         * 事件数据
         */
        private val eventData: EventData
    ) : RateHandler {

        /**
         * 处理应用评分的方法
         *
         * @param activity 调用评分的Activity
         * @param packageName 应用的包名
         * @param chain 评分链，用于控制评分流程
         */
        override fun handle(activity: Activity?, packageName: String?, chain: RateHandler.RateChain) {
            // Runs on the main dispatcher. Success ends the chain, and failure hands it to the
            // next handler, such as the store page when both steps were requested.
            MainScope().launch {
                val result = rateInApp(activity!!)
                if (result) {
                    chain.finish()
                } else {
                    chain.forward()
                }
                trackEvent(eventData, if (result) "success" else "fail")
            }
        }

        /**
         * 定义一个异步函数，用于执行应用内评分流程
         *
         * 参数:
         * - activity: 调用此函数的活动上下文，用于启动评分流程
         *
         * 返回:
         * - 评分流程的结果，成功或失败
         */
        private suspend fun rateInApp(context: Context): Boolean = suspendCoroutine {
            if (context !is Activity) it.resume(false)
            // Wrapping the continuation lets the later onActivityResult call resume this suspended
            // function.
            val huaweiAppMarketRateCallback: HuaweiRateCallback = HuaweiContinuationCallback(it)
            try {
                // The action is aimed at the AppGallery package only. If no matching activity
                // exists, startActivityForResult throws and the step resumes with false.
                val intent = Intent("com.huawei.appmarket.intent.action.guidecomment")
                intent.setPackage("com.huawei.appmarket")
                (context as Activity).startActivityForResult(intent, REQUEST_CODE_RATE)
                // The callback is stored only after a successful launch, so a failed launch leaves
                // no callback waiting. The field is shared, so each launch replaces the previous
                // callback.
                processor.callback = huaweiAppMarketRateCallback
            } catch (e: Exception) {
                LogHelper.e(TAG4, "rateInApp exception", e)
                it.resume(false)
            }
        }

        private class HuaweiContinuationCallback(private val continuation: Continuation<Boolean>) : HuaweiRateCallback {

            override fun onSuccess() {
                continuation.resume(true)
            }

            override fun onFail() {
                continuation.resume(false)
            }

        }

    }

    class HuaweiStoreRateHandler : RateHandler {
        override fun handle(activity: Activity?, packageName: String?, chain: RateHandler.RateChain) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("appmarket://details?id=$packageName")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Opens the AppGallery details page through the appmarket scheme; the new-task
                // flag starts the market in its own task.
                activity!!.startActivity(intent)
            } catch (e: Exception) {
                LogHelper.e(TAG4, "Error opening Huawei App Market, " + e.message)
            }
            // finish runs whether or not the page opened, so this handler always ends the chain.
            chain.finish()
        }

    }

    /**
     * Receives the outcome that onActivityResult derives from the comment screen's result code.
     */
    interface HuaweiRateCallback {
        /**
         * 成功回调接口
         * 该接口定义了一个方法，当某个操作成功时被调用
         * 主要用于通知调用者操作成功的事件
         */
        fun onSuccess()

        /**
         * 当执行某个操作时失败，调用此方法
         * 此方法是一个回调函数，用于在操作失败时通知调用者
         */
        fun onFail()
    }


    /**
     * Written by the in-app handler each time it opens the comment screen and read by
     * onActivityResult; while it is null, results are logged but reach no one.
     */
    var callback: HuaweiRateCallback? = null
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(TAG4, "onActivityResult requestCode:$requestCode resultCode:$resultCode")
        if (requestCode == REQUEST_CODE_RATE) {
            // Example: resultCode 0 or 105 calls onFail, while 102 or -1 calls onSuccess, since
            // only the six listed codes mean failure.
            if (resultCode == RESULT_FAIL_107 ||
                resultCode == RESULT_FAIL_0 ||
                resultCode == RESULT_FAIL_101 ||
                resultCode == RESULT_FAIL_104 ||
                resultCode == RESULT_FAIL_105 ||
                resultCode == RESULT_FAIL_106
            ) {
                callback?.onFail()
            } else {
                callback?.onSuccess()
            }
        }
    }

}
