/*
 * Handles the pre-registration reward purchase. A purchase is deliverable only when its product id
 * equals the configured pre-register id and it came from Google Play. canDeliver also requires the
 * user to be marked as pre-registered, or not yet marked either way, and to have no reward
 * recorded in the base class's data cache. Keys and filled order ids come from one digest of the
 * raw store data with different prefixes.
 */
package com.valtelin.sdk.preregister

import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.purchase.model.StorePurchaseData
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.deliver.helper.BaseBusinessDeliverHelper
import com.valtelin.sdk.purchase3.PurchaseUtils
import com.valtelin.sdk.util.StringUtils

class PreRegisterPurchaseHelper : BaseBusinessDeliverHelper() {
    private val logTag = "PreRegisterHelper"

    private val orderIdPrefix = "PRE_REGISTER_"

    private val testOrderIdPrefix = "PLAT_PRE_REG_"

    override fun getReward(): String = "1"

    override fun getProductKey(purchaseData: StorePurchaseData): String {
        return orderIdPrefix + SignUtil.digest(purchaseData.originPurchaseData)
    }

    override fun isDeliverable(context: Context, purchaseData: StorePurchaseData?): Boolean {
        purchaseData?.let {
            // The expected id is looked up again on every call. Both the product id and the
            // platform must match, and a null purchase returns false.
            val preRegisterProductId = PurchaseUtils.getPreRegisterProductId2(context)
            return it.productId == preRegisterProductId && isGooglePlatform(it.platform)
        } ?: return false
    }

    override fun canDeliver(context: Context, purchaseData: StorePurchaseData?): Boolean {
        // A user counts as pre-registered when the flag is set or has not been set yet. Any other
        // user is refused outright.
        if (UserInformation.getInstance().isFromPreRegisterNotSet || UserInformation.getInstance().isFromPreRegister) {
            // Even an eligible user is refused once the cache reports the reward as already taken.
            if (dataCache.isGetPreRegisterReward(context)) {
                LogHelper.i(logTag, "you had got the pre-register reward.")
                return false
            }
        } else {
            LogHelper.d(logTag, "用户不是来自于预注册！")
            return false
        }
        return true
    }

    private fun isGooglePlatform(platform: PlatformInfo.Platform): Boolean {
        return platform == PlatformInfo.Platform.GOOGLEPLAY
    }

    fun handleMissingPlatformOrderIds(preRegisterDatas: List<StorePurchaseData>?) {
        if (!preRegisterDatas.isNullOrEmpty()) {
            preRegisterDatas.forEach {
                // Every entry's order id is overwritten, even one that already had a value, and
                // the objects passed in are changed in place.
                it.orderId = testOrderIdPrefix + SignUtil.digest(it.originPurchaseData)
                LogHelper.i(logTag, "handleMissPlatformOrderId purchaseData:${StringUtils.toJsonString(it)}")
            }
        }
    }
}
