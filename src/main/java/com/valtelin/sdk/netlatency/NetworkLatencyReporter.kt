/*
 * Pings configured hosts on a timer, keeps the results in a buffer, and uploads them in batches as
 * JSON to the configured URL. start() schedules two fixed-rate jobs on one shared scheduler. The
 * ping job adds each completed PingResult to the buffer. The upload job stamps the buffered
 * results, copies them, clears the buffer and enqueues a request. Both jobs check the running flag
 * and the remote settings switch on every tick. Upload attempts and failures are sent as monitor
 * events only when the statistic switch is "1".
 */
package com.valtelin.sdk.netlatency

import android.content.Context
import com.google.gson.Gson
import com.valtelin.sdk.callback.SimpleCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.diagnosis.net.ping.PingResult
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.net.model.NetConfig
import com.valtelin.sdk.http2.NetRequestManager
import com.valtelin.sdk.http2.NetRequestMessage
import com.valtelin.sdk.util.CommonUtils
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 网络延迟监控:定时 ping 配置的主机并上报结果
 */
class NetworkLatencyReporter private constructor() {
    /**
     * Two threads let the ping job and the upload job run at the same time. The same scheduler is
     * reused across start/stop cycles, because stop only cancels the futures.
     */
    private val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(2)

    /**
     * Ping callbacks write to this list while the upload job reads and clears it on another
     * thread; copy-on-write keeps forEach and the copy consistent while adds happen.
     */
    private val pingResults = CopyOnWriteArrayList<PingResult>()
    /**
     * Also lets late ping callbacks discard their results once stop() has run.
     */
    private val running = AtomicBoolean(false)
    private var uploadUrl: String? = null
    private var config: NetConfig? = null

    private var pingTask: ScheduledFuture<*>? = null
    private var uploadTask: ScheduledFuture<*>? = null

    companion object {
        const val TAG = "NetworkLatencyReporter"

        @Volatile
        private var instance: NetworkLatencyReporter? = null

        @JvmStatic
        fun getInstance(): NetworkLatencyReporter {
            // Double-checked locking: the @Volatile field lets other threads see the published
            // instance without taking the lock.
            return instance ?: synchronized(this) {
                instance ?: NetworkLatencyReporter().also { instance = it }
            }
        }
    }

    /**
     * Calling start again with a new config first stops the old jobs, which also discards buffered
     * results. If the switch is "0", the method then returns with running left false.
     */
    fun start(context:Context,config: NetConfig) {
        if(running.get()){
            stop()
        }

        if(isReportDisabled(context)){
            return
        }
        uploadUrl = config.uploadUrl
        this.config= config
        // Must be set before scheduling, because the ping job's first run has zero delay.
        running.set(true)
        // Schedule ping tasks
        pingTask = scheduler.scheduleAtFixedRate({
            // Checked on every tick, so a settings change to "0" pauses the work without
            // cancelling the futures.
            if (running.get() && !isReportDisabled(context)) {
                LogHelper.d(TAG, "executePingTask")
                executePingTask(config)
            }
        }, 0, config.taskInterval, TimeUnit.SECONDS)

        // Schedule upload tasks
        uploadTask = scheduler.scheduleAtFixedRate({
            if (running.get() && !isReportDisabled(context)) {
                LogHelper.d(TAG, "uploadResults")
                uploadResults()
            }
        }, config.uploadInterval, config.uploadInterval, TimeUnit.SECONDS)
    }

    private fun isReportDisabled(context: Context):Boolean{
        // Only the exact string "0" disables reporting; null or any other value leaves it on.
        return "0" == SDKInformation.getInstance().getRiverSDKSettings(context).sdkNetworkLatencyReport
    }

    private fun executePingTask(config: NetConfig) {
        PingManager.pingNextHost(config,object :PingManager.PingCallback{
            override fun onPingComplete(result: PingResult) {
                if(running.get()){
                    // Results that arrive after stop() are dropped, so they never reach the next
                    // session's buffer.
                    pingResults.add(result)
                }
                LogHelper.d(TAG,"executePingTask:result:"+result)
            }

            override fun onPingError(error: String) {
                LogHelper.d(TAG,"onPingError:"+error)
            }
        })
    }

    private fun uploadResults() {
        // Skips the tick when nothing is buffered or no URL is set, so neither a request nor an
        // event is produced.
        if (pingResults.isNotEmpty() && uploadUrl != null) {

            pingResults.forEach {
                // Every buffered result gets the upload time, which overwrites any time it already
                // held.
                it.time = CommonUtils.currentTimestamp()
            }
            LogHelper.d(TAG,"uploadResults list: $pingResults")

            // The request gets its own snapshot, while new ping results keep collecting in the
            // cleared buffer.
            val uploadList = ArrayList(pingResults)
            pingResults.clear()

            doUpload(uploadList,UploadLogCallback())

            // Tracked right after enqueuing, so the event records an attempt, not a confirmed
            // success.
            trackUploadEvent(config)
        }
    }

    /**
     * Each field falls back to "" when config is null, so the event always carries the same keys.
     */
    private fun trackUploadEvent(config: NetConfig?){
        if (!isStatisticEnabled()) {
            return
        }
        val params = HashMap<String, Any>()
        params["traceId"] = config?.traceId ?: ""
        params["serverId"] = config?.serverId ?: ""
        params["hosts"] = config?.hosts?.joinToString(",") ?: ""
        params["uploadUrl"] = config?.uploadUrl ?: ""
        params["pingInterval"] = config?.pingInterval ?: ""
        params["pingCount"] = config?.pingCount ?: ""
        params["taskInterval"] = config?.taskInterval ?: ""
        params["uploadInterval"] = config?.uploadInterval ?: ""

        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "net_latency_upload",params)
    }
    /**
     * 检查上报是否启用
     * @return true:上报,false:不上报
     */
    fun isStatisticEnabled(): Boolean {
        // Requires exactly "1", so statistics stay off by default, while the latency report itself
        // stays on by default.
        return "1" == SDKInformation.getInstance().getRiverSDKSettings(LAASGlobalApplicationProxy.getContext()).sdkNetworkLatencyStatistic
    }

    fun stop(){
        // compareAndSet makes repeated or concurrent calls act only once. cancel(false) lets a
        // tick that is already running finish.
        if (running.compareAndSet(true, false)) {
            pingTask?.cancel(false)
            uploadTask?.cancel(false)
            pingResults.clear()
        }
    }


    private fun doUpload(results: List<PingResult>,
                             callback: UploadCallback) {
        val params = mutableMapOf<String, String>()

        // The whole batch is sent as one JSON string in the "data" parameter.
        val json = Gson().toJson(results)
        params["data"] = json
        NetRequestManager.getInstance().enqueueRequest(NetRequestMessage.obtain().apply {
            maxRetryTimes = 1
            url = uploadUrl
            requestMethod = 4
            requestParams = params
            // The reporter reference lets failure tracking read its config when the response
            // arrives, which may be a newer config if start ran again in the meantime.
            this.callback = UploadResponseCallback(callback,this@NetworkLatencyReporter)
        })
    }


    private fun trackUploadFailed(config: NetConfig?,msg:String?){
        if (!isStatisticEnabled()) {
            return
        }
        val params = HashMap<String, Any>()
        params["traceId"] = config?.traceId ?: ""
        params["serverId"] = config?.serverId ?: ""
        params["hosts"] = config?.hosts?.joinToString(",") ?: ""
        params["uploadUrl"] = config?.uploadUrl ?: ""
        params["pingInterval"] = config?.pingInterval ?: ""
        params["pingCount"] = config?.pingCount ?: ""
        params["taskInterval"] = config?.taskInterval ?: ""
        params["uploadInterval"] = config?.uploadInterval ?: ""

        params["msg"] = msg ?: ""
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "net_latency_upload_failed",params)
    }

    /**
     * Forwards the network outcome to the UploadCallback and reports any failure to the monitor.
     */
    private class UploadResponseCallback(
        private val callback: UploadCallback,
        private val reporter: NetworkLatencyReporter
    ) : SimpleCallback<JSONObject> {

        override fun callbackError(error: String?) {
            callback.onFailure(error)
            LogHelper.w(TAG,"doUpload net error msg = " + error)
            reporter.trackUploadFailed(reporter.config,error)
        }

        override fun callbackSuccess(result: JSONObject?) {
            // Counts as success only when the body has result 1. A null body or a missing field
            // counts as failure; with a null body the message is "".
            if (result?.optInt("result") == 1) {
                callback.onSuccess("success")
            } else {
                val msg = result?.optString("msg") ?: ""
                callback.onFailure(msg)

                LogHelper.w(TAG,"doUpload fail msg = " + msg)
                reporter.trackUploadFailed(reporter.config,msg)
            }
        }
    }

    /**
     * The callback uploadResults uses; it only logs the outcome.
     */
    class UploadLogCallback : NetworkLatencyReporter.UploadCallback {
        override fun onSuccess(response: String) {
            LogHelper.d(TAG,"Upload success: $response")
        }

        override fun onFailure(error: String?) {
            LogHelper.e(TAG,"Upload failed: $error")
        }
    }

    interface UploadCallback {
        fun onSuccess(response: String)
        fun onFailure(error: String?)
    }
}
