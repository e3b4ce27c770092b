/*
 * Runs network ping diagnostics and controls repeated latency measurement for the SDK. A diagnosis
 * run, started through initialize, collects local IP, gateway and DNS addresses and then pings
 * configured hosts, loopback, local IP, gateway and DNS in that order, sending every status line
 * and ping output through one optional log listener. Separately, start validates a NetConfig and
 * hands it to NetworkLatencyReporter, while pingNextHost pings the config's hosts round-robin and
 * returns parsed results through a PingCallback. The last config passed to start is kept so that
 * stopPing can report it.
 */
package com.valtelin.sdk.netlatency

import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.NetworkUtils
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.diagnosis.net.ping.PingResult
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.net.model.NetConfig
import com.valtelin.sdk.diagnosis.DiagnosisManager
import com.valtelin.sdk.plugin.Plugin
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicInteger

object PingManager : PingTask.NetPingListener, Plugin {

    const val TAG = "PingManager"

    /**
     * Shared by the diagnosis pings; it is replaced for each configured host, so loopback, local
     * IP, gateway and DNS pings reuse the task made for the last host, and nothing is pinged for
     * them while it is still null.
     */
    private var pingTask: PingTask? = null
    private var primaryDns: String? = null

    private val WIFI_NETWORK_TYPE = "WIFI"
    private val LOOPBACK_ADDRESS = "127.0.0.1"
    private var hasNetwork = true
    private var networkType = ""
    private var gatewayIp: String? = null
    private var localIp = ""
    private var secondaryDns: String? = null
    private var hostList: List<String> = mutableListOf()
    private var netConfig: NetConfig? = null

    /**
     * Every diagnosis PingTask is built with this object as listener, so raw ping output ends up
     * here and goes to the log listener; null output is dropped.
     */
    override fun OnNetPingFinished(log: String?) {
        log?.let {
            logMessage(it)
        }
    }

    /**
     * 日志监听器接口
     */
    interface PingLogListener {
        fun onPingLog(message: String)
    }

    /**
     * Ping回调接口
     */
    interface PingCallback {
        fun onPingComplete(result: PingResult)
        fun onPingError(error: String)
    }

    private var logListener: PingLogListener? = null

    /**
     * Only one listener is held; a later call replaces the earlier one, and without a listener all
     * diagnosis output is discarded.
     */
    fun setLogListener(listener: PingLogListener) {
        logListener = listener
    }

    private fun logMessage(message: String) {
        logListener?.onPingLog(message)
    }

    /**
     * The non-null assertion throws NullPointerException when context is null, before any
     * diagnosis output is logged.
     */
    override fun initialize(context: Context?) {
        runDiagnosis(context!!)
    }

    private fun logBlank() {
        logMessage("")
    }

    /**
     * ping所有的主机
     */
    private fun pingHosts(context: Context) {
        // An empty host list skips this loop, so no PingTask is created here.
        hostList.forEach { host ->
            pingTask = PingTask(this, 3)
            logBlank()
            logMessage(
                ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_ping_content",
                    ResourceUtils.getString(context, "r1_sdk_diagnosis_local_host_text")
                ) + host
            )
            pingTask?.ping(host, false, false)
        }
    }

    private fun pingLoopback(context: Context) {
        logBlank()
        logMessage(ResourceUtils.getString(context, "r1_sdk_diagnosis_ping_tip") + LOOPBACK_ADDRESS)
        pingTask?.ping(LOOPBACK_ADDRESS, false, false)
    }

    private fun pingLocalIp(context: Context) {
        logBlank()
        logMessage(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_ping_content",
                ResourceUtils.getString(context, "r1_sdk_diagnosis_local_ip_text")
            ) + localIp
        )
        pingTask?.ping(localIp, false, false)
    }

    private fun pingGateway(context: Context) {
        logBlank()
        logMessage(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_ping_content",
                ResourceUtils.getString(context, "r1_sdk_diagnosis_local_gateway_text")
            ) + gatewayIp
        )
        pingTask?.ping(gatewayIp ?: "", false, false)
    }

    private fun pingDns(context: Context) {
        primaryDns?.let { dns ->
            logBlank()
            logMessage(
                ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_ping_content",
                    ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns1_text")
                ) + dns
            )
            pingTask?.ping(dns, false, false)
        }
        secondaryDns?.let { dns ->
            logBlank()
            logMessage(
                ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_ping_content",
                    ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns2_text")
                ) + dns
            )
            pingTask?.ping(dns, false, false)
        }
    }

    /**
     * Diagnosis steps run in a fixed order: a header line, then the address discovery that fills
     * localIp, gatewayIp and the DNS fields, and only after that the pings that read those fields.
     */
    private fun runDiagnosis(context: Context) {
        logMessage(getName())
        hasNetwork = NetworkUtils.isNetworkAvailable(context)
        networkType = SDKInformation.getInstance().connectionType

        if (hasNetwork) {
            this.hasNetwork = true
            // The gateway address is read only on a WIFI connection; on other connection types,
            // gatewayIp keeps whatever value it already holds.
            if (WIFI_NETWORK_TYPE == networkType) {
                localIp = NetworkUtils.getWifiIpAddress(context)
                gatewayIp = NetworkUtils.getWifiGateway(context)
            } else {
                localIp = NetworkUtils.getLocalIpAddress()
            }
            logMessage(
                "${ResourceUtils.getString(context, "r1_sdk_diagnosis_local_ip")}\t${localIp}"
            )
        } else {
            hasNetwork = false
            logMessage(
                "${ResourceUtils.getString(context, "r1_sdk_diagnosis_local_ip")}\t${LOOPBACK_ADDRESS}"
            )
        }

        networkType = SDKInformation.getInstance().connectionType

        gatewayIp?.let { gateway ->
            logMessage(
                "${ResourceUtils.getString(context, "r1_sdk_diagnosis_local_gate_wap")}\t${gateway}"
            )
        }

        if (hasNetwork) {
            val dnsServers: Array<String?> = NetworkUtils.getDnsServers(context)
            if (dnsServers.isNotEmpty()) {
                this.primaryDns = dnsServers[0]
                if (dnsServers.size > 1) {
                    secondaryDns = dnsServers[1]
                }
            }

            // A DNS field that was never set is written into the template as "null".
            logMessage(
                "${ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns")}\t${primaryDns},${secondaryDns}"
            )
        } else {
            logMessage(
                "${ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns")}\t0.0.0.0,0.0.0.0"
            )
        }

        hostList = DiagnosisManager.getDiagnosisItems()
        // Without a network, no pings run, and the only other output is the no-network message.
        if (hasNetwork) {
            pingHosts(context)
            pingLoopback(context)
            pingLocalIp(context)
            // The gateway is pinged only on WIFI, matching the only case where gatewayIp is read
            // above.
            if (WIFI_NETWORK_TYPE == networkType) {
                pingGateway(context)
            }
            pingDns(context)
            logBlank()
        } else {
            logMessage("\n\n${ResourceUtils.getString(context, "r1_sdk_diagnosis_no_network_text")}")
        }
    }

    // 原子计数器，跟踪当前 host 的索引
    private val hostIndex = AtomicInteger(0)

    /**
     * Each call pings one host and reports to callback asynchronously through PingOutputHandler;
     * exceptions thrown while preparing the ping come back through onPingError instead.
     */
    fun pingNextHost(netConfig: NetConfig, callback: PingCallback) {
        try {
            // 如果索引超出范围，重置为 0
            if (hostIndex.get() + 1 > netConfig.hosts.size) {
                hostIndex.set(0)
            }

            // With an empty host list, the index is reset to 0 and this access throws, which the
            // catch below turns into onPingError.
            val host = netConfig.hosts[hostIndex.getAndIncrement()]
            val hostIp = resolveHostIp(host)
            // When no app context is known, the network check is skipped and the ping runs; when
            // the network is down, the method returns without calling either callback method.
            if (SDKInformation.getInstance().appContext != null
                && !NetworkUtils.isNetworkAvailable(SDKInformation.getInstance().appContext)
            ) {
                return
            }
            PingTask(
                PingOutputHandler(
                    netConfig, host, hostIp, callback
                ), netConfig.pingCount, netConfig.pingInterval
            ).ping(host, false, true)
        } catch (e: Exception) {
            callback.onPingError(e.message ?: "Unknown error")
        }
    }

    /**
     * On any resolution failure, an empty string is returned, so the parsed result gets an empty
     * IP rather than an error.
     */
    private fun resolveHostIp(host: String): String {
        return try {
            InetAddress.getByName(host).hostAddress
        } catch (e: Exception) {
            ""
        }
    }

    // Ping输出处理器
    class PingOutputHandler(
        private val netConfig: NetConfig,
        private val host: String,
        private val hostIp: String,
        private val callback: PingCallback
    ) : PingTask.NetPingListener {
        /**
         * Parsing uses the config, host and resolved IP captured when the handler was created, so
         * each result refers to the host of its own call.
         */
        override fun OnNetPingFinished(pingOutput: String?) {
            val parsed = PingResultParser.parse(
                pingOutput,
                netConfig,
                host,
                hostIp
            )
            if (parsed != null) {
                callback.onPingComplete(parsed)
            } else {
                callback.onPingError("Failed to parse ping result")
            }
        }
    }

    /**
     * Also logged as the header line at the start of each diagnosis run.
     */
    override fun getName(): String {
        return "---------- Ping Task ----------"
    }

    /**
     * 停止Ping测试
     */
    fun stopPing() {
        // Reports with the config from the most recent start call, even if that call returned
        // early because validation failed; before any start call, every reported value is an empty
        // string.
        NetworkLatencyReporter.getInstance().stop()
        reportStop(netConfig)
    }

    /**
     * 停止ping 上报
     * action: net_latency_stop
     */
    private fun reportStop(config: NetConfig?) {
        // Stop and start events are tracked only when the reporter has statistics enabled.
        if (!NetworkLatencyReporter.getInstance().isStatisticEnabled()) {
            return
        }
        val stopData = HashMap<String, Any>().apply {
            put("traceId", config?.traceId ?: "")
            put("serverId", config?.serverId ?: "")
            put("hosts", config?.hosts?.joinToString(",") ?: "")
            put("uploadUrl", config?.uploadUrl ?: "")
            put("pingInterval", config?.pingInterval ?: "")
            put("pingCount", config?.pingCount ?: "")
            put("taskInterval", config?.taskInterval ?: "")
            put("uploadInterval", config?.uploadInterval ?: "")
        }
        RiverDataMonitor.getInstance()
            .trackEvent(
                "custom_sdk_func",
                "net_latency_stop",
                stopData
            )
    }

    /**
     * @param config ping 任务配置信息
     */
    fun start(context: Context, config: NetConfig) {
        // The config is stored before validation, and the fixes below change this same object, so
        // the caller's config and the stored one both hold the corrected values.
        this.netConfig = config;
        // 参数校验和自动修正
        if (config.pingInterval <= 0) {
            LogHelper.e(TAG, "Invalid pingInterval: ${config.pingInterval}, must be greater than 0")
            // Each non-positive setting is replaced by a default rather than rejected: 0.2 for
            // pingInterval, 10 for pingCount, 5 for taskInterval and 60 for uploadInterval.
            config.pingInterval = 0.2F
        }
        if (config.pingCount <= 0) {
            LogHelper.e(TAG, "Invalid pingCount: ${config.pingCount}, must be greater than 0")
            config.pingCount = 10
        }
        if (config.taskInterval <= 0) {
            LogHelper.e(TAG, "Invalid taskInterval: ${config.taskInterval}, must be greater than 0")
            config.taskInterval = 5
        }
        if (config.uploadInterval <= 0) {
            LogHelper.e(
                TAG,
                "Invalid uploadInterval: ${config.uploadInterval}, must be greater than 0"
            )
            config.uploadInterval = 60
        }

        // 校验 pingCount * pingInterval 必须小于等于 taskInterval
        if (config.pingCount * config.pingInterval > config.taskInterval) {
            LogHelper.w(
                TAG,
                "pingCount * pingInterval (${config.pingCount * config.pingInterval}) is greater than taskInterval (${config.taskInterval}), adjusting taskInterval"
            )
            // taskInterval is raised so that one round of pings fits inside it: 10 pings at 0.8
            // give 8.0, which is more than 5, so taskInterval becomes 8; toLong drops any
            // fractional part.
            config.taskInterval = (config.pingCount * config.pingInterval).toLong()
        }

        // host 不能为空
        if (config.hosts.isEmpty()) {
            // Only an empty host list or a blank upload URL stops the start; in both cases the
            // reporter is not started and no start event is sent.
            LogHelper.e(TAG, "Invalid host: host cannot be empty")
            return
        }

        // uploadUrl 不能为空
        if (config.uploadUrl.isBlank()) {
            LogHelper.e(TAG, "Invalid uploadUrl: uploadUrl cannot be empty")
            return
        }
        NetworkLatencyReporter.getInstance().start(context, config)
        reportStart(netConfig)
    }

    /**
     * ping 上报
     * action: net_latency_start
     */
    private fun reportStart(config: NetConfig?) {
        if (!NetworkLatencyReporter.getInstance().isStatisticEnabled()) {
            return
        }
        // Values are stored with their own types, such as Float for pingInterval; the empty-string
        // fallbacks apply only when config is null.
        val startData = HashMap<String, Any>().apply {
            put("traceId", config?.traceId ?: "")
            put("serverId", config?.serverId ?: "")
            put("hosts", config?.hosts?.joinToString(",") ?: "")
            put("uploadUrl", config?.uploadUrl ?: "")
            put("pingInterval", config?.pingInterval ?: "")
            put("pingCount", config?.pingCount ?: "")
            put("taskInterval", config?.taskInterval ?: "")
            put("uploadInterval", config?.uploadInterval ?: "")
        }
        RiverDataMonitor.getInstance()
            .trackEvent(
                "custom_sdk_func",
                "net_latency_start",
                startData
            )
    }
}
