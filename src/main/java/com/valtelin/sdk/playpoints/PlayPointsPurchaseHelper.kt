/*
 * Identifies play-points purchases by product id and derives their keys and order ids from a
 * digest of the raw store data. A product id qualifies if it starts with the test prefix or is
 * listed in the pipe-separated play-points setting, which is fetched again on every call. The key
 * and the test-stage order id share the digest and differ only in their prefix.
 */
package com.valtelin.sdk.playpoints

import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.purchase.model.StorePurchaseData
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.deliver.helper.BaseBusinessDeliverHelper
import com.valtelin.sdk.util.StringUtils

class PlayPointsPurchaseHelper : BaseBusinessDeliverHelper() {
    private val logTag = "PlayPointsPursHelper"

    private val orderIdPrefix: String = "37POINTS_"

    /**
     * Ids with this prefix qualify even when the settings list is empty.
     */
    private val testProductIdPrefix = "37points_"

    private val testOrderIdPrefix = "POINTS_"

    override fun getReward(): String = "2"

    override fun getProductKey(purchaseData: StorePurchaseData): String {
        return orderIdPrefix + SignUtil.digest(purchaseData.originPurchaseData)
    }

    override fun isDeliverable(context: Context, purchaseData: StorePurchaseData?): Boolean {
        return purchaseData?.let { isPlayPointsProduct(context, purchaseData.productId) } ?: false
    }

    fun isPlayPointsProduct(context: Context, productId: String): Boolean {
        // The empty-id check runs before the prefix and list checks, so an empty id is rejected
        // without loading settings.
        return StringUtils.isNotEmpty(productId) && (productId.startsWith(testProductIdPrefix) || loadPlayPointsProductIds(context).contains(productId))
    }

    private fun loadPlayPointsProductIds(context: Context): List<String> {
        val playPointsProductIdsString = SDKInformation.getInstance().getRiverSDKSettings(context).playPointsProductIds
        return if (StringUtils.isNotEmpty(playPointsProductIdsString)) {
            // Example: "p1|p2" splits into ["p1", "p2"], and a trailing pipe adds an empty entry
            // that no non-empty id can match.
            val playPointsProductIds = playPointsProductIdsString.split("|")
            LogHelper.i(logTag, "getPlayPointsProductIds found res play points id list:${playPointsProductIds.joinToString()}")
            return playPointsProductIds
        } else {
            emptyList()
        }
    }

    fun handleTestStagePurchases(playPointsDatas: List<StorePurchaseData>?) {
        if (!playPointsDatas.isNullOrEmpty()) {
            // Replaces the order id on every entry, whatever it held before, by changing the
            // passed objects directly.
            playPointsDatas.forEach {
                it.orderId = testOrderIdPrefix + SignUtil.digest(it.originPurchaseData)
                LogHelper.i(logTag, "handlePointsPurchasesInTestStage purchaseData:${StringUtils.toJsonString(it)}")
            }
        }
    }
}
