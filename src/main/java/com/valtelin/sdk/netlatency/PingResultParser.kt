/*
 * Turns the text of a finished ping run into a PingResult. Two regular expressions pull out the
 * sent and received counts, the loss and the round-trip figures, which fill a PingInfo. That
 * PingInfo is then wrapped with device, account, operator, DNS and local IP details read from the
 * SDK's singletons.
 */
package com.valtelin.sdk.netlatency

import android.content.Context
import android.telephony.TelephonyManager
import com.valtelin.sdk.common.utils.NetworkUtils
import com.valtelin.sdk.core.diagnosis.net.ping.PingInfo
import com.valtelin.sdk.core.diagnosis.net.ping.PingResult
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.net.model.NetConfig

/**
 * Reads the summary of a ping command's output ("N packets transmitted, M received, X% packet
 * loss" and "rtt min/avg/max/mdev = a/b/c/d ms") into a PingResult.
 */
object PingResultParser {

    /**
     * Group 3, the loss percent, is optional, so output without it still matches and the group is
     * then empty.
     */
    private val PACKETS = Regex("(\\d+) packets transmitted, (\\d+) (?:packets )?received(?:.*?, ([\\d.]+)% packet loss)?")
    private val RTT = Regex("= ([\\d.]+)/([\\d.]+)/([\\d.]+)/([\\d.]+) ms")

    /**
     * @return null when the output carries no packet summary
     */
    fun parse(output: String?, netConfig: NetConfig, host: String, hostIp: String): PingResult? {
        if (output.isNullOrEmpty()) {
            return null
        }
        val packets = PACKETS.find(output) ?: return null
        // The digits always match, so the fallbacks only apply to counts too large for an Int.
        val sent = packets.groupValues[1].toIntOrNull() ?: netConfig.pingCount
        val received = packets.groupValues[2].toIntOrNull() ?: 0
        // With no loss in the output it is computed with integer division: sent 5 and received 3
        // gives 2*100/5 = 40, and zero sent reports 100.
        val loss = packets.groupValues[3].ifEmpty {
            if (sent > 0) ((sent - received) * 100 / sent).toString() else "100"
        }
        // Output without an rtt line, as when every packet is lost, leaves min, avg, max and
        // stddev as empty strings.
        val rtt = RTT.find(output)
        val min = rtt?.groupValues?.get(1) ?: ""
        val avg = rtt?.groupValues?.get(2) ?: ""
        val max = rtt?.groupValues?.get(3) ?: ""
        val stddev = rtt?.groupValues?.get(4) ?: ""

        // The interval is scaled by 1000 and truncated, so 0.2 becomes "200ms".
        val pingInfo = PingInfo(
            host_ip = hostIp,
            host = host,
            max = max,
            min = min,
            avg = avg,
            stddev = stddev,
            loss = "$loss%",
            count = sent,
            responseNum = received,
            interval = "${(netConfig.pingInterval * 1000).toInt()}ms",
            timestamp = System.currentTimeMillis().toString()
        )
        val info = SDKInformation.getInstance()
        // With no app context, the operator and DNS fields stay empty instead of failing.
        val context: Context? = info.appContext
        return PingResult(
            plat = "android",
            sid = netConfig.serverId,
            traceid = netConfig.traceId,
            account = UserInformation.getInstance().userId ?: "",
            equip = info.deviceModel ?: "",
            netOperator = operatorName(context),
            netType = info.connectionType ?: "",
            netDns = if (context != null) NetworkUtils.getDnsServers(context).filterNotNull().joinToString(",") else "",
            ip = NetworkUtils.getLocalIpAddress() ?: "",
            pingInfo = pingInfo
        )
    }

    private fun operatorName(context: Context?): String {
        if (context == null) {
            return ""
        }
        // A missing telephony manager or any exception from it gives an empty operator name.
        return try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            tm?.networkOperatorName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

}
