/*
 * Base type for SDK initialization tasks, carrying a context and the global SDK API into a
 * prioritized task.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.global.GlobalSDKApi
import com.valtelin.sdk.task.PriorityTask

abstract class BaseInitTask(
    name: String,
    var context: Context,
    var sdkApi: GlobalSDKApi,
    priority: Int = 2,
    threadModel: Boolean = false,
) : PriorityTask(name, priority, threadModel) {


}
