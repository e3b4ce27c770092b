/*
 * Supplies the SDK's host names. It fills a caller-owned map of API domains from a resource string
 * or from brand defaults, and remembers the first host as the main one. It maps numeric function
 * codes to fixed subdomain labels and back. initDomains must run before getMainDomain can return a
 * configured host; until then the brand default is used. It also decides which function codes or
 * URL paths qualify for a domain function. Finally, it posts a signed request and passes the
 * returned data object on through a JSON callback.
 */
package com.valtelin.sdk.domain

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.crypto.SignUtils
import com.valtelin.sdk.callback.JsonCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.callback.SimpleCallback
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.brand.BrandConfig
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.net.host.dr.model.DomainInfo
import com.valtelin.sdk.http2.NetRequestManager
import com.valtelin.sdk.http2.NetRequestMessage
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.hosts.BrandUrlResolver
import com.valtelin.sdk.hosts.DomainProvider
import com.valtelin.sdk.hosts.UrlFactory
import org.json.JSONObject

class DomainManager : DomainProvider {

    override fun getPassportDomain(): String = "gpassport"

    /**
     * Path suffixes checked by isWhitelistedPath; filled once in init and never changed afterwards
     * in this class.
     */
    private val whitelistPaths = HashSet<String?>()

    companion object {
        val TAG: String = "GlobalDomainManager"
        private const val DEFAULT_HOST_KEY = "g1_sdk_default_host"

        // Builds the URL info for function 12, which getDomainName maps to "metadata", with the
        // path "health". BrandUrlResolver then turns it into a full URL for the same function and
        // path.
        fun getHttpsIPDirectTestUrl(): String {
            val urlInfo = UrlFactory.build(12, "health", false, true, true)
            return BrandUrlResolver.getInstance().resolve(
                urlInfo,
                12,
                "health"
            )
        }
    }

    /**
     * Entries match exactly or as a suffix, so the leading slash on
     * "/center/user_info/completion_url" makes it stricter: the bare path
     * "center/user_info/completion_url" does not match it.
     */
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
     * Function 3 matches every path, including null; any other function matches only whitelisted
     * paths.
     */
    override fun matchesFunction(domainFunction: Int, path: String?): Boolean =
        domainFunction == 3 || isWhitelistedPath(path)

    private fun isWhitelistedPath(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        if (whitelistPaths.contains(path)) return true
        for (whitelistPath in whitelistPaths) {
            if (path!!.endsWith(whitelistPath!!)) return true
        }
        return false
    }

    /**
     * Written only by initDomains and read by getMainDomain; it stays null until initDomains runs.
     */
    private var currentHost: String? = null

    /**
     * Adds entries to apiDomainInfos in place without clearing it, so existing keys are
     * overwritten. The main host gets DomainInfo(9, 0, host) and every backup gets DomainInfo(6,
     * 0, host).
     */
    override fun initDomains(
        context: Context,
        apiDomainInfos: MutableMap<String, DomainInfo>,
        staticHosts: Set<String>
    ) {
        val sdkDefaultHost = ResourceUtils.getString(context, DEFAULT_HOST_KEY)
        // A missing or empty resource falls back to the brand's main and backup domains, each with
        // ".com" appended, and the main one becomes currentHost.
        if (sdkDefaultHost == null || sdkDefaultHost.isEmpty()) {
            val mainDomain = BrandConfig.MAIN_DOMAIN + ".com"
            apiDomainInfos[mainDomain] =
                DomainInfo(9, 0, mainDomain)

            val backupDomain = BrandConfig.BACKUP_DOMAIN + ".com"
            apiDomainInfos[backupDomain] =
                DomainInfo(6, 0, backupDomain)

            currentHost = mainDomain
        } else if (sdkDefaultHost.contains(".")) {
            // comma-separated list: the first host is the main one, the rest are backups
            val mainHosts = sdkDefaultHost.split(",")
            // For "a.com,b.com,c.com", a.com gets the main entry and becomes currentHost, while
            // b.com and c.com get backup entries. Parts are not trimmed, so a space after a comma
            // stays in the key.
            for (i in mainHosts.indices) {
                if (i == 0) {
                    apiDomainInfos[mainHosts[i]] = DomainInfo(
                        9,
                        0,
                        mainHosts[i]
                    )
                    currentHost = mainHosts[i]
                } else {
                    apiDomainInfos[mainHosts[i]] =
                        DomainInfo(6, 0, mainHosts[i])
                }
            }
        } else {
            // A value without a dot is stored unsplit as the only main host, even if it contains
            // commas.
            apiDomainInfos[sdkDefaultHost] =
                DomainInfo(9, 0, sdkDefaultHost)
            currentHost = sdkDefaultHost
        }
    }

    /**
     * Returns the labels for functions 1, 7 and 5, that is gpassport, geventsapi and gstore, in
     * that order.
     */
    override fun getStaticHosts(): List<String> {
        return listOf(
            getDomainName(1),
            getDomainName(7),
            getDomainName(5)
        )
    }

    override fun getBackstopDomain(): String {
        return BrandConfig.BACKSTOP_DOMAIN
    }

    /**
     * Same three labels as getStaticHosts, built the same way.
     */
    override fun getPrimaryHosts(): List<String> {
        return listOf(
            getDomainName(1),
            getDomainName(7),
            getDomainName(5)
        )
    }

    /**
     * Prefers brandSLD from the SDK settings, read with the application context; a null or empty
     * value falls back to BrandConfig.BRAND_SLD.
     */
    override fun getSld(): String {
        val sdkInfo = SDKInformation.getInstance()
        val sLD = sdkInfo.getRiverSDKSettings(LAASGlobalApplicationProxy.getContext()).brandSLD
        return if (sLD.isNullOrEmpty()) BrandConfig.BRAND_SLD else sLD
    }

    /**
     * Returns currentHost when initDomains has set it to a non-empty value; otherwise it builds
     * BrandConfig.MAIN_DOMAIN plus ".com", matching the fallback in initDomains.
     */
    override fun getMainDomain(): String {
        return if ((this.currentHost != null) && StringUtils.isNotEmpty(
                this.currentHost
            )
        ) this.currentHost!! else (BrandConfig.MAIN_DOMAIN + ".com")
    }

    /**
     * Only the nine listed codes have labels; codes such as 6, 9 or 10 fall to the else branch.
     * domainToFunction is the inverse for these nine labels.
     */
    override fun getDomainName(function: Int): String {
        return when (function) {
            1 -> "gpassport"
            2 -> "gsupport"
            3 -> "gabres"
            4 -> "gfbapps"
            5 -> "gstore"
            7 -> "geventsapi"
            8 -> "gcollectdata"
            11 -> "gcollect"
            12 -> "metadata"
            else -> ""
        }
    }

    override fun getEncodedSecret(): String {
        return "YOUR_SECRET_KEY"
    }

    /**
     * Reads package name, version code, a timestamp, device brand and the PRODUCTID value, then
     * queues a signed request to the reserve-domain endpoint. The result arrives asynchronously
     * through callback once the request manager runs the message.
     */
    override fun requestHostUpgrade(sld: String, callback: JsonCallback<JSONObject?>) {
        val packageName = SDKInformation.getInstance().getPackageName()
        val versionCode = SDKInformation.getInstance().getVersionCode()
        val timeStamp = CommonUtils.currentTimestamp()
        val deviceBrand = SDKInformation.getInstance().getDeviceBrand()
        val gameId = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID")
        // Concatenates package name, device brand, game id, timestamp, version code and SECRETKEY
        // in that order with no separators, so changing the order changes the signature. Device
        // brand and secret are signed but only the five values below are sent.
        var singStr =
            packageName + deviceBrand + gameId + timeStamp + versionCode + SDKInformation.getInstance()
                .getDataMap().getStringData("SECRETKEY")
        singStr = SignUtils.sign(singStr)
        val requestParams = Bundle(8)
        requestParams.putString("timeStamp", timeStamp)
        requestParams.putString("gameId", gameId)
        requestParams.putString("packageName", packageName)
        requestParams.putString("packageVersion", versionCode)
        requestParams.putString("sign", singStr)
        val request = RequestEntity.obtain(requestParams)
        val manager = NetRequestManager.getInstance()
        val message = NetRequestMessage.obtain()
        message.setMaxRetryTimes(1)
        message.setUrl(ApiEndpoints.INSTANCE.sdkInitReserveDomainPath)
        message.setRequestParams(request)
        message.setRequestMethod(4)
        message.setCallback(object : SimpleCallback<JSONObject?> {
            // Transport errors go straight to the caller's callback without logging.
            override fun callbackError(error: String?) {
                callback.callbackError(error)
            }

            override fun callbackSuccess(paramObject: JSONObject?) {
                // Only result == 1 reaches the callback, with the "data" object, which may be
                // null. Any other response is logged and reaches callbackError with its message.
                if (paramObject != null && paramObject.optInt("result") == 1) {
                    val data = paramObject.optJSONObject("data")
                    LogHelper.i(TAG, "hostUpgrade callbackSuccess data:$data")
                    callback.callbackSuccess(data)
                } else {
                    LogHelper.w(
                        TAG,
                        "hostUpgrade callbackFailed msg:" + paramObject?.optString("msg")
                    )
                    callback.callbackError(paramObject?.optString("msg"))
                }
            }
        })
        manager.enqueueRequest(message)
    }

    /**
     * Prefers brandTLD from the SDK settings; a null or empty value falls back to "com".
     */
    override fun getTld(): String {
        val sdkInfo = SDKInformation.getInstance()
        val tLD =
            sdkInfo.getRiverSDKSettings(LAASGlobalApplicationProxy.getContext()).brandTLD
        return if (tLD.isNullOrEmpty()) "com" else tLD
    }

    /**
     * Inverse of getDomainName for its nine labels. Any other input gives -1, including null or a
     * full host name that merely contains a label.
     */
    override fun domainToFunction(domain: String?): Int {
        return when (domain) {
            "gcollectdata" -> 8
            "gstore" -> 5
            "metadata" -> 12
            "gpassport" -> 1
            "gfbapps" -> 4
            "gcollect" -> 11
            "geventsapi" -> 7
            "gsupport" -> 2
            "gabres" -> 3
            else -> -1
        }
    }
}
