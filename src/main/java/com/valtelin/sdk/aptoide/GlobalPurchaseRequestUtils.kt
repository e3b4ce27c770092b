/*
 * Routes in-app purchase server calls through a builder chosen by store platform and channel
 * source. resolveRequestUtils creates one builder per channel and caches it, and every URL and
 * parameter method asks it for that builder. The flow has three server steps: prepareOrder posts a
 * signed status query, purchaseProduct gets an order id from the submit URL, and purchaseStore
 * posts the store receipt to the deliver URL. Each step posts from a coroutine on the main
 * dispatcher. A JSON result of 1 goes to onSuccess, any other result goes to onFailure with the
 * server's msg, and a network exception goes to onError with code 10001.
 */
package com.valtelin.sdk.aptoide

import android.app.Activity
import android.os.Bundle
import android.util.ArrayMap
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils
import com.valtelin.sdk.core.purchase.dao2.PurchasePrefs
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails
import com.valtelin.sdk.core.purchase.model.StorePurchaseData
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.purchase2.AbstractPurchaseBusiness
import com.valtelin.sdk.purchase2.PurchaseRequestBuilder
import com.valtelin.sdk.purchase2.PurchaseTracker
import com.valtelin.sdk.util.CommonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

open class GlobalPurchaseRequestUtils(purchaseDao: PurchasePrefs) : AbstractPurchaseBusiness(purchaseDao) {

    /**
     * Holds the builder most recently created by resolveRequestUtils; it is not updated when a
     * cached builder is returned, so it can differ from the one serving the current channel.
     */
    private var currentRequestUtils: PurchaseRequestBuilder? = null

    /**
     * Keys are channel-source strings, with null already mapped to "0"; entries are never removed,
     * so a builder lives as long as this object.
     */
    private val requestUtilsByChannel: ArrayMap<String, PurchaseRequestBuilder> = ArrayMap(2)

    /**
     * Reads and writes the same currentRequestUtils slot that resolveRequestUtils fills, adding a
     * debug log on each access.
     */
    protected var requestUtils: PurchaseRequestBuilder?
        get() {
            LogHelper.d(DEBUG_TAG, "getIRequestUtils")
            return currentRequestUtils
        }
        set(arg) {
            LogHelper.d(DEBUG_TAG, "setIRequestUtils <set-?>=$arg")
            currentRequestUtils = arg
        }


    // One request builder is cached per channel source; the first platform seen for a channel decides it.
    protected open fun resolveRequestUtils(
        platform: PlatformInfo.Platform, channelSource: String?
    ): PurchaseRequestBuilder {
        LogHelper.d(DEBUG_TAG, "getRequestUtils platform=$platform channelSource=$channelSource")
        // A null channel source shares the "0" slot that getSubmitUrl and getDeliverUrl pass
        // explicitly, so all three reach the same cached builder.
        val channel = channelSource ?: "0"
        if (requestUtilsByChannel[channel] == null) {
            val created = when (platform) {
                PlatformInfo.Platform.ONESTORE -> OneSyncPurchaseRequestUtils()
                PlatformInfo.Platform.HUAWEI -> HWSyncPurchaseRequestUtils()
                PlatformInfo.Platform.AMAZON -> DmmSignedPurchaseRequest()
                PlatformInfo.Platform.SAMSUNG -> SamsungSyncPurchaseRequestUtils()
                PlatformInfo.Platform.DMM -> DmmSyncPurchaseRequest()
                PlatformInfo.Platform.APTOIDE -> AptoideSyncPurchaseRequest()
                else -> if (channel == "popup" || channel == "deepLinkPopup" || channel == "activity") {
                    PopupGPSyncPurchaseRequestUtils()
                } else {
                    GpSyncPurchaseRequest()
                }
            }
            currentRequestUtils = created
            requestUtilsByChannel.put(channel, created)
        }
        // The entry was either present or put just above, so the lookup finds a builder here.
        return requestUtilsByChannel[channel]!!
    }

    /**
     * Asks the server for a third-party payment status and passes the server's data object to the
     * callback; the request is signed from config values, device info and purchase fields.
     */
    override fun prepareOrder(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        callback: RequestCallback<JSONObject>
    ) {
        LogHelper.d(
            DEBUG_TAG,
            "getThirdPaymentStatus activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + callback
        )
        reportPurchase(purchaseInfo)
        val timeStamp = CommonUtils.currentTimestamp()
        val gameCode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val key = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val cd = SDKInformation.getInstance().deviceId
        val ct = SDKInformation.getInstance().connectionType
        // The concatenation order is the signed input, so it must not change; gameCode, roleId,
        // roleName and the other later fields go into the Bundle but are not part of the signed
        // string.
        val dataStr = key + productId + purchaseInfo.serverId + purchaseInfo.roleLevel + cd + ct + purchaseInfo.productId + timeStamp
        val parameters = Bundle(16)
        parameters.putString("gameId", productId)
        parameters.putString("serverId", purchaseInfo.serverId)
        parameters.putString("roleLevel", purchaseInfo.roleLevel)
        parameters.putString("gameCode", gameCode)
        parameters.putString("timeStamp", timeStamp)
        parameters.putString("roleId", purchaseInfo.roleId)
        parameters.putString("roleName", purchaseInfo.roleName)
        parameters.putString("productId", purchaseInfo.productId)
        parameters.putString("loginAccount", purchaseInfo.loginAccount)
        parameters.putString("tagCurrency", purchaseInfo.tagCurrency)
        parameters.putString("tagMoney", purchaseInfo.tagMoney)
        parameters.putString("productDesc", purchaseInfo.productDesc)
        parameters.putString("cpOrderId", purchaseInfo.cpOrderId)
        parameters.putString("cpProductId", purchaseInfo.cpProductId)
        parameters.putString("storeArea", UserInformation.getInstance().storeArea)
        parameters.putString("sign", SignUtil.sign(dataStr))
        // The Bundle is filled before launch, and the callback runs on the main dispatcher after
        // the suspending post returns.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val url = ApiEndpoints.ServerUrls.getThirdPaymentStatusPath()
                val ret = CoroutineNetRequestUtils.postRequestServer(
                    url,
                    RequestEntity.obtain(parameters)
                ) as JSONObject?

                ret?.run {
                    // Only result 1 counts as success; a missing result reads as 0 through optInt
                    // and takes the failure branch.
                    if (optInt("result") == 1) {
                        callback.onSuccess(1, optJSONObject("data"))
                    } else {
                        callback.onFailure(0, optString("msg"))
                    }
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(LOG_TAG, "doGetThirdPaymentStatus error! msg = " + e.message)
                callback.onError(10001, e.message)
            }
        }
    }

    /**
     * Always resolves through the "0" channel, so the builder cached for "0" answers even if a
     * caller meant another channel.
     */
    override fun getSubmitUrl(platform: PlatformInfo.Platform): String {
        LogHelper.d(DEBUG_TAG, "getSubmitURL platform=$platform")
        return resolveRequestUtils(platform, "0").buildPlatformName(platform)
    }

    /**
     * purchaseProduct uses this value as the URL it posts the submit parameters to.
     */
    override fun getPlatformCode(platform: PlatformInfo.Platform, channelSource: String): String {
        LogHelper.d(DEBUG_TAG, "getSubmitURL platform=$platform channelSource=$channelSource")
        return resolveRequestUtils(platform, channelSource).buildPlatformName(platform)
    }

    override fun getDeliverUrl(platform: PlatformInfo.Platform): String {
        LogHelper.d(DEBUG_TAG, "getDeliverURL platform=$platform")
        return resolveRequestUtils(platform, "0").buildPlatformParam(platform)
    }

    /**
     * purchaseStore uses this value as the URL it posts the delivery parameters to.
     */
    override fun getPlatformName(platform: PlatformInfo.Platform, channelSource: String?): String {
        LogHelper.d(DEBUG_TAG, "getDeliverURL platform=$platform channelSource=$channelSource")
        return resolveRequestUtils(platform, channelSource).buildPlatformParam(platform)
    }

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo, productDetails: PurchaseProductDetails, ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            DEBUG_TAG,
            "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext
        )
        return resolveRequestUtils(purchaseInfo.platform, purchaseInfo.channelSource)
            .getSubmitParams(purchaseInfo, productDetails, ext)
    }

    /**
     * Creates an order on the server and hands the callback the orderId from the response's data
     * object. The URL and parameters are built inside the coroutine, so the builder is resolved at
     * that point.
     */
    override fun purchaseProduct(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?,
        callback: RequestCallback<String?>
    ) {
        LogHelper.d(
            DEBUG_TAG,
            "getSDKOrderId activity=" + activity + " purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext + " callback=" + callback
        )
        reportPurchase(purchaseInfo)
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val url = getPlatformCode(purchaseInfo.platform, purchaseInfo.channelSource)
                val params = getSubmitParams(purchaseInfo, productDetails, ext)
                val ret = CoroutineNetRequestUtils.postRequestServer(
                    url,
                    params
                ) as JSONObject?

                ret?.run {
                    if (optInt("result") == 1) {
                        // If data or orderId is absent, the optional chain and optString give null
                        // or an empty string rather than throwing.
                        callback.onSuccess(1, optJSONObject("data")?.optString("orderId"))
                    } else {
                        callback.onFailure(0, optString("msg"))
                    }
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(LOG_TAG, "requestServerGetOrderId error! msg = " + e.message)
                callback.onError(10001, e.message)
            }
        }
    }

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo, storePurchaseData: StorePurchaseData, ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            DEBUG_TAG,
            "getDeliverParams purchaseInfo=" + purchaseInfo + " storePurchaseData=" + storePurchaseData + " ext=" + ext
        )
        // reportPurchase runs here, so any caller that builds delivery parameters also reports the
        // purchase, including purchaseStore.
        reportPurchase(purchaseInfo)
        return resolveRequestUtils(purchaseInfo.platform, purchaseInfo.channelSource)
            .getDeliverParams(purchaseInfo, storePurchaseData, ext)
    }

    /**
     * Sends the store purchase data to the server for delivery, and on success returns the same
     * StorePurchaseData object to the callback.
     */
    override fun purchaseStore(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        storePurchaseData: StorePurchaseData,
        ext: Bundle?,
        callback: RequestCallback<StorePurchaseData?>
    ) {
        LogHelper.d(
            DEBUG_TAG,
            "requestServerDeliver activity=" + activity + " purchaseInfo=" + purchaseInfo + " purchaseData=" + storePurchaseData + " ext=" + ext + " callback=" + callback
        )
        // The map from the builder is cast to a mutable map so that the retry flag can be added;
        // this happens on the calling thread, before the coroutine starts.
        val params = getDeliverParams(purchaseInfo, storePurchaseData, ext) as MutableMap<String, String>
        params["retry"] = "0"
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val url = getPlatformName(purchaseInfo.platform, purchaseInfo.channelSource)
                val ret = CoroutineNetRequestUtils.postRequestServer(
                    url,
                    params
                ) as JSONObject?

                ret?.run {
                    if (optInt("result") == 1) {
                        callback.onSuccess(1, storePurchaseData)
                        // Dollar tracking runs after the success callback and gets the response's
                        // data object, which may be null if the server omits it.
                        PurchaseTracker.trackDollars(optJSONObject("data"))
                    } else {
                        callback.onFailure(0, optString("msg"))
                    }
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(LOG_TAG, "requestServerDeliver error! msg = " + e.message)
                callback.onError(10001, e.message)
            }
        }
    }

    companion object {
        private const val LOG_TAG = "GlobalPurchaseReqUtils"
        private const val DEBUG_TAG = "GlobalPurchaseRequestUtils"

        /**
         * Logs once, when the class is first initialized.
         */
        init {
            LogHelper.d(DEBUG_TAG, "<clinit>")
        }
    }
}
