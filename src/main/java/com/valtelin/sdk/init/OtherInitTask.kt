/*
 * Runs the remaining setup steps at background thread priority. It configures the WebView pool and
 * the global web interceptor, resupply with a purchase-history check, login cache, datastore, the
 * billing error dialog mode, tracking exclusions, job and plugin managers, sharing, popups, the
 * float view config and Firebase consent. The device attestation and licensing checks come last,
 * inside a try block, so their failure cannot skip any earlier step.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.dialog.AgreementDialogHelper
import com.valtelin.sdk.datastore2.DatastorePlugin as CacheManager
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.firebase.api.FirebaseWrapper
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.DeviceEnviromentDetector
import com.valtelin.sdk.core.monitor.PlayLicensingChecker
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.monitor.WebOperationTrackManager
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.datastore.DatastoreReporter as OfflineDatumReporter
import com.valtelin.sdk.floatpopup.PopupManagerV2
import com.valtelin.sdk.global.GlobalSDKApi
import com.valtelin.sdk.global.floatview.business.BusinessFloatViewManager
import com.valtelin.sdk.global.login.view.dialog.WelcomeDialog
import com.valtelin.sdk.global.webview.GlobalWebViewInterceptor
import com.valtelin.sdk.global.webview.view.GlobalSDKWebView
import com.valtelin.sdk.helper.PurchaseResultHelper
import com.valtelin.sdk.logincache.LoginCacheHelper as LoginCacheStore
import com.valtelin.sdk.resupply.ResupplyManager
import com.valtelin.sdk.share3.SocialShareManager
import com.valtelin.sdk.util.ResourceProvider

/**
 * 其他初始化任务（低优先级）。
 *
 * 主要职责包括：
 * - 配置 WebView 池并注册全局 WebView 拦截器
 * - 初始化游戏资源补充管理器（回调中查询购买记录）
 * - 初始化登录缓存存储、缓存管理器和离线数据上报器
 * - 根据 SDK 配置控制账单错误弹窗的开关
 * - 将欢迎弹窗加入 UI 展示忽略列表，上报已存在的 WebView 操作
 * - 注册分享处理器、清理弹窗、加载业务悬浮球配置
 * - 设置 Firebase Consent Mode
 * - 设置 AgreementDialogHelper 的 UI 适配器
 * - 请求 SafetyNet 证明结果，并在包名不含 "amazon" 时检查应用授权（异常不中断初始化）
 */
class OtherInitTask(context: Context, sdkApi: GlobalSDKApi) : BaseTask(TAG, context, sdkApi, Thread.MIN_PRIORITY, false) {

    init {
        // The thread priority is set to Android's background level in addition to the
        // Thread.MIN_PRIORITY passed to BaseTask.
        threadPriority = android.os.Process.THREAD_PRIORITY_BACKGROUND
    }

    /**
     * 执行其他杂项初始化。
     */
    override fun execute() {
        // 设置 WebView 类
        WebViewPool.getInstance().setWebViewClass(GlobalSDKWebView::class.java)

        // 初始化游戏资源补充
        ResupplyManager.getInstance().initWithCallback(context) {
            // Whenever ResupplyManager calls back, the purchase business checks purchase history
            // with the task context and a null second argument.
            sdkApi.getPurchaseBusiness().checkPurchaseHistory(context, null)
        }

        // 注册 Web 拦截器
        sdkApi.initWebInterceptor(context, "global", GlobalWebViewInterceptor::class.java)

        // 初始化登录缓存存储
        LoginCacheStore.init(context)

        // 初始化缓存管理器
        CacheManager.getInstance().init(context, OfflineDatumReporter())

        // 配置账单错误弹窗开关
        val showBillingErrorDialog = SDKInformation.getInstance().getRiverSDKSettings(context).getShowBillingErrorDialog()
        // Test mode is turned on only when the setting is exactly "0". Any other value, including
        // null, turns it off.
        PurchaseResultHelper.setTestMode("0" == showBillingErrorDialog)

        // 加入 UI 展示忽略列表
        RiverDataMonitor.getInstance().addIgnoreUIShowList(setOf(WelcomeDialog::class.java.name))

        // 上报已存在的 WebView 操作
        WebOperationTrackManager.getInstance().reportExistedOperations()

        // The task pool executor is initialised before the job manager and plugin initialisation
        // that follow.
        com.valtelin.sdk.core.net.chunks.TaskPoolExecutor.init(context)

        // 初始化作业服务管理器
        com.valtelin.sdk.core.jobservice.RiverJobManager.getInstance().init(context)

        com.valtelin.sdk.plugin.PluginInitializer.init(context)

        // 注册分享处理器
        SocialShareManager.registerPlatforms()

        // 清理弹窗
        PopupManagerV2.onPopupCleared()

        // 加载业务悬浮球配置
        BusinessFloatViewManager.loadConfig(context)

        // 获取 DMA 合规状态
        val dmaSwitch = UserInformation.getInstance().getDMAStatus()

        // 设置 Firebase Consent Mode
        FirebaseWrapper.getInstance().setFirebaseConsentMode(context, dmaSwitch)

        // 设置 AgreementDialogHelper 的 UI 适配器
        AgreementDialogHelper.setUiAdapter(ResourceProvider.getUIAdapter().getDialogAdapter())

        // 设备安全检测 & 应用授权检查
        try {
            // The attestation request uses whichever activity LAASGlobalApplicationProxy reports
            // as current, together with the "google_api_key" string resource.
            DeviceEnviromentDetector.requestSafetyNetAttestationResult(
                LAASGlobalApplicationProxy.getCurrentActivity(), ResourceUtils.getString(context, "google_api_key")
            )
            // 包名不含 amazon 时检查应用授权
            if (!context.packageName.contains("amazon")) {
                PlayLicensingChecker.getInstance(context).checkAccess()
            }
        } catch (e: Exception) {
            // Any exception from either check is logged as a warning. Since this block is the last
            // step, everything before it has already run.
            LogHelper.w(TAG, "DeviceEnvironmentDetector or PlayLicensingChecker init failed")
            LogHelper.w(TAG, e)
        }
    }

    companion object {
        private const val TAG = "OtherInitTask"
    }
}
