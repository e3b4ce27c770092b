/*
 * Final step of SDK startup, run on the UI thread at priority 4. It first reports the SDK version
 * as an init event to RiverDataMonitor. It then hands the context, the shared SDKInformation data
 * bundle and the registered INIT callback to GlobalSDKApi.handleInit.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.monitor.utils.SDKVersionReporter
import com.valtelin.sdk.global.GlobalSDKApi

/**
 * SDK 初始化回调任务。
 *
 * <p>初始化完成后的核心任务：</p>
 * <ul>
 *   <li>上报 SDK 初始化（River Data）</li>
 *   <li>触发 GlobalSDKApi 的 handleInit</li>
 *   <li>将初始化 SDKCallback 交给 handleInit</li>
 * </ul>
 *
 */
class CallbackTask(context: Context, sdkApi: GlobalSDKApi) :
        BaseTask("CallbackTask", context, sdkApi, 4, true) {

    companion object {
        const val TAG = "CallbackTask"
    }

    init {
        setThreadPriority(0)
    }

    override fun execute() {
        RiverDataMonitor.getInstance().trackSDKInit(SDKVersionReporter.getSDKVersion())

        // The cast with `as` throws if the INIT callback slot is null or holds another type, so
        // that callback must be registered before this task runs.
        sdkApi.handleInit(
                context, SDKInformation.getInstance().dataBundle,
                SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.INIT) as SDKCallback
        )
    }
}
