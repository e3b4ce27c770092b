/*
 * Rates the app on RuStore, either through a platform review component or by opening the app's
 * RuStore catalog URL. The combined mode is narrowed to store-only before it is handed to the base
 * processing. The in-app handler reports each outcome with trackEvent and then forwards or
 * finishes the shared chain depending on the result stage. The detail handler always ends the run.
 */
package com.valtelin.sdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.core.review.ReviewResult
import com.valtelin.sdk.core.review.RiverReviewHandler
import com.valtelin.sdk.event.EventData

/**
 * RuStore 评分处理类
 */
internal class RuStoreRateProcessor(private val eventData: EventData) : BaseMultipleRateProcessor() {

    companion object {

        private const val LOG_TAG = "RuStoreRateProcessor"

        private const val SUCCESS = "success"
        private const val FAIL = "fail"
    }

    /**
     * Only APP_RATE_WITH_STORE_RATE is rewritten; IN_APP_RATE_ONLY and IN_STORE_RATE_ONLY pass
     * through unchanged.
     */
    override fun process(activity: Activity, packageName: String, rateProcess: RateProcess): Boolean {
        return super.process(
            activity,
            packageName,
            if (rateProcess == RateProcess.APP_RATE_WITH_STORE_RATE) {
                RateProcess.IN_STORE_RATE_ONLY
            } else {
                rateProcess
            }
        )
    }

    override fun createInStoreHandler(): RateHandler {
        return RuStoreDetailHandler()
    }

    override fun createInAppHandler(): RateHandler {
        return RuStoreInAppHandler(eventData)
    }

    private class RuStoreDetailHandler : RateHandler {

        /**
         * Finishing in finally ends the run whether or not an activity could be started, since the
         * store handler is always the last one the base class queues.
         */
        override fun handle(
            activity: Activity,
            packageName: String,
            chain: RateHandler.Chain,
        ) {
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.rustore.ru/catalog/app/$packageName")
                )
                activity.startActivity(intent)
            } catch (e: Exception) {
                LogHelper.e(LOG_TAG, "打开 RuStore 商店详情页失败", e)
            } finally {
                chain.finish()
            }
        }
    }

    private class RuStoreInAppHandler(private val eventData: EventData) : RateHandler {

        override fun handle(
            activity: Activity,
            packageName: String,
            chain: RateHandler.Chain,
        ) {
            // If no RuStore component is registered, or launching throws, the outcome is tracked
            // as fail and control forwards. With IN_APP_RATE_ONLY the chain holds only this
            // handler, so that forward just returns.
            try {
                val reviewHandler = RiverReviewHandler.getInstance()
                    .getReviewHandler(PlatformInfo.Platform.RUSTORE)
                if (reviewHandler == null) {
                    LogHelper.e(LOG_TAG, "未找到 RuStore 评分组件")
                    trackEvent(eventData, FAIL)
                    chain.forward()
                    return
                }
                reviewHandler.launchReview(activity) { result -> onReviewResult(result, chain) }
            } catch (e: Exception) {
                LogHelper.e(LOG_TAG, "启动 RuStore 评分组件失败", e)
                trackEvent(eventData, FAIL)
                chain.forward()
            }
        }

        /**
         * A result at the REQUEST stage, successful or not, forwards to the next handler, while a
         * result at any other stage ends the run. The event is tracked before the chain moves on,
         * and failures are logged with their stage, code and message.
         */
        private fun onReviewResult(result: ReviewResult, chain: RateHandler.Chain) {
            if (!result.isSuccessful) {
                LogHelper.e(
                    LOG_TAG,
                    "RuStore review ${result.stage} failed, code:${result.errorCode}, message:${result.errorMessage}"
                )
            }
            trackEvent(eventData, if (result.isSuccessful) SUCCESS else FAIL)
            if (result.stage == ReviewResult.Stage.REQUEST) {
                chain.forward()
            } else {
                chain.finish()
            }
        }

    }

}
