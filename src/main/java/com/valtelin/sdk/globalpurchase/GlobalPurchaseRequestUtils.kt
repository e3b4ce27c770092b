/*
 * Sends the purchase requests of an in-app purchase to the game server through a per-store request
 * helper. The store helper is chosen from the platform and channel source by getRequestUtils and
 * cached by channel source, and the URL and parameter methods hand their work to that helper.
 * handlePurchase signs and posts a status request, doPurchaseProduct posts an order request, and
 * doStorePurchase posts a delivery request. Each request is launched in GlobalScope on the main
 * dispatcher and answers through ResultCallback2 with code 1 on success, 0 on a server failure and
 * 10001 on a network exception. Every request carries the shared purchase flow id from
 * FlowTrackManager.
 */
package com.valtelin.sdk.globalpurchase

import android.app.Activity
import android.os.Bundle
import android.util.ArrayMap
import com.valtelin.sdk.crypto.SignUtils
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.component.core.model.PlatformInfo.Platform
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.flow.FlowTrackManager
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails
import com.valtelin.sdk.core.purchase.model.StorePurchaseData
import com.valtelin.sdk.data.PurchaseDao
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.purchase3.BasePurchaseHandler
import com.valtelin.sdk.purchase3.IRequestUtils
import com.valtelin.sdk.purchase3.PurchaseEventTracker
import com.valtelin.sdk.purchase3.isGooglePlay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

open class GlobalPurchaseRequestUtils(purchaseDao: PurchaseDao) : BasePurchaseHandler(purchaseDao) {

    /**
     * Holds the helper most recently built by getRequestUtils or passed to setIRequestUtils.
     * getRequestUtils overwrites it each time it builds a new helper, so it need not match the
     * helper that a later call returns from the cache.
     */
    private var requestUtils: IRequestUtils? = null

    protected fun getIRequestUtils(): IRequestUtils? {
        LogHelper.d("GlobalPurchaseRequestUtils", "getIRequestUtils")
        return requestUtils
    }

    /**
     * Always resolves through the "0" channel-source entry, so the helper cached for the default
     * channel decides the submit URL.
     */
    override fun getSubmitURL(platform: Platform): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitURL platform=$platform")
        return getRequestUtils(platform, "0").getSubmitURL(platform)
    }

    protected fun setIRequestUtils(requestUtils: IRequestUtils) {
        LogHelper.d("GlobalPurchaseRequestUtils", "setIRequestUtils <set-?>=$requestUtils")
        this.requestUtils = requestUtils
    }

    /**
     * Returns the submit URL of the helper for this platform and channel source. doPurchaseProduct
     * posts the order request to it.
     */
    override fun getPlatformCode(platform: Platform, channelSource: String): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitURL platform=$platform channelSource=$channelSource")
        return getRequestUtils(platform, channelSource).getSubmitURL(platform)
    }

    /**
     * Keyed by channel source only, with initial room for two entries. The platform matters only
     * when a key is first filled, so later calls with the same source get that first helper
     * whatever platform they pass.
     */
    private val requestUtilsCache = ArrayMap<String, IRequestUtils>(2)

    /**
     * A null channelSource falls back to "0". Example: for a platform outside the listed stores,
     * "deepLinkPopup" builds a PopupGPSyncPurchaseRequestUtils stored under "deepLinkPopup". A
     * null source reads or fills the "0" entry, which for such a platform is a
     * GPSyncPurchaseRequest.
     */
    protected open fun getRequestUtils(platform: Platform, channelSource: String?): IRequestUtils {
        LogHelper.d("GlobalPurchaseRequestUtils", "getRequestUtils platform=$platform channelSource=$channelSource")
        val cs = channelSource ?: "0"
        if (requestUtilsCache[cs] == null) {

            requestUtils = when (platform) {
                Platform.ONESTORE -> OneSyncPurchaseRequestUtils()
                Platform.DMM -> DMMSyncPurchaseRequest()
                Platform.HUAWEI -> HWSyncPurchaseRequest()
                Platform.AMAZON -> CommonSyncPurchaseRequest()
                Platform.APTOIDE -> PurchaseSyncRequestUtils()
                Platform.SAMSUNG -> SamsungSyncPurchaseRequestUtils()
                Platform.RUSTORE -> OneStorePurchaseRequestUtils()

                else -> {
                    //globalPurchase渠道组 channelSource 会有 popup，deepLinkPopup
                    when (cs) {
                        "popup", "deepLinkPopup", "activity" -> PopupGPSyncPurchaseRequestUtils()
                        else -> GPSyncPurchaseRequest()
                    }
                }
            }


            // The !! holds because the when expression just above assigned a non-null helper to
            // requestUtils.
            requestUtilsCache.put(cs, this@GlobalPurchaseRequestUtils.requestUtils!!)
        }

        return requestUtilsCache[cs]!!
    }

    override fun doPurchase(activity: Activity, purchaseInfo: PurchaseInfo, callback: ResultCallback2<JSONObject?>) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getThirdPaymentStatus activity=$activity purchaseInfo=$purchaseInfo callback=$callback")
        // Passes no store-open flag, so handlePurchase sends no isStoreOpen field.
        handlePurchase(activity, purchaseInfo, null, callback)
    }

    override fun handlePurchase(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        reportIsStoreOpen: Int?,
        callback: ResultCallback2<JSONObject?>
    ) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getThirdPaymentStatus activity=$activity purchaseInfo=$purchaseInfo reportIsStoreOpen=$reportIsStoreOpen callback=$callback")

        // Runs before any field is read, so the bundle and the signature both see the filled-in
        // values.
        fillDefaults(purchaseInfo)
        val timeStamp = ActivityUtils.currentTimeStamp()
        val flowId = FlowTrackManager.getOrCreatePurchaseFlowId()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        // The secret key only feeds the signature and is never put into the bundle.
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")

        val brand = SDKInformation.getInstance().deviceBrand
        val networkType = SDKInformation.getInstance().readNetworkType()

        val bundle = Bundle(16)
        // Any change to the pieces or their order changes the sign value. Null serverId, roleLevel
        // or productId adds nothing. Example: serverId "s1", roleLevel null and productId "p9"
        // give secretKey + PRODUCTID + "s1" + brand + networkType + "p9" + timeStamp.
        val signData =
            (secretKey + productId + (if (purchaseInfo.serverId != null) purchaseInfo.serverId else "")
                    + (if (purchaseInfo.roleLevel != null) purchaseInfo.roleLevel else "")
                    + brand
                    + networkType
                    + (if (purchaseInfo.productId != null) purchaseInfo.productId else "")
                    + timeStamp)
        val mTag = "GlobalPurchaseReqUtils"
        bundle.putString("flowId", flowId)
        // gameId carries the SDK-level PRODUCTID, while productId below carries the purchase's own
        // product id. Both are part of the signature.
        bundle.putString("gameId", productId)
        bundle.putString("serverId", purchaseInfo.serverId)
        bundle.putString("roleLevel", purchaseInfo.roleLevel)
        bundle.putString("gameCode", gameCode)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("roleId", purchaseInfo.roleId)
        bundle.putString("roleName", purchaseInfo.roleName)
        bundle.putString("productId", purchaseInfo.productId)
        bundle.putString("loginAccount", purchaseInfo.loginAccount)
        bundle.putString("tagCurrency", purchaseInfo.tagCurrency)
        bundle.putString("tagMoney", purchaseInfo.tagMoney)
        bundle.putString("productDesc", purchaseInfo.productDesc)
        bundle.putString("cpOrderId", purchaseInfo.cpOrderId)
        bundle.putString("cpProductId", purchaseInfo.cpProductId)
        bundle.putString("cpSign", purchaseInfo.cpSign)
        bundle.putString("storeArea", UserInformation.getInstance().storeArea)
        //只有Googleplay会有这些参数，其他渠道不要传递
        if (isGooglePlay(SDKInformation.getInstance().publishPlatform)) {
            if (reportIsStoreOpen != null) {
                bundle.putString("isStoreOpen", reportIsStoreOpen.toString())
            }
        }
        // Signed from the same timeStamp that is sent in the bundle.
        bundle.putString("sign", SignUtils.sign(signData))
        // Runs on the main dispatcher, so the callbacks are invoked on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val url = ApiEndpoints.INSTANCE.isMobileOpen2Path
                val requestEntity = RequestEntity.obtain(bundle)
                val map = CoroutineNetRequestUtils.postRequestServer(url, requestEntity) as JSONObject?
                map?.also {
                    if (it.optInt("result") == 1) {
                        callback.onSuccess(1, it.optJSONObject("data"))
                    } else {
                        callback.onFailure(0, it.optString("msg"))
                    }
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(mTag, "doGetThirdPaymentStatus error! msg = ${e.message}")
                callback.onError(10001, e.message)
            }
        }
    }

    /**
     * Parameters come from the helper for the purchase's platform and channel source, so popup
     * channels can build a different body.
     */
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext")
        return getRequestUtils(purchaseInfo.platform, purchaseInfo.channelSource).getSubmitParams(purchaseInfo, productDetails, ext)
    }

    override fun doPurchaseProduct(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?,
        callback: ResultCallback2<String>
    ) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSDKOrderId activity=$activity " +
                "purchaseInfo=$purchaseInfo " +
                "productDetails=$productDetails " +
                "ext=$ext callback=$callback")

        fillDefaults(purchaseInfo)
        val mTag = "GlobalPurchaseReqUtils"
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // Copies ext into a fresh Bundle, so flowId and the page flag are not written into
                // the caller's bundle.
                val bundle = Bundle()
                if (ext != null) {
                    bundle.putAll(ext)
                }
                bundle.putString("flowId", FlowTrackManager.getOrCreatePurchaseFlowId())
                // Only the "thirdPage" channel source adds isFromSelectPage = "1".
                if (purchaseInfo.channelSource == "thirdPage") {
                    bundle.putString("isFromSelectPage", "1")
                }
                // getSubmitParams and getPlatformCode receive the same platform and channel
                // source. The body and the URL therefore come from the same cached helper.
                val params = getSubmitParams(purchaseInfo, productDetails, bundle)
                val url = getPlatformCode(purchaseInfo.platform, purchaseInfo.channelSource)
                val map = CoroutineNetRequestUtils.postRequestServer(url, params) as JSONObject?
                map?.also {
                    if (it.optInt("result") == 1) {
                        val data = it.optJSONObject("data")
                        // On success only the orderId string from data is returned. A missing data
                        // object yields null.
                        callback.onSuccess(1, data?.optString("orderId"))
                    } else {
                        callback.onFailure(0, it.optString("msg"))
                    }
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(mTag, "requestServerGetOrderId error! msg = ${e.message}")
                callback.onError(10001, e.message)
            }
        }
    }

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo,
        storePurchaseData: StorePurchaseData,
        ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverParams purchaseInfo=$purchaseInfo storePurchaseData=$storePurchaseData ext=$ext")

        // Filled before delegating, so the helper builds the map from completed purchase fields.
        fillDefaults(purchaseInfo)
        val bundle = Bundle()
        if (ext != null) {
            bundle.putAll(ext)
        }
        bundle.putString("flowId", FlowTrackManager.getOrCreatePurchaseFlowId())
        return getRequestUtils(purchaseInfo.platform, purchaseInfo.channelSource).getDeliverParams(purchaseInfo, storePurchaseData, bundle)
    }

    override fun doStorePurchase(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        storePurchaseData: StorePurchaseData,
        ext: Bundle?,
        callback: ResultCallback2<StorePurchaseData>
    ) {
        LogHelper.d("GlobalPurchaseRequestUtils", "requestServerDeliver activity=$activity purchaseInfo=$purchaseInfo purchaseData=$storePurchaseData ext=$ext callback=$callback")

        val mTag = "GlobalPurchaseReqUtils"
        // The delivery map is built on the calling thread before the coroutine starts. Setting
        // retry to "0" afterwards overrides any retry entry the helper put into the map.
        val requestEntity = getDeliverParams(purchaseInfo, storePurchaseData, ext)
        requestEntity["retry"] = "0"
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // resolvePlatformName returns the delivery URL of the helper for this channel
                // source.
                val url = resolvePlatformName(purchaseInfo.platform, purchaseInfo.channelSource)
                val map = CoroutineNetRequestUtils.postRequestServer(url, requestEntity) as JSONObject?
                map?.also {
                    if (it.optInt("result") == 1) {
                        // Success returns the caller's storePurchaseData unchanged. The response
                        // data is passed to PurchaseEventTracker.trackDollars only after the
                        // callback has run.
                        callback.onSuccess(1, storePurchaseData)
                        PurchaseEventTracker.trackDollars(it.optJSONObject("data"))
                    } else {
                        callback.onFailure(0, it.optString("msg"))
                    }
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(mTag, "requestServerDeliver error! msg = ${e.message}")
                callback.onError(10001, e.message)
            }
        }
    }

    override fun getDeliverURL(platform: Platform): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverURL platform=$platform")
        // Like getSubmitURL, this always uses the "0" channel-source entry.
        return getRequestUtils(platform, "0").getDeliverURL(platform)
    }

    override fun resolvePlatformName(platform: Platform, channelSource: String): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverURL platform=$platform channelSource=$channelSource")
        // Returns the delivery URL for the given channel source. doStorePurchase posts the
        // delivery request to it.
        return getRequestUtils(platform, channelSource).getDeliverURL(platform)
    }

    companion object {
        private const val LOG_TAG = "GlobalPurchaseReqUtils"

        /**
         * Logs once, when the companion object is initialized.
         */
        init {
            LogHelper.d("GlobalPurchaseRequestUtils", "<clinit>")
        }
    }
}
