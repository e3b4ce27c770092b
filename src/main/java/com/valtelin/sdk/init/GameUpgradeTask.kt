/*
 * Starts the SDK update check, but only when the openSDKUpdate setting is enabled. In that case it
 * passes the startup login path and three localized strings for the update message, the dialog
 * text and the button.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.global.GlobalSDKApi
import com.valtelin.sdk.helper.SdkUpdateChecker

/**
 * 游戏升级（版本检测）初始化任务。
 *
 * 当 SDK 配置中 `openSDKUpdate` 为 `"1"` 时，通过 SdkUpdateChecker.check() 启动 SDK 更新检查，
 * 使用 g1_sdk_update_message、g1_sdk_update_dialog_text、g1_sdk_update_btn_text 等字符串资源。
 */
class GameUpgradeTask (context: Context, sdkApi: GlobalSDKApi) : BaseTask(TAG, context, sdkApi) {

    override fun execute() {
        // Whether to start SDK updates
        val openSDKUpdate = SDKInformation.getInstance().getRiverSDKSettings(context).getOpenSDKUpdate();
        // Only the exact string "1" enables the check. Values such as null, "true" or " 1" leave
        // it off, and the comparison cannot throw on null.
        val needOpen = "1" == openSDKUpdate;
        LogHelper.d(TAG, "openSDKUpdate:$needOpen")
        if (needOpen) {
            SdkUpdateChecker.check(
                context,
                ApiEndpoints.INSTANCE.startupLoginCvPath,
                ResourceUtils.getString(context, "g1_sdk_update_message"),
                ResourceUtils.getString(context, "g1_sdk_update_dialog_text"),
                ResourceUtils.getString(context, "g1_sdk_update_btn_text")
            )
        }
    }

    companion object {
        private const val TAG = "GameUpgradeTask"
    }

}
