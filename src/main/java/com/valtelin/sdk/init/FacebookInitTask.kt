/*
 * Initialises the Facebook SDK by delegating to sdkApi.facebookInit with the task's context.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.global.GlobalSDKApi

/**
 * Facebook SDK 初始化任务。
 *
 * 初始化 Facebook SDK。
 */
class FacebookInitTask (context: Context, sdkApi: GlobalSDKApi) : BaseTask(TAG, context, sdkApi) {

    override fun execute() {
        sdkApi.facebookInit(context)
    }

    companion object {
        const val TAG = "FacebookInitTask"
    }

}
