package com.valtelin.sdk.globaldomain

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.callback.SimpleCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.brand.BrandConfig
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.net.URLInfo
import com.valtelin.sdk.core.net.host.dr.model.DomainInfo
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.domain.DomainManager
import com.valtelin.sdk.domain.HostDRManager
import com.valtelin.sdk.domain.HostManager
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.http2.NetRequestManager
import com.valtelin.sdk.http2.NetRequestMessage
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.StringUtils
import org.json.JSONObject

/**
 * GlobalDomainManager - Global domain management implementation.
 *
 * Manages routing of network requests based on configured domains and whitelists.
 */
class GlobalDomainManager : HostManager {

    /**
     * DEFAULT_HOST_KEY names the string resource that init() reads the comma-separated host list
     * from.
     */
    companion object {
        private const val TAG = "GlobalDomainManager"
        private const val DEFAULT_HOST_KEY = "g1_sdk_default_host"

        @JvmStatic
        fun getTag(): String = TAG

        /**
         * Get the HTTPS direct IP test URL for health checking.
         */
        fun getHttpsIPDirectTestUrl(): String {
            // Function 12 is the id that getDomainByFunction maps to the "metadata" prefix.
            val urlInfo: URLInfo? = DomainManager.getUrl(
                12, "health", false, true, true
            )
            return HostDRManager.getInstance().toUrl(urlInfo, 12, "health")
        }
    }

    private val whitelistPaths = HashSet<String>()

    /** Primary API domain chosen while populating the domains in [init]. */
    private var primaryDomain: String? = null

    init {
        whitelistPaths.add("center/servicePrivicy/service")
        whitelistPaths.add("center/servicePrivicy/privicy")
        whitelistPaths.add("login/dirLogin")
        whitelistPaths.add("/center/user_info/completion_url")
        whitelistPaths.add("web_facebook/sdk_login")
        whitelistPaths.add("web_facebook/sdk_bind")
        whitelistPaths.add("web_twitter/sdk_bind")
        whitelistPaths.add("web_twitter/sdk_login")
    }

    /**
     * A null or empty path is never whitelisted. Otherwise an exact match wins first, then any
     * path ending with an entry matches, so "x/login/dirLogin" also passes.
     */
    private fun isWhitelistedPath(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        if (whitelistPaths.contains(path)) return true
        return whitelistPaths.any { path.endsWith(it) }
    }

    /**
     * Populate the API domains from the default host resource.
     *
     * @param context App context
     * @param apiDomainInfos mutable map of domain -> DomainInfo to populate
     * @param staticHosts set of static hosts (not used here)
     */
    override fun init(context: Context, apiDomainInfos: MutableMap<String, DomainInfo>, staticHosts: Set<String>) {
        val hostConfigStr = ResourceUtils.getString(context, DEFAULT_HOST_KEY)
        // There are three cases. An empty resource gives the brand main domain (weight 9) and the
        // backup domain (weight 6). A dotted value is split on commas. Anything else is taken
        // whole as the main domain.
        if (hostConfigStr.isNullOrEmpty()) {
            // Default fallback domains if config string is empty
            val main = "${BrandConfig.MAIN_DOMAIN}.com"
            apiDomainInfos[main] = DomainInfo(9, 0, main)
            val backup = "${BrandConfig.BACKUP_DOMAIN}.com"
            apiDomainInfos[backup] = DomainInfo(6, 0, backup)
            primaryDomain = main
        } else if (hostConfigStr.contains(".")) {
            // Entries are not trimmed, so "a.com, b.com" stores " b.com" with its leading space.
            // For "a.com,b.com,c.com", a.com gets 9 and becomes primaryDomain, while b.com and
            // c.com get 6.
            val domains = hostConfigStr.split(",")
            for (i in domains.indices) {
                if (i == 0) {
                    apiDomainInfos[domains[i]] = DomainInfo(9, 0, domains[i])
                    primaryDomain = domains[i]
                } else {
                    // If the first domain appears again later in the list, this overwrites its
                    // weight with 6, but primaryDomain still points at it.
                    apiDomainInfos[domains[i]] = DomainInfo(6, 0, domains[i])
                }
            }
        } else {
            apiDomainInfos[hostConfigStr] = DomainInfo(9, 0, hostConfigStr)
            primaryDomain = hostConfigStr
        }
    }

    /**
     * Same domain prefixes as [getBackupDomains].
     */
    override fun getBackupIps(): List<String> = getBackupDomains()

    /**
     * Unknown function ids return an empty prefix rather than throwing.
     */
    override fun getDomainByFunction(function: Int): String {
        return when (function) {
            1 -> "gpassport"
            2 -> "gsupport"
            5 -> "gstore"
            4 -> "gfbapps"
            11 -> "gcollect"
            8 -> "gcollectdata"
            7 -> "geventsapi"
            12 -> "metadata"
            3 -> "gabres"
            else -> ""
        }
    }

    /**
     * Brand second-level domain, falling back to the built-in default.
     */
    override fun getPrimaryIp(): String {
        val sdkSettings = SDKInformation.getInstance().getRiverSDKSettings(LAASGlobalApplicationProxy.getContext())
        val brandSLD = sdkSettings.brandSLD
        return if (brandSLD.isNullOrEmpty()) BrandConfig.BRAND_SLD else brandSLD
    }

    /**
     * Domain prefixes of the passport, events and store functions.
     */
    override fun getBackupDomains(): List<String> {
        // The order is passport, events, store. getBackupIps returns this same list.
        return listOf(
            getDomainByFunction(1),
            getDomainByFunction(7),
            getDomainByFunction(5)
        )
    }

    /**
     * Get the primary domain chosen in [init], or the brand main domain.
     */
    override fun getSecondLevelDomain(): String {
        // This falls back when init() has not run or produced no primary domain.
        if (StringUtils.isNotEmpty(primaryDomain)) return primaryDomain!!
        return "${BrandConfig.MAIN_DOMAIN}.com"
    }

    /**
     * Get primary domain TLD.
     */
    override fun getPrimaryDomain(): String {
        val sdkSettings = SDKInformation.getInstance().getRiverSDKSettings(LAASGlobalApplicationProxy.getContext())
        val brandTLD = sdkSettings.brandTLD
        return if (brandTLD.isNullOrEmpty()) "com" else brandTLD
    }

    override fun getReserveDomain(): String = BrandConfig.BACKSTOP_DOMAIN

    override fun getBackupDomain(): String = "zixW*#cZ6R6#lGN1!vwY0!dZe#0nlVYSkkNHuraH!j9gg%YKxmM&o5QZPxTCD#e6"

    override fun getDefaultDomainPrefix(): String = "gpassport"

    // ---------- Domain-to-Function Resolution ----------

    /**
     * Resolve the function ID for a domain prefix string.
     */
    override fun resolveFunction(domain: String?): Int {
        // A null or unrecognised prefix resolves to -1.
        return when (domain) {
            "gpassport" -> 1
            "gsupport" -> 2
            "gfbapps" -> 4
            "gstore" -> 5
            "gabres" -> 3
            "metadata" -> 12
            "gcollect" -> 11
            "gcollectdata" -> 8
            "geventsapi" -> 7
            else -> -1
        }
    }

    /**
     * Fetches domains from backend config asynchronously.
     */
    override fun fetchDomains(sld: String, callback: SimpleCallback<JSONObject?>) {
        val packageName = SDKInformation.getInstance().packageName
        val packageVersion = SDKInformation.getInstance().versionCode
        val timeStamp = CommonUtils.currentTimestamp()
        val deviceId = SDKInformation.getInstance().deviceId
        val gameId = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")

        // The server must concatenate the same fields in this exact order. deviceId and secretKey
        // only feed the signature and are not sent as parameters. timeStamp is both signed and
        // sent, so the one value must be used for both.
        val signStr = packageName + deviceId + gameId + timeStamp + packageVersion + secretKey
        val sign = SignUtil.sign(signStr)

        // The 8 is only an initial capacity hint; five keys are put.
        val params = Bundle(8).apply {
            putString("timeStamp", timeStamp)
            putString("gameId", gameId)
            putString("packageName", packageName)
            putString("packageVersion", packageVersion)
            putString("sign", sign)
        }

        val requestEntity = RequestEntity.obtain(params)

        NetRequestManager.getInstance().enqueueRequest(
            NetRequestMessage.obtain().apply {
                // This retries once at most; the final outcome reaches HostUpgradeCallback.
                setMaxRetryTimes(1)
                setUrl(ApiEndpoints.INSTANCE.sdkInitReserveDomainPath)
                setRequestParams(requestEntity)
                setRequestMethod(4)
                setCallback(HostUpgradeCallback(callback))
            }
        )
    }

    /**
     * Function 3 is always usable; other functions only for whitelisted paths.
     */
    override fun isUsable(domainFunction: Int, path: String?): Boolean {
        // Function 3 is usable for any path, including a null one.
        return domainFunction == 3 || isWhitelistedPath(path)
    }

    /**
     * Handles host upgrade responses.
     */
    class HostUpgradeCallback internal constructor(private val callback: SimpleCallback<JSONObject?>) : SimpleCallback<JSONObject?> {
        override fun callbackSuccess(data: JSONObject?) {
            // A null body or a result other than 1 is logged. The wrapped callback then
            // receives an error with the server message.
            if (data == null || data.optInt("result") != 1) {
                LogHelper.w(getTag(), "hostUpgrade callbackFailed msg:" + data?.optString("msg"))
                callback.callbackError(data?.optString("msg"))
                return
            }
            val realData = data.optJSONObject("data")
            LogHelper.i(getTag(), "hostUpgrade callbackSuccess data:$realData")
            // Only the inner "data" object is passed on, and it can be null when the key is
            // absent.
            callback.callbackSuccess(realData)
        }

        override fun callbackError(data: String?) {
            callback.callbackError(data)
        }
    }
}
