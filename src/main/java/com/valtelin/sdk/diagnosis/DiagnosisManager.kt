/*
 * Runs a one-shot network diagnosis on a background coroutine and saves log upload requests,
 * holding them back while a diagnosis is in progress. start sets the running flag and launches
 * runDiagnosis. That writes environment lines into logBuffer, passes the buffer through a chain of
 * trace-route, TCP and network collectors, and then flushes it to the debug log. submitLog turns a
 * JSON result into an upload request and either saves it at once or, while running, parks it as
 * pendingUpload, which is saved when the diagnosis ends or fails.
 */
package com.valtelin.sdk.diagnosis

import android.app.Activity
import android.content.Context
import android.os.Build
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.NetworkUtils
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.log.beans.InitRequestResult
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.domain.HostDRManager
import com.valtelin.sdk.log.upload.LogRequestUtils
import com.valtelin.sdk.log.upload.LogStrategy
import com.valtelin.sdk.netlatency.NetworkLogCollector
import com.valtelin.sdk.tcping.TcpLogCollector
import com.valtelin.sdk.traceroutelog.TraceRouteLogCollector
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

// 网络一键诊断
object DiagnosisManager {

    /**
     * Set by both start and submitLog; getAppContext throws UninitializedPropertyAccessException
     * if neither has been called yet.
     */
    private lateinit var applicationContext: Context
    const val LOG_TAG = "DiagnosisHelperManager"
    /**
     * Holds only the most recent request submitted during a run, since each new submit replaces
     * it.
     */
    private var pendingUpload: UploadTask? = null
    /**
     * Time in milliseconds of the last accepted submit, used for the ten-second throttle in
     * submitLog.
     */
    private var lastUploadTime = 0L
    /**
     * Volatile so that the reset made on the IO coroutine is seen by submitLog on other threads.
     */
    @Volatile
    private var running = false
    /**
     * Shared by the environment logging and the collector chain, and emptied by flushLog after
     * each run.
     */
    private val logBuffer = StringBuilder(256)

    fun getAppContext(): Context = applicationContext

    fun getPendingUpload(): UploadTask? = pendingUpload


    fun getDiagnosisItems(): List<String> {
        return HostDRManager.getInstance().backupDomains
    }

    fun start(activity: Activity) {
        // Stored before the running check, so a repeated call still refreshes the context.
        applicationContext = activity.applicationContext
        // A second start during a run is ignored instead of launching a parallel diagnosis.
        if (running) return
        running = true
        // Registered under the standard handler key, so uncaught failures of this launch are
        // routed to it.
        val exceptionHandler = ExceptionHandler(CoroutineExceptionHandler)
        // Scope handed to the collectors; the SupervisorJob keeps one failing child from
        // cancelling its siblings.
        val scope = CoroutineScope(SupervisorJob() + CoroutineName("DiagnosisHelperManager"))
        // The handler clears running and reports failure. Without it, a thrown diagnosis would
        // leave running true, so every later submitLog would only queue and never save. On
        // failure, pendingUpload is run as well.
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            val startTime = System.currentTimeMillis()
            runDiagnosis(applicationContext, scope)
            LogHelper.i(
                LOG_TAG,
                "DiagnosisHelperManager pass time:${System.currentTimeMillis() - startTime}ms"
            )
            // Runs after runDiagnosis has cleared running, so a request parked during the run is
            // saved here.
            pendingUpload?.run()
        }
    }

    fun setRunning(value: Boolean) {
        running = value
    }

    fun setPendingUpload(task: UploadTask?) {
        pendingUpload = task
    }

    fun submitLog(
        context: Context,
        logResult: JSONObject?
    ) {
        applicationContext = context.applicationContext
        // With an accepted submit at t=0, one at t=5 s is dropped and one at t=12 s goes through;
        // dropped calls leave lastUploadTime unchanged.
        if (logResult == null || System.currentTimeMillis() - lastUploadTime < 10 * 1000) {
            LogHelper.e(LOG_TAG, "logResult is null or upload too frequently")
            return
        }
        // Stamped before the branch, so a parked request also counts toward the throttle.
        lastUploadTime = System.currentTimeMillis()

        // While a diagnosis runs, the request is parked instead of saved, and any earlier parked
        // request is overwritten.
        if (running) {
            pendingUpload = UploadTask(
                applicationContext,
                LogRequestUtils.handleCreateUploadWorkOrder(logResult)
            )
        } else {
            LogStrategy.saveLog(
                context,
                LogRequestUtils.handleCreateUploadWorkOrder(logResult)
            )
        }
    }

    /**
     * 跟踪网络检测事件
     * @param isSuccess 是否成功
     * @param failReason 失败原因
     */
    private fun trackNetworkCheck(isSuccess: Boolean, failReason: String) {
        val extras = HashMap<String, Any>()
        extras["eventValue"] = if (isSuccess) "success" else "fail"
        // The reason key is only present on failure events.
        if (!isSuccess) {
            extras["event_reason"] = failReason
        }
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_func",
            "check_network",
            extras
        )
    }

    private fun logDiagnosisEnd() {
        appendLine("============ Diagnosis end ============")
    }

    private fun logDiagnosisStart() {
        appendLine("\n============ Diagnosis start ============")
    }

    // ---------- 日志 ----------

    private fun flushLog() {
        LogHelper.d(logBuffer.toString())
        // Clearing the buffer lets the next run start empty instead of repeating this run's text.
        logBuffer.clear()
    }

    private suspend fun runDiagnosis(context: Context, scope: CoroutineScope) {
        logDiagnosisStart()
        // Environment lines go in before the pipeline, so they head the flushed report.
        logEnvironment(context)
        runPipeline(context, scope)
        logDiagnosisEnd()
        // Flushed before running is cleared, so the whole report is logged first.
        flushLog()
        // From here on, submitLog saves directly instead of parking.
        running = false
        trackNetworkCheck(true, "")
    }

    private suspend fun runPipeline(context: Context, scope: CoroutineScope) {
        // The collectors are handed to the chain in this list order.
        val interceptors: List<Interceptor> =
            arrayListOf(
                TraceRouteLogCollector(),
                TcpLogCollector(),
                NetworkLogCollector()
            )
        // The chain starts at index 0 and receives the same logBuffer, so collector output follows
        // the environment lines.
        RealInterceptorChain(
            context,
            interceptors,
            0,
            scope,
            logBuffer
        ).proceed()
    }

    private fun logEnvironment(context: Context) {
        appendLine(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_app_name"
            ) + "\t" + SDKInformation.getInstance().packageName
        )

        appendLine(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_app_version"
            ) + "\t" + SDKInformation.getInstance().versionCode
        )

        // Produces a line such as "label\tmanufacturer:brand:model".
        appendLine(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_brand_model"
            ) + "\t" + Build.MANUFACTURER + ":" + Build.BRAND + ":" + Build.MODEL
        )

        appendLine(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_os_version"
            ) + "\t" + SDKInformation.getInstance().manufacturer
        )

        if (NetworkUtils.isNetworkAvailable(context)) {
            appendLine(
                ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_is_has_net"
                ) + "\t" + ResourceUtils.getString(context, "r1_sdk_diagnosis_has_net")
            )
        } else {
            appendLine(
                ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_is_has_net"
                ) + "\t" + ResourceUtils.getString(context, "r1_sdk_diagnosis_no_net")
            )
        }

        appendLine(
            ResourceUtils.getString(context, "r1_sdk_diagnosis_current_net") + "\t"
                    + SDKInformation.getInstance().connectionType
        )
        // The blank line separates the environment block from the collector output.
        appendLine("")
    }

    private fun appendLine(message: String) {
        logBuffer.append(message).append("\n")
    }

    class UploadTask(
        private val context: Context,
        private val result: InitRequestResult
    ) : Runnable {
        override fun run() {
            // The slot is cleared after saving, so the end-of-run call does not save the same
            // request twice.
            LogStrategy.saveLog(context, result)
            setPendingUpload(null)
        }
    }

    class ExceptionHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, e: Throwable) {
            LogHelper.e(LOG_TAG, "happen error:${e.message}")
            e.printStackTrace()
            // Cleared first, so submits arriving during the rest of the handling are saved
            // directly rather than parked.
            setRunning(false)
            getPendingUpload()?.run()
            trackNetworkCheck(false, e.message ?: "")
        }
    }
}
