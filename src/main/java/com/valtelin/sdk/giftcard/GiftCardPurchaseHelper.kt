/*
 * Recognises gift-card purchases by product id and gives them keys and order ids built from a
 * digest of the raw store data. isDeliverable accepts an id that starts with the test prefix or
 * appears in the pipe-separated list from the SDK settings, and those settings are read again on
 * every check. getProductKey and handleGiftCardPurchases use the same digest with different
 * prefixes, so a purchase's key and its filled order id end in the same suffix.
 */
package com.valtelin.sdk.giftcard

import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.purchase.model.StorePurchaseData
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.deliver.helper.BaseBusinessDeliverHelper
import com.valtelin.sdk.util.StringUtils

class GiftCardPurchaseHelper : BaseBusinessDeliverHelper() {
    private val logTag = "GiftCardPurchaseHelper"

    /**
     * Product ids with this prefix are accepted without looking at the settings list.
     */
    private val testProductIdPrefix = "37promo_"

    private val giftCardProductIdsKey = "r1_sdk_gift_card_productids"

    private val orderIdPrefix = "37PROMO_"

    private val testOrderIdPrefix = "PROMO_"

    override fun getReward(): String = "3"

    override fun getProductKey(purchaseData: StorePurchaseData): String {
        return orderIdPrefix + SignUtil.digest(purchaseData.originPurchaseData)
    }

    override fun isDeliverable(context: Context, purchaseData: StorePurchaseData?): Boolean {
        return purchaseData?.let { isGiftCardProduct(context, purchaseData.productId) } ?: false
    }

    private fun isGiftCardProduct(context: Context, productId: String): Boolean {
        // The emptiness test runs first, so an empty id never reaches the settings lookup and
        // cannot match an empty entry in the list.
        return StringUtils.isNotEmpty(productId) && (productId.startsWith(testProductIdPrefix) || loadGiftCardProductIds(context).contains(productId))
    }

    private fun loadGiftCardProductIds(context: Context): List<String> {
        val giftCardProductIdsString = SDKInformation.getInstance().getRiverSDKSettings(context).giftCardProductIds
        return if (StringUtils.isNotEmpty(giftCardProductIdsString)) {
            // Example: "a|b" gives ["a", "b"], while "a||b" keeps an empty entry in the middle.
            val giftCardProductIds = giftCardProductIdsString.split("|")
            LogHelper.i(logTag, "getGiftCardProductIds found res gift card id list:${giftCardProductIds.joinToString()}")
            return giftCardProductIds
        } else {
            emptyList()
        }
    }

    fun handleGiftCardPurchases(giftCardDatas: List<StorePurchaseData>?) {
        if (!giftCardDatas.isNullOrEmpty()) {
            // Every entry is overwritten, including entries that already had an order id, and the
            // caller's objects are changed in place.
            giftCardDatas.forEach {
                it.orderId = testOrderIdPrefix + SignUtil.digest(it.originPurchaseData)
                LogHelper.i(logTag, "handleMissPlatformOrderId purchaseData:${StringUtils.toJsonString(it)}")
            }
        }
    }
}
