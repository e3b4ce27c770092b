/*
 * Reports device environment info off the UI thread at priority 3. It delegates to
 * GlobalEnvReportTask.reportDeviceInfoIfDue, which decides whether a report is due.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.envreport.GlobalEnvReportTask
import com.valtelin.sdk.task.PriorityTask

/**
 * 设备环境上报任务初始化任务。
 *
 * <p>负责上报设备环境信息。</p>
 */
class EnvReportInitTask(private val context: Context) :
    PriorityTask("EnvReportInitTask", 3, false) {
    companion object {
        private const val TAG = "EnvReportInitTask"
    }

    override fun execute() {
        val dataMap = GlobalEnvReportTask()
        dataMap.reportDeviceInfoIfDue(context)
    }
}
