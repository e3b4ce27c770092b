/*
 * Reads reserve-domain JSON from Firebase Remote Config and turns it into MultiDomainInfo for
 * domain type 10. A key derived from the app's package name is tried first, with the generic
 * reserveDomain key as the fallback. The JSON supplies the scheme, inner API domains and IPs,
 * backstop request IPs and brand domains through base-class parsers, and an isInvalidInNewVersion
 * flag of "1" discards them all in favour of an empty result.
 */
package com.valtelin.sdk.upgrade

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.valtelin.sdk.core.net.host.dr.model.DomainInfo
import com.valtelin.sdk.core.net.host.dr.model.MultiDomainInfo
import com.valtelin.sdk.util.StringUtils
import org.json.JSONException
import org.json.JSONObject

class FirebaseRemoteConfigUpgradeService2 : BaseUpgradeService<FirebaseRemoteConfig?>() {
    /**
     * When this JSON field equals "1", upgradeV2 returns a MultiDomainInfo holding only the domain
     * type.
     */
    private val invalidVersionKey = "isInvalidInNewVersion"

    override fun getDomainType(): Int {
        return 10
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun getName(): String {
        return "FirebaseRCUpgradeServiceV2"
    }

    override fun upgrade(source: FirebaseRemoteConfig?, secretKey: String?): List<DomainInfo?>? {
        return super.upgrade(source, secretKey)
    }

    override fun upgradeV2(
        context: Context?,
        source: FirebaseRemoteConfig?,
        secretKey: String?
    ): MultiDomainInfo? {

        val packageName = context?.packageName
        var reserveDomainByVersion = source?.getString(getReserveKey(packageName)) ?: ""
        // An empty package-specific value, or a null source, falls back to the generic
        // reserveDomain key, and if that is also empty the result below carries no domains.
        if (StringUtils.isNotEmpty(reserveDomainByVersion)==false) {
            reserveDomainByVersion = source?.getString("reserveDomain") ?: ""
        }

        if (StringUtils.isEmpty(reserveDomainByVersion)) {
            return MultiDomainInfo(getDomainType(), null, null, null, null, null)
        }
        try {
            val reserveData = JSONObject(reserveDomainByVersion)
            // ipRequestScheme
            var scheme = reserveData.optString("ipRequestScheme")
            if (scheme.isNotEmpty() && scheme.startsWith("https")) {
                scheme = "https://"
            } else {
                scheme = "http://"
            }

            // API
            val apiInnerDomain = parseApiDomains(reserveData.optJSONArray("innerDomain"),secretKey)
            // API IP
            val apiInnerIp = parseApiIps(reserveData.optJSONArray("innerIP"), secretKey,scheme)
            val apiBackstop = parseBackstopDomain(reserveData.optJSONArray("requestIP"), secretKey,scheme)
            val apiBrandDomain = parseBrandDomain(reserveData.optJSONArray("domain"), secretKey)
            // invalid current version
            return if ("1" == reserveData.optString(invalidVersionKey)) {
                MultiDomainInfo(getDomainType(), null, null, null, null, null)
            } else{
                MultiDomainInfo(
                    getDomainType(),
                    apiInnerDomain,
                    apiInnerIp,
                    apiBrandDomain,
                    apiBackstop,
                    scheme
                )
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Unlike a missing config, which yields an empty MultiDomainInfo, malformed JSON makes
        // this method return null.
        return null
    }

    /**
     * Removes every dot from the package name, so "a.b.c" gives "reserveDomain_abc", and a null
     * package name gives an empty key.
     */
    private fun getReserveKey(packageName: String?): String {
        return if (packageName != null) {
            "reserveDomain_" + packageName.replace(".", "")
        } else ""
    }
}
