/*
 * Decides delivery for purchases that have no store order id, and for purchases that were given a
 * made-up one. handleMissingPlatformOrderIds fills in the empty order ids and keeps the batch in
 * pendingPurchases. isDeliverable then accepts a purchase if its order id is still empty or if it
 * is in that batch, and removePendingPurchase takes it out again. The batch has to be recorded
 * before filled purchases are checked, because a filled id alone no longer passes the emptiness
 * test.
 */
package com.valtelin.sdk.deliver.helper

import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.purchase.model.StorePurchaseData
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.util.StringUtils

class DefaultPurchaseDeliverHelper : BaseBusinessDeliverHelper() {

    /**
     * Stays null until the first non-empty batch arrives, and each later batch replaces it whole.
     */
    private var pendingPurchases: List<StorePurchaseData>? = null

    private val orderIdPrefix: String = "ORDER37_"

    /**
     * Purchases without an order id, or ones recorded by handleMissingPlatformOrderIds, are delivered here
     */
    override fun isDeliverable(context: Context, purchaseData: StorePurchaseData?): Boolean {
        // A null purchase gives false here, and the pending list holds no nulls, so a null
        // purchase is never deliverable.
        var deliverable = purchaseData?.let { StringUtils.isEmpty(it.orderId) } ?: false
        if (!deliverable) {
            pendingPurchases?.let { deliverable = it.contains(purchaseData) }
        }
        return deliverable
    }

    override fun getProductKey(purchaseData: StorePurchaseData): String {
        // The developer payload is the key when it is present. Otherwise the key is the prefix
        // plus a digest of the raw store data, so the same purchase always gives the same key.
        return if (StringUtils.isNotEmpty(purchaseData.developerPayload)) {
            purchaseData.developerPayload
        } else {
            orderIdPrefix + SignUtil.digest(purchaseData.originPurchaseData)
        }
    }

    override fun getReward(): String = "0"

    fun removePendingPurchase(purchaseData: StorePurchaseData) {
        // The cast works because the list is built with toMutableList. Before any batch is
        // recorded this does nothing.
        pendingPurchases?.let {
            if (it.isNotEmpty()) {
                (it as MutableCollection<StorePurchaseData>).remove(purchaseData)
            }
        }
    }

    /**
     * 处理不存在平台订单号的数据
     */
    fun handleMissingPlatformOrderIds(purchaseDatas: List<StorePurchaseData>?) {
        LogHelper.d("DefaultPurchaseBusiDeliverHelper", "handleMissPlatformOrderId purchaseDatas=$purchaseDatas")
        if (!purchaseDatas.isNullOrEmpty()) {
            purchaseDatas.forEach {
                if (StringUtils.isEmpty(it.orderId)) {
                    // Example: a purchase on platform X gets "X_" followed by the digest. Order
                    // ids that are already present are kept.
                    it.orderId = "${it.platform.name}_${SignUtil.digest(it.originPurchaseData)}"
                }
                LogHelper.i("DefsPurBusiDeliverHelper", "handleMissPlatformOrderId purchaseData:${StringUtils.toJsonString(it)}")
            }
            // A copy is stored, so later changes to the caller's list do not reach it.
            pendingPurchases = purchaseDatas.toMutableList()
        }
    }
}
