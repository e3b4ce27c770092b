/*
 * Prepares the SDK parameters in order. It loads the SDK config and locale before anything reads
 * settings from SDKInformation, sets up and clears user information, and applies the app language.
 * It then sets the progress dialog theme color and configures the tracking interceptor's host and
 * path filters. Finally it makes sure the brand URL resolver is initialised.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.interceptor.SDKTrackNetWorkInterceptor
import com.valtelin.sdk.core.view.SDKProgressDialog
import com.valtelin.sdk.global.GlobalSDKApi
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.settings.SettingsFactory
import com.valtelin.sdk.userinfo.UserInfoManager
import com.valtelin.sdk.util.LanguageUtils
import com.valtelin.sdk.util.ResourceProvider

/**
 * SDK 参数初始化任务。
 *
 * 主要初始化内容包括：
 * - 加载 SDK 配置（`com.valtelin.sdk.core.config.SDKConfig`）并设置区域
 * - 初始化并清理用户信息，初始化 UserInfoManager
 * - 应用 App 语言设置
 * - 配置进度对话框主题色
 * - 添加埋点网络拦截的 host 白名单及 URL path 黑白名单
 * - 初始化品牌域名解析器
 */
class InitSdkParamsTask(context: Context, sdkApi: GlobalSDKApi) : BaseTask(TAG, context, sdkApi, 3, true) {

    /**
     * 执行 SDK 参数初始化。
     */
    override fun execute() {
        // 加载 SDK 配置
        SDKInformation.getInstance().loadConfig(context, "com.valtelin.sdk.core.config.SDKConfig")

        // 初始化区域设置
        val sdkInformation = SDKInformation.getInstance()
        // The locale comes from LanguageUtils.getLanguageCountry().
        sdkInformation.setLocale(LanguageUtils.getLanguageCountry())

        // 初始化用户信息
        UserInformation.getInstance().init(context)
        // 清理用户信息
        UserInformation.getInstance().clearInfo(context)

        // UserInfoManager is initialised only after UserInformation has been initialised and
        // cleared.
        UserInfoManager.init(context)

        // 应用 App 语言
        LanguageUtils.applyAppLanguage(context, SDKInformation.getInstance().getRiverSDKSettings(context).getAppLanguage())

        com.valtelin.sdk.helper.AESWrapper.getInstance().initKey(context)

        // 初始化ProgressDialog主题颜色
        val orangeColorResourceName = ResourceProvider.getUIAdapter().getThemeColorName()
        // The theme color is changed only when the UI adapter supplies a non-empty resource name.
        // Otherwise SDKProgressDialog keeps its current color.
        if (StringUtils.isNotEmpty(orangeColorResourceName)) {
            SDKProgressDialog.setThemeColor(ResourceUtils.getColor(context, orangeColorResourceName))
        }

        // 添加埋点网络拦截的 host 及路径黑白名单
        configureTrackingFilters(context)
    }

    /**
     * "gpassport" and "gstore" are always added as allowed hosts. Block and allow paths are added
     * only when their settings are non-empty.
     */
    private fun configureTrackingFilters(context: Context) {
        val allowHosts = mutableListOf("gpassport", "gstore")
        SDKTrackNetWorkInterceptor.addAllowHosts(allowHosts)
        val settings = SettingsFactory
        // The default is "", so a missing key adds no block paths. The value is split on commas as
        // is, without trimming, so "/a,/b" gives ["/a", "/b"], and "/a, /b" gives "/a" and " /b".
        val blockPathStr = settings.getString(
            context,
            "LAASGLOBAL_EVENT_REPORT_BLOCK_URL_PATHS", ""
        )
        if (blockPathStr.isNotEmpty()) {
            SDKTrackNetWorkInterceptor.addBlockPaths(blockPathStr.split(","))
        }
        val allowPathStr = settings.getString(
            context,
            "LAASGLOBAL_EVENT_REPORT_ALLOW_URL_PATHS", ""
        )
        if (allowPathStr.isNotEmpty()) {
            SDKTrackNetWorkInterceptor.addAllowPaths(allowPathStr.split(","))
        }

        // 初始化品牌域名解析器
        HostInitTask(context).initBrandSdk()
    }

    companion object {
        private const val TAG = "InitSDKParamsTask"
    }

}
