/*
 * Holds one ping measurement as strings. Defaults describe the probe: 10 packets, 64byte size,
 * 200ms interval; callers may override them.
 */
package com.valtelin.sdk.core.diagnosis.net.ping

import com.valtelin.sdk.core.base.BaseEntityInterface

data class PingInfo(
    val method: String = "ping",
    val host_ip: String,
    val host: String,
    val max: String,
    val min: String,
    val avg: String,
    val stddev: String,
    val loss: String,
    val count: Int = 10,
    val size: String = "64byte",
    val responseNum: Int,
    val interval: String = "200ms",
    val timestamp: String
) : BaseEntityInterface
