/*
 * Runs as a PriorityTask named GlobalSDKOnResume. It loads ad apps, then initializes SDK, user and
 * global user information from the application context, and finally passes the locale tag to
 * setOrientation.
 */
package com.valtelin.sdk.global

import android.content.Context
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.data2.GlobalUserInformation
import com.valtelin.sdk.global.utils.LanguageUtils
import com.valtelin.sdk.platform.AdSdkManager
import com.valtelin.sdk.task.PriorityTask

class ResumeInitTask(private val applicationContext: Context) : PriorityTask("GlobalSDKOnResume", 3, false) {
    override fun execute() {
        AdSdkManager.getInstance().loadApps(applicationContext)
        val sdkInstance = SDKInformation.getInstance()
        // The config class is passed by its fully qualified name as a string.
        sdkInstance.initOnce(applicationContext, "com.valtelin.sdk.core.config.SDKConfig")
        val userInfo = UserInformation.getInstance()
        userInfo.init(applicationContext)
        val globalUserInfo = GlobalUserInformation
        globalUserInfo.ensureInitialized(applicationContext)
        // This runs last, so SDKInformation has already gone through initOnce above.
        SDKInformation.getInstance().setOrientation(LanguageUtils.INSTANCE.localeTag)
    }
}
