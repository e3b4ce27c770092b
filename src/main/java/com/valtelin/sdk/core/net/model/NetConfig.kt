/*
 * Holds the latency-reporting settings as mutable properties, so values can be corrected in place
 * after construction; @JvmOverloads gives Java callers constructors that take any leading run of
 * arguments and default the rest.
 */
package com.valtelin.sdk.core.net.model

/**
 * The game's settings for network latency reporting: the hosts to ping, how many pings per round
 * and how far apart (seconds), how often a round runs and how often results go to uploadUrl
 * (seconds). PingManager corrects values that are not positive before it starts.
 */
class NetConfig @JvmOverloads constructor(
    var hosts: List<String> = emptyList(),
    var pingCount: Int = 10,
    var pingInterval: Float = 0.2F,
    var taskInterval: Long = 5,
    var uploadInterval: Long = 60,
    var uploadUrl: String = "",
    var traceId: String = "",
    var serverId: String = ""
) {
    /**
     * Lists every property, so one log line shows the whole config a round runs with.
     */
    override fun toString(): String =
        "NetConfig(hosts=$hosts, pingCount=$pingCount, pingInterval=$pingInterval, " +
            "taskInterval=$taskInterval, uploadInterval=$uploadInterval, uploadUrl=$uploadUrl, " +
            "traceId=$traceId, serverId=$serverId)"
}
