/*
 * Reports the app instance id. From the callback passed to that report, it queues a fresh copy of
 * this task on the holder's service and starts it.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.appinstance.AppInstanceIdHelper
import com.valtelin.sdk.global.GlobalSDKApi
import com.valtelin.sdk.holder.ServiceHolder

class FirebaseIdInitTask(context: Context, sdkApi: GlobalSDKApi) : BaseInitTask(FIREBASE_ID_TAG, context, sdkApi) {

    override fun execute() {
        // Inside the lambda, this is the current task, whose context and sdkApi seed the new copy.
        AppInstanceIdHelper.reportInstanceId(context) {
            requestFirebaseId(this)
        }
    }

    companion object {
        const val FIREBASE_ID_TAG = "FirebaseIdTask"

        private fun requestFirebaseId(task: FirebaseIdInitTask) {
            ServiceHolder.getInstance().getService().addTask(
                FirebaseIdInitTask(task.context, task.sdkApi)
            ).start()
        }
    }
}
