/*
 * Runs the global application setup as a priority-3 task on the UI thread. It logs the static init
 * flag and calls GlobalSDKApplication.onCreate only while that flag is false.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.global.GlobalSDKApplication
import com.valtelin.sdk.task.PriorityTask

/**
 * 应用级初始化任务。
 *
 * <p>初始化全局 Application 相关逻辑，避免重复初始化。</p>
 */
class ApplicationInitTask(private val context: Context) :
    PriorityTask("ApplicationInitTask", 3, true) {
    companion object {
        private const val TAG = "ApplicationInitTask"
    }

    override fun execute() {
        LogHelper.d(TAG, "application isInit = ${GlobalSDKApplication.mIsInit}")
        if (!GlobalSDKApplication.mIsInit) {
            GlobalSDKApplication().onCreate(context)
        }
    }
}
