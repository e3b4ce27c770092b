/*
 * Requests the billing configuration through BillingConfigFetcher. On success it passes the
 * returned string to EnrichmentManager to set up the store area. The task uses BaseTask's default
 * priority of 2 and runs off the UI thread.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.enrichment.EnrichmentManager
import com.valtelin.sdk.global.GlobalSDKApi
import com.valtelin.sdk.purchase3.BillingConfigFetcher

/**
 * 支付配置初始化任务。
 *
 * <p>请求 BillingConfig，确定商店区域等支付参数。</p>
 *
 */
class EnrichmentInitTask(context: Context, sdkApi: GlobalSDKApi) :
        BaseTask("EnrichmentInitTask", context, sdkApi) {

    companion object {
        private const val TAG = "EnrichmentInitTask"
    }

    override fun execute() {
        LogHelper.d(TAG, "EnrichmentInitTask execute start")
        BillingConfigFetcher.getInstance().getBillingConfig(
                context,
                object : ResultCallback2<String> {
                    // onError and onFailure only log, at error and warning level. Neither of them
                    // retries or calls EnrichmentManager, so this task sets up the store area only
                    // through onSuccess.
                    override fun onError(statusCode: Int, errorMsg: String) {
                        LogHelper.e(
                                TAG,
                                "getBillingConfig onError. statusCode: $statusCode, errorMsg: $errorMsg"
                        )
                    }

                    override fun onFailure(statusCode: Int, errorMsg: String) {
                        LogHelper.w(
                                TAG,
                                "getBillingConfig onFailure. statusCode: $statusCode, errorMsg: $errorMsg"
                        )
                    }

                    override fun onSuccess(statusCode: Int, data: String) {
                        LogHelper.d(
                                TAG,
                                "getBillingConfig onSuccess. statusCode: $statusCode, data: $data"
                        )
                        // The raw data string from the fetcher is passed unchanged to
                        // initStoreArea, together with the task's context.
                        EnrichmentManager.getInstance().initStoreArea(context, data)
                    }
                })
    }
}
