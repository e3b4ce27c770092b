/*
 * Turns a JSON upgrade payload into MultiDomainInfo for domain type 6. The reserveDomain field
 * holds a nested JSON string that supplies the request scheme, inner API domains, backstop request
 * IPs and brand domains through the base-class parsers. The top-level reserveIP field supplies a
 * comma-separated IP list. A null source or malformed JSON yields an info object with only the
 * domain type set.
 */
package com.valtelin.sdk.upgrade

import android.content.Context
import com.valtelin.sdk.core.net.host.dr.model.DomainInfo
import com.valtelin.sdk.core.net.host.dr.model.MultiDomainInfo
import org.json.JSONException
import org.json.JSONObject

class CloudUpgradeService : BaseUpgradeService<JSONObject>() {

    override fun getDomainType(): Int {
        return 6
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun getName(): String {
        return "CloudUpgradeService"
    }

    override fun upgradeV2(
        context: Context?,
        source: JSONObject?,
        secretKey: String?
    ): MultiDomainInfo? {
        if (source == null) {
            return MultiDomainInfo(getDomainType(), null, null, null, null, null)
        }

        try {
            // reserveDomain
            val reserve = source.optString("reserveDomain")
            val reserveData = if (reserve.isNullOrEmpty()) JSONObject() else JSONObject(reserve)
            // ipRequestScheme
            var scheme = reserveData.optString("ipRequestScheme")
            if (scheme.isNotEmpty() && scheme.startsWith("https")) {
                scheme = "https://"
            } else {
                scheme = "http://"
            }

            // API
            val apiDomain = parseApiDomains(reserveData.optJSONArray("innerDomain"), secretKey)
            val apiBackstop = parseBackstopDomain(reserveData.optJSONArray("requestIP"), secretKey, scheme)
            val brandDomain = parseBrandDomain(reserveData.optJSONArray("domain"), secretKey)

            var reserveIps = source.optString("reserveIP")
            // Pieces are neither trimmed nor filtered, so "a, b," yields entries for "a", " b" and
            // an empty string, each built with 7 and the shared scheme, and duplicates collapse in
            // the set.
            val apiIps: Set<DomainInfo> = if (reserveIps.isEmpty()) {
                setOf()
            } else if (reserveIps.contains(",")) {
                val arr = reserveIps.split(",").toTypedArray()
                arr.map { DomainInfo(7, getDomainType(), it, scheme) }.toSet()
            } else {
                setOf(DomainInfo(7, getDomainType(), reserveIps, scheme))
            }
            return MultiDomainInfo(
                getDomainType(),
                apiDomain,
                apiIps,
                brandDomain,
                apiBackstop,
                scheme
            )

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return MultiDomainInfo(getDomainType(), null, null, null, null, null)
    }
}
