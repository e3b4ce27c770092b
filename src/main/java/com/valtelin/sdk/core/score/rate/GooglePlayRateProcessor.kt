/*
 * Rates the app on Google Play through a handler chain made of two steps: an in-app review step
 * built on the Play review library, and a step that opens the app's store page. The in-app step
 * suspends a coroutine on the main thread until a ReviewCallback reports an outcome. It then
 * finishes the chain on success or forwards it to the next handler on failure, and records the
 * outcome with trackEvent. The outcome is read from the ReviewInfo text right after the review
 * dialog is launched. onFinish fires later, when the launched flow's task completes, and does not
 * resume the coroutine.
 */
package com.valtelin.sdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.event.EventData
import java.util.regex.Pattern
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Supplies the Google Play versions of the two handlers that MultipleRateProcessor arranges into a
 * chain according to the requested rate process.
 */
class GooglePlayRateProcessor(private val eventData: EventData) : MultipleRateProcessor() {

    override fun createInAppHandler(): RateHandler {
        return InAppRateHandler(eventData)
    }

    override fun createStoreHandler(): RateHandler {
        return PlayStoreRateHandler()
    }

    class PlayStoreRateHandler : RateHandler {
        /**
         * Opens the Play Store details page for packageName with an ACTION_VIEW intent. A null
         * activity, or no activity able to take the intent, throws here and is only logged. This
         * handler never calls forward or finish, so no later handler runs after it.
         */
        override fun handle(activity: Activity?, packageName: String?, chain: RateHandler.RateChain) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                activity!!.startActivity(intent)
            } catch (e: Exception) {
                LogHelper.e(TAG3, "RateInStore,error:" + e.message)
            }
        }

    }

    class InAppRateHandler(private val eventData: EventData) : RateHandler {
        override fun handle(activity: Activity?, packageName: String?, chain: RateHandler.RateChain) {
            // The coroutine runs on the main dispatcher, so the Play task listeners and the chain
            // calls happen on the UI thread, while handle itself returns at once.
            MainScope().launch {
                try {
                    // A null activity throws here and lands in the catch, so the chain is neither
                    // finished nor forwarded and no event is tracked.
                    val result = rateInApp(activity!!)
                    // Success ends the chain; failure passes control to the next handler, such as
                    // the store handler when both steps were requested.
                    if (result) {
                        chain.finish()
                    } else {
                        chain.forward()
                    }
                    trackEvent(eventData, if (result) "success" else "fail")
                } catch (e: Exception) {
                    LogHelper.e(TAG3, "rateInApp exception", e)
                }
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
        private suspend fun rateInApp(activity: Activity): Boolean = suspendCoroutine {
            // The coroutine resumes with the Boolean delivered by ContinuationReviewCallback. If
            // creating the manager or requesting the flow throws, the exception is only logged and
            // no callback is delivered.
            launchReviewFlow(activity, ContinuationReviewCallback(it))
        }

        /**
         * Bridges ReviewCallback to the coroutine: onSuccess resumes with true and onFail with
         * false. onFinish only logs, because parseReviewResult has already delivered the result by
         * the time the flow's task completes.
         */
        private class ContinuationReviewCallback(private val continuation: Continuation<Boolean>) : ReviewCallback {
            override fun onSuccess() {
                continuation.resume(true)
                LogHelper.d(TAG3, "rateInApp onSuccess")
            }

            override fun onFail() {
                LogHelper.d(TAG3, "rateInApp onFail")
                continuation.resume(false)
            }

            override fun onFinish() {
                LogHelper.d(TAG3, "rateInApp onFinish")
            }

        }

        /**
         * 启动应用内评分的流程
         * 此函数是评分流程的入口点，它会启动与谷歌Play Store的交互来显示应用内评分界面
         *
         * @param activity 用于启动评分流程的活动对象
         * @param rateInAppResult 评分结果的回调接口，用于处理评分流程的成功或失败
         */
        private fun launchReviewFlow(activity: Activity, rateInAppResult: ReviewCallback?) {
            try {
                // 创建评分管理器
                val manager = ReviewManagerFactory.create(activity)
                // 请求一个评分流程，并处理请求的结果
                manager.requestReviewFlow().addOnCompleteListener {
                    // 评分流程请求完成后的处理
                    onReviewFlowComplete(manager, activity, rateInAppResult, it)
                }
            } catch (e: Exception) {
                // 捕获并记录可能发生的异常
                LogHelper.e(TAG3, "requestReviewFlow exception", e)
            }
        }

        /**
         * 处理评估流程完成后的逻辑
         *
         * @param manager 评估管理器，用于启动评估流程
         * @param activity 上下文活动对象，用于启动评估流程
         * @param rateInAppResult 评估结果回调接口，用于处理评估成功、失败或完成事件
         * @param request 评估请求的完成结果
         */
        private fun onReviewFlowComplete(
            manager: ReviewManager,
            activity: Activity,
            rateInAppResult: ReviewCallback?,
            request: Task<ReviewInfo>
        ) {
            // A successful request carries the ReviewInfo needed to show the dialog; without it
            // there is nothing to launch, so the step reports failure.
            if (request.isSuccessful) {
                // 评估请求成功，启动评估流程
                val reviewInfo = request.result
                // The outcome is decided right after the dialog is launched, not when the flow
                // completes, so onSuccess or onFail reaches the coroutine before the dialog
                // closes.
                val flow = manager.launchReviewFlow(activity, reviewInfo)
                // 解析评估结果
                parseReviewResult(reviewInfo, rateInAppResult)
                // 添加完成监听器，以便在评估流程结束时进行回调
                flow.addOnCompleteListener { task -> notifyFinished(rateInAppResult, task) }
            } else {
                // 评估请求失败，记录失败信息并调用失败回调
                LogHelper.e(
                    TAG3,
                    "Error opening Google Play App Rating, error:" + (request.exception?.message ?: "")
                )
                rateInAppResult?.onFail()
            }
        }

        /**
         * Only passes completion on to onFinish; whether the flow task succeeded or failed is
         * ignored.
         */
        private fun notifyFinished(rateInAppResult: ReviewCallback?, task: Task<Void>) {
            if (rateInAppResult != null) {
                rateInAppResult.onFinish()
            }
        }

        /**
         * 解析评论信息的方法
         *
         * @param reviewInfo 评论信息对象，包含评论的详细信息
         * @param rateInAppResult 评论结果回调接口，用于处理评论成功或失败的情况
         */
        private fun parseReviewResult(reviewInfo: ReviewInfo, rateInAppResult: ReviewCallback?) {
            // 将reviewInfo对象转换为字符串以便解析
            val reviewInfoStr = reviewInfo.toString()
            // 使用正则表达式匹配评论信息中的isNoOp字段
            val matcher = Pattern.compile("isNoOp=(\\w+)").matcher(reviewInfoStr)

            // 如果找到isNoOp字段，则根据其值调用相应的回调方法
            if (matcher.find()) {
                // 提取isNoOp的值
                val isNoOp = matcher.group(1)
                // 如果isNoOp为false，表示评论成功，调用onSuccess方法，否则调用onFail方法
                if ("false" == isNoOp) {
                    // For example, text containing isNoOp=true, or any word other than false, goes
                    // to onFail, just like text with no isNoOp at all.
                    rateInAppResult?.onSuccess()
                } else {
                    rateInAppResult?.onFail()
                }
                LogHelper.d(TAG3, "matchPopupResult isNoOp:$isNoOp")

            } else {
                // 如果没有找到isNoOp字段，调用onFail方法
                rateInAppResult?.onFail()
                LogHelper.d(TAG3, "matchPopupResult 未找到 isNoOp 的值")
            }
        }
    }

    /**
     * Receives the in-app review outcome: one call to onSuccess or onFail per request, plus
     * onFinish when a launched flow's task completes.
     */
    interface ReviewCallback {
        fun onSuccess()
        fun onFail()
        fun onFinish()
    }

    companion object {
        /**
         * Log tag shared by both nested handlers.
         */
        const val TAG3 = "GooglePlayRateHandler"
    }

}
