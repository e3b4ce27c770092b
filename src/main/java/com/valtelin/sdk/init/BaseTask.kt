package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.global.GlobalSDKApi
import com.valtelin.sdk.task.PriorityTask

/**
 * 初始化任务基类。
 *
 * <p>核心功能：</p>
 * <ul>
 *   <li>持有 Context、GlobalSDKApi 引用，供子类使用</li>
 * </ul>
 *
 */
abstract class BaseTask(
    taskName: String,
    var context: Context,
    var sdkApi: GlobalSDKApi,
    taskPriority: Int = 2,
    runOnUiThread: Boolean = false
) : PriorityTask(taskName, taskPriority, runOnUiThread)
