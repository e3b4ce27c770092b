/*
 * Builds the query parameters that SDK web pages receive, either as string maps or as URLs
 * finished by WebViewUtil.buildUrl. getPublicParams collects device, game, role and login values
 * from the SDKInformation and UserInformation singletons, and many page builders start from it and
 * then add page-specific keys. Pages that need a signed login are built in two steps: the page URL
 * is built first, then passed as the forward value of a dir-login or info-completion request made
 * by buildAuthBundle. Purchase pages start from buildPurchaseBundle and add page settings, taking
 * each one from an EnrichmentPageConfig when present and otherwise from PurchaseDao. Every builder
 * creates a fresh Bundle and reads global state at call time, so a result reflects the login and
 * time stamp current at that moment.
 */
package com.valtelin.sdk.globalwebparams

import android.content.Context
import android.os.Bundle
import java.util.Locale
import com.valtelin.sdk.crypto.SignUtils
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.tracking.AfidManager
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.monitor.flow.FlowTrackManager
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.data.PurchaseDao
import com.valtelin.sdk.globalpurchase.EnrichmentPageTarget
import com.valtelin.sdk.global.purchase.manager.sync.EnrichmentPageConfig
import com.valtelin.sdk.prefs.PrefKeys
import com.valtelin.sdk.hosts.BrandUrlResolver
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.privacy.PrivacyUtils
import com.valtelin.sdk.userinfo.UserInfoManager

class GlobalWebParamsWrapper {

    /**
     * Because the companion is named, Java callers reach these members as
     * GlobalWebParamsWrapper.INSTANCE. The class itself holds no instance state.
     */
    companion object INSTANCE {
        private const val TAG = "GlobalWebParamsWrapper"
        private const val PURCHASE_SOURCE = "IAP"
        /**
         * The same "1" serves as a capability flag sent to pages and as the value that
         * isDirectThird is compared against in the purchase builders.
         */
        private const val FLAG_TRUE = "1"

        /**
         * Sends only the given params with the url and adds no public parameters. A null params
         * gives a URL built from the url entry alone.
         */
        fun putParams2URL(url: String, params: Bundle?): String {
            val tempParams = Bundle()
            tempParams.putString("url", url)
            if (params != null) {
                // putAll runs after the url is stored, so a "url" key inside params replaces the
                // url argument.
                tempParams.putAll(params)
            }
            return WebViewUtil.buildUrl(RequestEntity.obtain(tempParams))
        }

        /**
         * The url is put after the public params are collected, so it is the only entry that is
         * not a public value.
         */
        fun putPublicParams2URL(url: String): String {
            val bundle = getPublicParams()
            bundle.putString("url", url)
            return WebViewUtil.buildUrl(RequestEntity.obtain(bundle))
        }

        /**
         * Returns a new Bundle on each call, so callers may overwrite or add keys without
         * affecting other callers.
         */
        fun getPublicParams(): Bundle {
            // 24 is only an initial size hint; the bundle grows when callers add more keys.
            val bundle = Bundle(24)
            bundle.putString("devicePlate", SDKInformation.getInstance().deviceBrand)
            bundle.putString("gameId", SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID"))
            bundle.putString("serverId", UserInformation.getInstance().serverId)
            bundle.putString("roleId", UserInformation.getInstance().roleId)
            bundle.putString("roleName", UserInformation.getInstance().roleName)
            bundle.putString("roleLevel", UserInformation.getInstance().roleLevel)
            bundle.putString("zone", UserInformation.getInstance().appLanguage)
            bundle.putString("country", Locale.getDefault().country)
            val loginAccount = UserInformation.getInstance().loginAccount
            // replace removes every occurrence of the prefix, not only a leading one. For example,
            // "MVFN:abc" becomes "abc" for userName, while loginAccount below keeps the raw
            // "MVFN:abc".
            val formattedAccount = loginAccount.replace("MVFN:", "")
            bundle.putString("userName", formattedAccount)
            bundle.putString("apps", AfidManager.getInstance().getAfid())
            bundle.putString("gpid", SDKInformation.getInstance().adId)
            // loginUID and userId both carry UserInformation.userId, so the page receives the same
            // value under two keys.
            bundle.putString("loginUID", UserInformation.getInstance().userId)
            bundle.putString("loginSign", UserInformation.getInstance().loginToken)
            bundle.putString("loginTimestamp", UserInformation.getInstance().loginTimeStamp)
            bundle.putString("loginAccount", loginAccount)
            bundle.putString("userId", UserInformation.getInstance().userId)
            bundle.putString("sdkToken", SDKInformation.getInstance().getDataBundle().getStringData(PrefKeys.SDK_TOKEN))
            // Read at call time. getUserCenterMap and getWriterUserInfoMap replace it afterwards
            // with a fresh value of their own.
            bundle.putString("timeStamp", ActivityUtils.currentTimeStamp())
            bundle.putString("skinBrand", UserInfoManager.getSkinBrand())
            bundle.putString("isSupportVideoCompress", FLAG_TRUE)
            bundle.putString("isSupportSdkDiagnosis", FLAG_TRUE)
            bundle.putString("isSupportSdkShare", FLAG_TRUE)
            bundle.putString("hybirdProtocol", FLAG_TRUE)
            return bundle
        }

        /**
         * Sent to the user center as a decimal string through toString.
         */
        private fun getUserTypeIndex(): Int {
            return UserInformation.getInstance().curUserType.index
        }

        /**
         * Returns the map itself rather than a URL. host becomes its url entry, and the public
         * params ride along.
         */
        fun getUserCenterMap(host: String): Map<String, String> {
            // Records an "open" event on every call, even when the caller never shows the page.
            RiverDataMonitor.getInstance().trackUserCenter("open")
            val bundle = getPublicParams()
            val userCenterTag = UserInfoManager.loadGlobalSettings(LAASGlobalApplicationProxy.getContext()).getUserCenterTag()
            // customTag is left out entirely when the stored tag is empty, instead of being sent
            // blank.
            if (StringUtils.isNotEmpty(userCenterTag)) {
                bundle.putString("customTag", userCenterTag)
            }
            bundle.putString("timeStamp", ActivityUtils.currentTimeStamp())
            bundle.putString("url", host)
            bundle.putString("originUserType", getUserTypeIndex().toString())
            return RequestEntity.obtain(bundle)
        }

        /**
         * The url of the result is the dir-login endpoint, and forwardURL, usually a fully built
         * page URL, travels inside it as the forward entry. The page is therefore reached through
         * that endpoint.
         */
        fun getDirLoginParamsMap(forwardURL: String): Map<String, String> {
            val bundle = buildAuthBundle(ApiEndpoints.INSTANCE.dirLoginPath, forwardURL)
            val userInformation = UserInformation.getInstance()
            val loginAccount = userInformation.loginAccount
            val userName = loginAccount.replace("MVFN:", "")
            // Adds the public-style account keys next to the auth keys (uid, loginName) from
            // buildAuthBundle, so the endpoint gets both forms of the same login.
            bundle.putString("userName", userName)
            bundle.putString("userId", userInformation.userId)
            bundle.putString("loginUID", userInformation.userId)
            bundle.putString("loginTimestamp", userInformation.loginTimeStamp)
            bundle.putString("loginAccount", loginAccount)
            bundle.putString("sdkToken", SDKInformation.getInstance().getDataBundle().getStringData(PrefKeys.SDK_TOKEN))
            bundle.putString("hybirdProtocol", FLAG_TRUE)
            return RequestEntity.obtain(bundle)
        }

        /**
         * Unlike getDirLoginParamsMap, this adds nothing beyond the signed auth fields and the
         * forward URL.
         */
        fun getCompleteInfoParamsMap(forwardURL: String): Map<String, String> {
            val bundle = buildAuthBundle(ApiEndpoints.INSTANCE.getUserInfoCompletionUrl(), forwardURL)
            return RequestEntity.obtain(bundle)
        }

        /**
         * Produces a two-level request. The inner profile page is signed with the passport key,
         * and the outer info-completion request is signed by buildAuthBundle.
         */
        fun getWriterUserInfoMap(context: Context): Map<String, String> {
            val bundle = getPublicParams()
            // A single time stamp value goes into both the signed string and the timeStamp entry,
            // so the two always match.
            val timeStamp = ActivityUtils.currentTimeStamp()
            val loginAccount = UserInformation.getInstance().loginAccount
            val signData = loginAccount + timeStamp + SDKInformation.getInstance().getDataMap().getStringData("PASSPORTKEY")
            val sign = SignUtils.sign(signData)
            bundle.putString("loginName", loginAccount)
            bundle.putString("token", sign)
            bundle.putString("timeStamp", timeStamp)
            // A "?" is appended to the profile page address before WebViewUtil.buildUrl adds the
            // query values.
            bundle.putString("url", ApiEndpoints.INSTANCE.getPassportRegistProfilePage() + "?")
            // buildAuthBundle reads its own time stamp, so the outer request's timeStamp can
            // differ from the inner one.
            return getCompleteInfoParamsMap(WebViewUtil.buildUrl(RequestEntity.obtain(bundle)))
        }

        /**
         * Same inner page as getFAQMapWithoutLogin, but wrapped in the signed dir-login request.
         */
        fun getFAQMap(): Map<String, String> {
            val bundle = getPublicParams()
            bundle.putString("url", ApiEndpoints.INSTANCE.getSupportMylistPage())
            return getDirLoginParamsMap(WebViewUtil.buildUrl(RequestEntity.obtain(bundle)))
        }

        /**
         * Returns the support page map directly, with public params only and no signed login
         * wrapper.
         */
        fun getFAQMapWithoutLogin(): Map<String, String> {
            val bundle = getPublicParams()
            bundle.putString("url", ApiEndpoints.INSTANCE.getSupportMylistPage())
            return RequestEntity.obtain(bundle)
        }

        /**
         * The target page comes from arguments' "url" entry and is built with public params plus
         * SDK origin keys. The result is then wrapped by getDirLoginParamsMap.
         */
        fun getFloatViewMenuMap(context: Context, arguments: Bundle?): Map<String, String> {
            val bundle = getPublicParams()
            bundle.putString("origin", "sdk")
            // sdkToken is read from the same source as in getPublicParams, so this put stores the
            // same value again.
            bundle.putString("sdkToken", SDKInformation.getInstance().getDataBundle().getStringData(PrefKeys.SDK_TOKEN))
            bundle.putString("gameCode", SDKInformation.getInstance().getDataMap().getStringData("GAMECODE"))
            bundle.putString("plat", SDKInformation.getInstance().getDeviceBrand())
            // language, appLanguage and the public zone all carry UserInformation.appLanguage.
            bundle.putString("language", UserInformation.getInstance().appLanguage)
            bundle.putString("appLanguage", UserInformation.getInstance().appLanguage)
            bundle.putString("cid", "sdk")
            bundle.putString("scid", "sdk")
            // A null arguments, or one without "url", stores a null url in the bundle.
            bundle.putString("url", arguments?.getString("url"))
            return getDirLoginParamsMap(WebViewUtil.buildUrl(RequestEntity.obtain(bundle)))
        }

        /**
         * Builds exactly the same keys and values as getFloatViewMenuMap, from the same sources.
         */
        fun getNotificationFunctionMap(context: Context, arguments: Bundle?): Map<String, String> {
            val bundle = getPublicParams()
            bundle.putString("origin", "sdk")
            bundle.putString("sdkToken", SDKInformation.getInstance().getDataBundle().getStringData(PrefKeys.SDK_TOKEN))
            bundle.putString("gameCode", SDKInformation.getInstance().getDataMap().getStringData("GAMECODE"))
            bundle.putString("plat", SDKInformation.getInstance().getDeviceBrand())
            bundle.putString("language", UserInformation.getInstance().appLanguage)
            bundle.putString("appLanguage", UserInformation.getInstance().appLanguage)
            bundle.putString("cid", "sdk")
            bundle.putString("scid", "sdk")
            bundle.putString("url", arguments?.getString("url"))
            return getDirLoginParamsMap(WebViewUtil.buildUrl(RequestEntity.obtain(bundle)))
        }

        /**
         * Returns a map for the payment page. The page is thirdUrl when it passes validation and
         * otherwise the store pay page, with purchase details and page settings attached.
         */
        fun getRechargeParams(context: Context, param: Bundle?): Map<String, String?> {
            // A missing or non-PurchaseInfo "purchase_info" gives null, and the purchase fields
            // are then left out by buildPurchaseBundle.
            val purchaseParams = param?.getSerializable("purchase_info") as? PurchaseInfo
            val purchaseDao = PurchaseDao()
            val pageConfig = param?.getSerializable("pageConfig") as? EnrichmentPageConfig
            // Each setting falls back on its own. The PurchaseDao value is used when pageConfig is
            // null or when that one field is null. An empty string in pageConfig is kept, not
            // replaced.
            val srtl = pageConfig?.srtl ?: purchaseDao.getSrtl(context)
            val thirdPageVersion = pageConfig?.thirdPageVersion ?: purchaseDao.getThirdPageVersion(context)
            val isDirectThird = pageConfig?.isDirectThird ?: purchaseDao.getDirectThird(context)
            val thirdUrl = pageConfig?.thirdUrl ?: purchaseDao.getThirdUrl(context)
            // A thirdUrl that fails PrivacyUtils.isValidUrl, including an empty one, sends the
            // page to ApiEndpoints.storePayPage instead.
            val baseUrl = if (!PrivacyUtils.isValidUrl(thirdUrl)) ApiEndpoints.INSTANCE.storePayPage else thirdUrl
            val bundle = buildPurchaseBundle(baseUrl, purchaseParams)
            bundle.putString("pageTriggerSource", PURCHASE_SOURCE)
            bundle.putString("isClearBg", FLAG_TRUE)
            bundle.putString("srtl", srtl)
            bundle.putString("thirdPageVersion", thirdPageVersion)
            bundle.putString("isDirectThird", isDirectThird)
            // Copies the bundle into a map through getString. Entries stored as null stay in the
            // map with null values.
            val resultMap = mutableMapOf<String, String?>()
            for (key in bundle.keySet()) {
                resultMap[key] = bundle.getString(key)
            }
            return resultMap
        }

        /**
         * Like getRechargeParams, but targets the select page. It also forwards thirdUrl to that
         * page instead of using it as the base.
         */
        fun getSelectRechargeParams(context: Context, param: Bundle?): Map<String, String?> {
            val purchaseParams = param?.getSerializable("purchase_info") as? PurchaseInfo
            val purchaseDao = PurchaseDao()
            val pageConfig = param?.getSerializable("pageConfig") as? EnrichmentPageConfig
            val selectPage = pageConfig?.transferPage ?: purchaseDao.getTransferPage(context)
            // Only a non-blank invalid value is logged. A blank transferPage falls back to the
            // default without a warning.
            if (!selectPage.isBlank() && !PrivacyUtils.isValidUrl(selectPage)) {
                LogHelper.w(TAG, "Ignore invalid transferPage and use default select page: $selectPage")
            }
            // Any value that fails PrivacyUtils.isValidUrl, blank included, is replaced by
            // ApiEndpoints.getStoreSelectPage.
            val baseUrl = if (!PrivacyUtils.isValidUrl(selectPage)) ApiEndpoints.INSTANCE.getStoreSelectPage() else selectPage
            val bundle = buildPurchaseBundle(baseUrl, purchaseParams)
            val srtl = pageConfig?.srtl ?: purchaseDao.getSrtl(context)
            val thirdPageVersion = pageConfig?.thirdPageVersion ?: purchaseDao.getThirdPageVersion(context)
            val isDirectThird = pageConfig?.isDirectThird ?: purchaseDao.getDirectThird(context)
            val thirdUrl = pageConfig?.thirdUrl ?: purchaseDao.getThirdUrl(context)
            bundle.putString("pageTriggerSource", PURCHASE_SOURCE)
            bundle.putString("isClearBg", FLAG_TRUE)
            bundle.putString("srtl", srtl)
            bundle.putString("thirdPageVersion", thirdPageVersion)
            bundle.putString("isDirectThird", isDirectThird)
            // thirdUrl is sent only when direct-third mode is off. For example, isDirectThird "0"
            // with a non-empty thirdUrl adds the key, while "1" or an empty thirdUrl leaves it
            // out.
            if (isDirectThird != FLAG_TRUE && thirdUrl.isNotEmpty()) {
                bundle.putString("thirdUrl", thirdUrl)
            }
            val resultMap = mutableMapOf<String, String?>()
            for (key in bundle.keySet()) {
                resultMap[key] = bundle.getString(key)
            }
            return resultMap
        }

        /**
         * Unlike the recharge methods, all page settings come from the given pageConfig, with no
         * PurchaseDao fallback, and the result is a finished URL.
         */
        internal fun buildEnrichmentPageUrl(
            target: EnrichmentPageTarget,
            pageConfig: EnrichmentPageConfig,
            purchaseParams: PurchaseInfo?
        ): String {
            val bundle = buildEnrichmentBundle(target, pageConfig, purchaseParams)
            val resultMap = mutableMapOf<String, String?>()
            for (key in bundle.keySet()) {
                resultMap[key] = bundle.getString(key)
            }
            return WebViewUtil.buildUrl(resultMap)
        }

        /**
         * Transit page at baseUrl. isStoreOpen is added on top of the enrichment keys.
         */
        internal fun buildEclTransitPageUrl(
            baseUrl: String,
            pageConfig: EnrichmentPageConfig,
            purchaseParams: PurchaseInfo?,
            isStoreOpen: Int
        ): String {
            val target = EnrichmentPageTarget(baseUrl, false, false)
            val bundle = buildEnrichmentBundle(target, pageConfig, purchaseParams)
            // Sent as its decimal text; for example, 1 becomes "1".
            bundle.putString("isStoreOpen", isStoreOpen.toString())
            val resultMap = mutableMapOf<String, String?>()
            for (key in bundle.keySet()) {
                resultMap[key] = bundle.getString(key)
            }
            return WebViewUtil.buildUrl(resultMap)
        }

        /**
         * Content page whose base is pageConfig.thirdUrl itself. It also carries isStoreOpen and
         * the caller's externalToken.
         */
        internal fun buildEclContentUrl(
            pageConfig: EnrichmentPageConfig,
            isStoreOpen: Int,
            purchaseParams: PurchaseInfo?,
            externalToken: String
        ): String {
            // Because thirdUrl is the base here, what buildEnrichmentBundle does with the thirdUrl
            // entry depends on this target's isDirect.
            val target = EnrichmentPageTarget(pageConfig.thirdUrl, true, false)
            val bundle = buildEnrichmentBundle(target, pageConfig, purchaseParams)
            bundle.putString("isStoreOpen", isStoreOpen.toString())
            bundle.putString("externalToken", externalToken)
            val resultMap = mutableMapOf<String, String?>()
            for (key in bundle.keySet()) {
                resultMap[key] = bundle.getString(key)
            }
            return WebViewUtil.buildUrl(resultMap)
        }

        /**
         * Common base of every purchase page: the url, a flow id from FlowTrackManager, the order
         * fields, and a fresh time stamp.
         */
        private fun buildPurchaseBundle(baseUrl: String, purchaseParams: PurchaseInfo?): Bundle {
            val bundle = Bundle(24)
            bundle.putString("url", baseUrl)
            bundle.putString("flowId", FlowTrackManager.getOrCreatePurchaseFlowId())
            // With no PurchaseInfo, the result holds only url, flowId and timeStamp.
            if (purchaseParams != null) {
                bundle.putString("productId", purchaseParams.productId)
                bundle.putString("serverId", purchaseParams.serverId)
                bundle.putString("roleId", purchaseParams.roleId)
                bundle.putString("roleName", purchaseParams.roleName)
                bundle.putString("roleLevel", purchaseParams.roleLevel)
                bundle.putString("cpOrderId", purchaseParams.cpOrderId)
                bundle.putString("cpSign", purchaseParams.cpSign)
                bundle.putString("cpProductId", purchaseParams.cpProductId)
                bundle.putString("remark", purchaseParams.remark)
                bundle.putString("tagCurrency", purchaseParams.tagCurrency)
                bundle.putString("tagMoney", purchaseParams.tagMoney)
                bundle.putString("productDesc", purchaseParams.productDesc)
                // switchPayType is the only order field skipped when null. The other fields are
                // stored even when their value is null.
                purchaseParams.switchPayType?.let { bundle.putString("switchPayType", it) }
            }
            // Put after the order fields, so a timeStamp never comes from PurchaseInfo.
            bundle.putString("timeStamp", ActivityUtils.currentTimeStamp())
            return bundle
        }

        /**
         * Adds every pageConfig setting to the purchase base. developerName and
         * transferPageVersion appear only in this path, not in the recharge methods.
         */
        private fun buildEnrichmentBundle(
            target: EnrichmentPageTarget,
            pageConfig: EnrichmentPageConfig,
            purchaseParams: PurchaseInfo?
        ): Bundle {
            val bundle = buildPurchaseBundle(target.baseUrl, purchaseParams)
            bundle.putString("pageTriggerSource", PURCHASE_SOURCE)
            bundle.putString("isClearBg", FLAG_TRUE)
            bundle.putString("srtl", pageConfig.srtl)
            bundle.putString("developerName", pageConfig.developerName)
            bundle.putString("thirdPageVersion", pageConfig.thirdPageVersion)
            bundle.putString("transferPageVersion", pageConfig.transferPageVersion)
            bundle.putString("isDirectThird", pageConfig.isDirectThird)
            // All three conditions must hold. For example, a non-direct target with isDirectThird
            // "0" and a non-empty thirdUrl gets the key, while a direct target never does.
            if (!target.isDirect && pageConfig.isDirectThird != FLAG_TRUE && pageConfig.thirdUrl.isNotEmpty()) {
                bundle.putString("thirdUrl", pageConfig.thirdUrl)
            }
            return bundle
        }

        /**
         * Builds the signed login request for an endpoint URL, optionally carrying a page to
         * forward to.
         */
        private fun buildAuthBundle(bizPointURL: String, forwardURL: String?): Bundle {
            var forward = forwardURL
            if (StringUtils.isNotEmpty(forward)) {
                // The resolver runs only on a non-empty forward, so null or empty values skip it.
                forward = BrandUrlResolver.getInstance().resolve(forward)
            }
            val gameId = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID")
            val gameCode = SDKInformation.getInstance().getDataMap().getStringData("GAMECODE")
            val secretKey = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY")
            val zone = UserInformation.getInstance().appLanguage
            val serverId = UserInformation.getInstance().serverId
            // This one value is both signed and sent as timeStamp, so the two agree within a
            // bundle.
            val timeStamp = ActivityUtils.currentTimeStamp()
            val loginName = UserInformation.getInstance().loginAccount
            val loginToken = UserInformation.getInstance().loginToken
            val loginUID = UserInformation.getInstance().userId
            // Read but not used in the signature
            SDKInformation.getInstance().getDataMap().getStringData("PASSPORTKEY")
            val bundle = Bundle(16)
            // Signature over uid, token, game code, timestamp and secret key
            val signData = loginUID + loginToken + gameCode + timeStamp + secretKey
            // Changing the order or set of concatenated values changes the signature. For example,
            // uid "42", token "t", game code "g", time "100" and key "k" give the input
            // "42tg100k".
            val signString = SignUtils.sign(signData)
            bundle.putString("url", bizPointURL)
            bundle.putString("loginName", loginName)
            bundle.putString("loginToken", loginToken)
            bundle.putString("uid", loginUID)
            bundle.putString("sign", signString)
            bundle.putString("timeStamp", timeStamp)
            bundle.putString("zone", zone)
            bundle.putString("serverId", serverId)
            bundle.putString("gameId", gameId)
            bundle.putString("gameCode", gameCode)
            // The forward key is left out when forwardURL is null or empty, rather than sent
            // blank.
            if (StringUtils.isNotEmpty(forward)) {
                bundle.putString("forward", forward)
            }
            return bundle
        }

        /**
         * Plain integer constants exposed through the companion. The values skip 3 and 8.
         */
        const val TYPE_NONE = 0
        const val TYPE_SECOND = 1
        const val TYPE_THIRD = 2
        const val TYPE_FIFTH = 4
        const val TYPE_SIXTH = 5
        const val TYPE_SEVENTH = 6
        const val TYPE_MAIN = 7
        const val TYPE_TENTH = 9
    }
}
