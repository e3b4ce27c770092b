/*
 * Manages a web popup triggered by deep links and the deep link params reported at start. The ad
 * channel callback onSuccess keeps only the deep_link_data and deep_link_sign entries, in a map
 * guarded by a lock. getDeeplinkStartParams empties that map and prefers data read from
 * DeeplinkStorage. It also records a SignUtils value of the chosen pair in popup storage, so a
 * repeated ad channel pair yields an empty Bundle. onActivityNewIntent starts stage 2 of
 * DeepLinkPopupMgr when stored data exists inside a game server. createWebView loads the popup in
 * a pooled, tagged WebView whose JS bridge sends purchase calls to DeeplinkPurchaseHandler.
 */
package com.valtelin.sdk.global.popup.deeplink_popup

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.crypto.SignUtils
import com.valtelin.sdk.deeplink.DeeplinkStorage
import com.valtelin.sdk.deeplink3.DeeplinkParamsCollector
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.popup.TriggerPopupInfo
import com.valtelin.sdk.core.webveiew.SDKWebView
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod
import com.valtelin.sdk.deeplink2.DeepLinkPopupMgr
import com.valtelin.sdk.deeplinkpurchase.DeeplinkPurchaseHandler
import com.valtelin.sdk.floatpopup.GlobalBasePopupManager
import com.valtelin.sdk.global.popup.GlobalSDKPopupJSMethod
import com.valtelin.sdk.popupprefs.PopupPrefs
import com.valtelin.sdk.prefs.RoleInfo
import com.valtelin.sdk.globalwebparams.WebLauncherHelper
import org.json.JSONObject

object GlobalDeeplinkPopupMgr
    : GlobalBasePopupManager(), ResultCallback2<Map<String, String>> {

    private const val TAG = "GlobalDeeplinkPopupMgr"
    // Name of the PopupPrefs store set in init; the same store also holds the used-params flags
    // written by getDeeplinkStartParams.
    private const val SP_STORAGE_NAME2 = "LAASGLOBAL_DP_POPUP_SP_STORAGE"

    // Values for sourceUsed; only SOURCE_AD_CHANNEL is checked against the used-params flag.
    private const val SOURCE_COLLECTED = 1
    private const val SOURCE_AD_CHANNEL = 2

    // Deep link params received from the ad channel callback
    private val adChannelParams = HashMap<String, String>(4)
    // Every read, clear and write of adChannelParams happens inside synchronized blocks on this
    // object, so a reader never sees a half-replaced map.
    private val lock = Any()

    init {
        // Runs when the object is first accessed, before any other member of it is used.
        setPopupStorage(PopupPrefs(SP_STORAGE_NAME2))
    }

    /**
     * Override loadConfig to add triggerMode before passing to parent
     */
    override fun loadConfig(sdkPopupData: JSONObject) {
        // Add triggerMode to sdkPopupData
        try {
            // Changes the caller's JSONObject in place and overwrites any triggerMode already
            // present.
            sdkPopupData.put("triggerMode", 1)
        } catch (e: java.lang.Exception) {
            LogHelper.w(TAG, "Failed to add trigger mode to sdkPopupData: ${e.message}")
            // Continue with original JSON if modification fails
        }

        // Call parent loadConfig with the modified JSON
        super.loadConfig(sdkPopupData)
    }

    // onActivityNewIntent: 读取 DP 采集数据，并尝试触发弹窗
    fun onActivityNewIntent(context: Context) {
        // Only tests whether stored data exists: the values are logged but not passed on, and
        // nothing is cleared here, so getDeeplinkStartParams still sees them.
        val bundle = DeeplinkStorage.readBundle()
        val collectedDeeplinkDataValue =
            bundle.getString(DEEP_LINK_DATA_KEY)
        val collectedDeeplinkSignValue =
            bundle.getString(DEEP_LINK_SIGN_KEY)

        if (collectedDeeplinkDataValue != null
            || collectedDeeplinkSignValue != null) {
            val inGameServer = UserInformation.getInstance().inGameServer()
            LogHelper.i(TAG,
                "found deeplink data in onActivityNewIntent！"
                        + "inGameServer: " + inGameServer
                        + " collectedDeeplinkDataValue: " + collectedDeeplinkDataValue
                        + " collectedDeeplinkSignValue: " + collectedDeeplinkSignValue
            )
            // Outside a game server nothing is triggered and the stored data stays for a later
            // call.
            if (inGameServer) {
                val roleInfo = RoleInfo(
                    UserInformation.getInstance().getServerId(),
                    UserInformation.getInstance().getRoleId(),
                    UserInformation.getInstance().getRoleName(),
                    UserInformation.getInstance().getRoleLevel())
                // Stage 2 is passed as a fixed value, with role info from UserInformation and an
                // empty map of extra params.
                DeepLinkPopupMgr.INSTANCE.startStage(
                    context,
                    2,
                    roleInfo,
                    HashMap()
                )
            }
        }
    }

    private const val DEEP_LINK_DATA_KEY: String = "deep_link_data"
    private const val DEEP_LINK_SIGN_KEY: String = "deep_link_sign"

    /**
     * Get deeplink start params bundle for reporting
     * 1. Prioritizes collected DP data over AdChannel params
     * 2. Clears collected DP data if it was found
     * 3. Prevents reuse of AdChannel params between app launches by persisting a hash of the used params.
     * @return Bundle containing deepLinkData and deepLinkSign, or an empty Bundle if the AdChannel params were already used.
     */
    fun getDeeplinkStartParams(): Bundle {
        // Returned empty when neither source has data.
        val result = Bundle(2)
        val context: Context =
            LAASGlobalApplicationProxy.getContext()

        var finalDeeplinkData: String? = null
        var finalDeeplinkSign: String? = null
        var sourceUsed = 0 // To track which source was used: 1 for Collected, 2 for AdChannel

        // Get AdChannel params (from adChannelParams)
        val adChannelData: String?
        val adChannelSign: String?
        synchronized(lock) {
            // Reading and clearing in one locked block consumes ad channel params on the first
            // call, even when collected data wins and they go unused.
            adChannelData = adChannelParams[DEEP_LINK_DATA_KEY]
            adChannelSign = adChannelParams[DEEP_LINK_SIGN_KEY]

            adChannelParams.clear()
        }

        // Get Collected DP data from DeeplinkStorage
        val collectedDeeplinkData: String?
        val collectedDeeplinkSign: String?

        val storage: DeeplinkStorage = DeeplinkStorage
        val bundle: Bundle = storage.readBundle()
        collectedDeeplinkData = bundle.getString(DEEP_LINK_DATA_KEY)
        collectedDeeplinkSign = bundle.getString(DEEP_LINK_SIGN_KEY)

        if (collectedDeeplinkData != null || collectedDeeplinkSign != null) {
            // Clearing happens before the choice below, whether or not the collected values end up
            // reported.
            DeeplinkParamsCollector.INSTANCE.clearCache(context)
        }

        // Collected data wins if either of its values is present; e.g. collected sign only with an
        // ad channel data and sign pair reports data "" and the collected sign, and the ad channel
        // pair is lost.
        if (collectedDeeplinkData != null || collectedDeeplinkSign != null) {
            finalDeeplinkData = collectedDeeplinkData
            finalDeeplinkSign = collectedDeeplinkSign
            sourceUsed = SOURCE_COLLECTED
        } else if (adChannelData != null || adChannelSign != null) {
            finalDeeplinkData = adChannelData
            finalDeeplinkSign = adChannelSign
            sourceUsed = SOURCE_AD_CHANNEL
        }

        // If either data or sign is available, construct the Bundle
        if (finalDeeplinkData != null || finalDeeplinkSign != null) {
            // A missing half is written as an empty string, so once either value exists both keys
            // are present.
            result.putString("deepLinkData", finalDeeplinkData?:"")
            LogHelper.i(
                TAG, "Final value for reporting deep_link_data: "
                        + finalDeeplinkData
                        + " (AdChannel: " + adChannelData
                        + ", DP Collected: "
                        + collectedDeeplinkData + ")")

            result.putString("deepLinkSign", finalDeeplinkSign?:"")
            LogHelper.i(
                TAG, "Final value for reporting deep_link_sign: "
                        + finalDeeplinkSign
                        + " (AdChannel: " + adChannelSign
                        + ", DP Collected: "
                        + collectedDeeplinkSign + ")")

            LogHelper.i(TAG, "Final Deeplink Start Params Bundle for reporting: " + result)

            val dataSignFlag =
                java.lang.StringBuilder().append(finalDeeplinkData?:"").append(finalDeeplinkSign?:"").toString()
            // Data and sign are joined with no separator, so data "ab" with sign "c" gives the
            // same key as data "a" with sign "bc".
            val pgkHash: String = SignUtils.sign(dataSignFlag)
            // Only ad channel params are refused on reuse; collected data is reported again even
            // when its key is already set.
            if (sourceUsed == SOURCE_AD_CHANNEL
                && getPopupStorage().getKeyStatus(context, pgkHash)) {
                LogHelper.i(
                    TAG, "AdChannel params already used！"
                            + "sign:" + adChannelSign + " data:"
                            + adChannelData + ")")
                // The key is never unset here, so this pair stays refused on every later call.
                return Bundle(0)
            }

            // Always update and persist the flag
            getPopupStorage().setKeyStatus(context, pgkHash, true)
        }
        return result
    }

    // onSuccess: 针对广告渠道参数，仅暂存，不触发 DeeplinkPopupManager
    override fun onSuccess(
        statusCode: Int,
        conversionData: Map<String, String>?
    ) {
        LogHelper.i(
            TAG, "Ad Channel Callback onSuccess. Status: "
                    + statusCode
        )
        // Null or empty data leaves earlier params untouched; only a non-empty result replaces
        // them.
        if (conversionData != null
            && !conversionData.isEmpty()
        ) {
            synchronized(lock) {
                // Cleared even if the new data has no deep link keys, so such a callback drops the
                // previous pair.
                adChannelParams.clear() // 清空旧广告数据

                val conversionDataEntries: Set<Map.Entry<String, String>> =
                    conversionData.entries

                for ((key, value) in conversionDataEntries) {
                    // 仅记录 deep_link 相关参数
                    if (DEEP_LINK_DATA_KEY == key
                        || DEEP_LINK_SIGN_KEY == key
                    ) {
                        adChannelParams[key] = value
                        LogHelper.d(
                            TAG,
                            "Ad Channel Specific Param found: " + key + " = " + value
                        )
                    }

                    // 再打印所有参数，方便调试
                    LogHelper.d(
                        TAG,
                        "Ad Channel Param : " + key + " = " + value
                    )
                }
            }
        } else {
            LogHelper.i(
                TAG,
                "No conversion data received from ad channel callback or data is empty."
            )
        }
    }

    // Only logged; stored ad channel params are unaffected.
    override fun onError(statusCode: Int, errorMsg: String?) {
        LogHelper.e(
            TAG, "Ad Channel Callback onError. Status: "
                    + statusCode + ", Message: "
                    + errorMsg
        )
    }

    // Only logged, like onError; a failure leaves earlier params in place.
    override fun onFailure(statusCode: Int, errorMsg: String?) {
        LogHelper.e(
            TAG, "Ad Channel Callback onFailure. Status: "
                    + statusCode + ", Message: "
                    + errorMsg
        )
    }

    override fun createWebView(
        context: Context?,
        triggerPopupInfo: TriggerPopupInfo
    ): SDKWebView? {
        // Build the popup link URL
        val srtlWebLoginUrlConfig = WebLauncherHelper
        // A missing config or popupLink becomes an empty string passed to buildDirLoginUrl.
        val dirLoginUrl = srtlWebLoginUrlConfig.buildDirLoginUrl(
            triggerPopupInfo.config?.popupLink.orEmpty()
        )

        // Generate tag for the WebView
        val highlightActionId = triggerPopupInfo.tcaActionId
        // The same tag is used to obtain the WebView and to reserve it below, tying the pooled
        // instance to this action id.
        val tag = generateWebViewTag(highlightActionId)

        // Create WebView using WebViewPool
        val webView: SDKWebView = WebViewPool.getInstance().obtainWebView(
            context ?: LAASGlobalApplicationProxy.getContext(), tag, true)

        // Set JS interface
        val jsMethod: SDKJSMethod = GlobalDeepLinkPopupJSMethod(triggerPopupInfo, this)
        // The bridge is added before loadUrl because addJavascriptInterface only takes effect on
        // the next page load; the page reaches it as sdkCtrl.
        jsMethod.setWebView(webView)
        webView.addJavascriptInterface(jsMethod, "sdkCtrl")

        // Load URL
        webView.loadUrl(dirLoginUrl)

        // Add webview to pool for future reuse
        WebViewPool.getInstance().reserveTaggedWebView(tag, webView)

        // The returned instance is the same one kept in the pool under tag.
        return webView
    }

    // Keeps the base bridge but sends in-app purchase and product queries to a new
    // DeeplinkPurchaseHandler on each call.
    private class GlobalDeepLinkPopupJSMethod(
        private val triggerPopupInfo: TriggerPopupInfo,
        private val popupMgr: GlobalBasePopupManager
    ) : GlobalSDKPopupJSMethod(triggerPopupInfo, popupMgr) {
        override fun startInAppPurchase(jsonParams: String) {
            DeeplinkPurchaseHandler().startInAppPurchase(createActivityStrategyContext(), jsonParams)
        }

        override fun queryProductDetails(jsonParams: String) {
            DeeplinkPurchaseHandler().queryProductDetails(createActivityStrategyContext(), jsonParams)
        }
    }

    override val logTag: String
        get() = TAG

    override fun getContentViewClassName(): String {
        // Given as a string, so the compiler does not check that this class exists or matches its
        // package.
        return "com.valtelin.sdk.global.popup.deeplink_popup.GlobalDPPopupWebContentView"
    }
}
