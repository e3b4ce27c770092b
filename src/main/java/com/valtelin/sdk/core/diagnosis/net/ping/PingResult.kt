/*
 * Wraps a PingInfo with session, account, device and network context, forming one ping report.
 */
package com.valtelin.sdk.core.diagnosis.net.ping

import com.valtelin.sdk.core.base.BaseEntityInterface

data class PingResult(
    val plat: String,
    val sid: String,
    val traceid: String,
    val account: String,
    val equip: String,
    val netOperator: String,
    val netType: String,
    val netDns: String,
    val ip: String,
    val pingInfo: PingInfo
) : BaseEntityInterface {
    /**
     * Declared outside the constructor, so the data-class equals, hashCode and copy ignore it and
     * copies start with an empty time.
     */
    var time = ""

    /**
     * Overridden so that time appears in the output, which the generated toString would omit.
     */
    override fun toString(): String {
        return "PingResult(plat='$plat', sid='$sid', traceid='$traceid', account='$account', equip='$equip', netOperator='$netOperator', netType='$netType', netDns='$netDns', ip='$ip', time='$time', pingInfo=$pingInfo)"
    }
}
