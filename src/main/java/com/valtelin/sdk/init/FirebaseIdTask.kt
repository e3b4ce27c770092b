/*
 * Reports the app instance id. From the completion callback it schedules a fresh FirebaseIdTask on
 * a newly created executor, so every completed report queues another run.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.global.GlobalSDKApi
import com.valtelin.sdk.scheduler.TaskScheduler
import com.valtelin.sdk.appinstance.AppInstanceIdHelper

/**
 * Firebase ID 任务。
 *
 * <p>获取 Firebase ID 后，再次调度一个 FirebaseIdTask。</p>
 */
class FirebaseIdTask(context: Context, sdkApi: GlobalSDKApi) : BaseTask(
    "FirebaseIdTask",
    context,
    sdkApi
) {
    companion object {
        const val TAG = "FirebaseIdTask"
    }

    override fun execute() {
        AppInstanceIdHelper.reportInstanceId(context) {
            val executor = TaskScheduler.getInstance().createExecutor()
            // The new task reuses this task's context and sdkApi.
            executor.addTask(FirebaseIdTask(context, sdkApi)).start()
        }
    }
}
