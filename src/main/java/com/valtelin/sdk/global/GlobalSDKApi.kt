/*
 * Implements the SDK's global API: it turns the game's calls for login, logout, binding, web
 * pages, achievements, sharing, event reports and server reports into calls on manager objects,
 * and passes Activity lifecycle events on to them. Login, bind and logout flows run in coroutines
 * on the main dispatcher, and each delivers its result object's code and data to an SDKCallback.
 * Login flows share state through SDKCallbackInstance: the game's callback is stored in wrapped
 * form in the LOGIN slot before the flow starts, and removed when the result comes back, with the
 * raw callback used if the slot is already empty. sqSDKInit builds the init tasks and registers
 * them with TaskScheduler as a dependency graph. Reporting a server code through
 * handleReportServerApi saves the role and sends it to the purchase, push, enrichment and TCA
 * managers.
 */
package com.valtelin.sdk.global

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle

import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.AssetUtils
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.json.TaskExecutor
import com.valtelin.sdk.tracking.AfidManager
import com.valtelin.sdk.tracking.EventTracker
import com.valtelin.sdk.tracking.AnalyticsDispatcher
import com.valtelin.sdk.api.BaseSdkApiImpl
import com.valtelin.sdk.callback.ResultDispatcher
import com.valtelin.sdk.deeplink.DeeplinkHandler
import com.valtelin.sdk.customdialog.CustomDialogManager
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.PackageUtil
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.common.utils.ToastUtil
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.callback.ShowViewCallback
import com.valtelin.sdk.core.firebase.api.FirebaseWrapper
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.monitor.analytics.AnalyticsProvider
import com.valtelin.sdk.facebook.FacebookWrapper
import com.valtelin.sdk.parser.JsonMapParser
import org.json.JSONObject
import com.valtelin.sdk.core.net.model.NetConfig
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.core.share.ShareAwardInfo
import com.valtelin.sdk.core.share.SocialType
import com.valtelin.sdk.core.webveiew.model.WebviewOptions
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.global.floatview.business.BusinessFloatViewManager
import com.valtelin.sdk.global.penetrate.PenetrateThirdManager
import com.valtelin.sdk.global.popup.deeplink_popup.GlobalDeeplinkPopupMgr
import com.valtelin.sdk.global.share.BottomShareDialog
import com.valtelin.sdk.global.webview.view.CommonDialogWebView
import com.valtelin.sdk.notification.PushManager
import com.valtelin.sdk.scheduler.TaskScheduler
import com.valtelin.sdk.behavior.TouchBehaviorCollector
import com.valtelin.sdk.prefs.RoleInfo
import com.valtelin.sdk.task.PriorityTask
import com.valtelin.sdk.purchase3.BasePurchaseBusiness
import com.valtelin.sdk.purchase3.PurchaseAppStatusManager
import com.valtelin.sdk.purchase3.PurchaseUtils
import com.valtelin.sdk.resupply.ResupplyManager
import com.valtelin.sdk.hosts.BrandUrlResolver
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.remoteconfig.RemoteConfigApplier
import com.valtelin.sdk.remoteconfig.RemoteConfigManager
import com.valtelin.sdk.enrichment.EnrichmentManager
import com.valtelin.sdk.enterserver.EnterServerManager
import com.valtelin.sdk.enterserver.EnterServerHelper
import com.valtelin.sdk.bind.GlobalBindManager
import com.valtelin.sdk.bind.GlobalLoginManager
import com.valtelin.sdk.login.ScanLoginManager
import com.valtelin.sdk.account.AccountStore
import com.valtelin.sdk.gamebutton.GameButtonManager
import com.valtelin.sdk.loginui.LoginViewFactory
import com.valtelin.sdk.userinfo.UserInfoManager
import com.valtelin.sdk.floatpopup.GameButtonPopupManager
import com.valtelin.sdk.globalpgs.GlobalPgsManager
import com.valtelin.sdk.event2.SdkEvent
import com.valtelin.sdk.gppurchase.GpPurchaseFlow
import com.valtelin.sdk.globalpurchase.GlobalPurchaseBusinessImpl
import com.valtelin.sdk.share.FinishListener
import com.valtelin.sdk.share3.ShareConfig
import com.valtelin.sdk.sharing.ShareParams
import com.valtelin.sdk.globaltca.GlobalTcaCoreManagerV2
import com.valtelin.sdk.util.GlobalSDKUtils
import com.valtelin.sdk.util.LanguageUtils
import com.valtelin.sdk.helper.LocalFaqHelper
import com.valtelin.sdk.helper.MarketUtils
import com.valtelin.sdk.helper.SDKLocaleUtil
import com.valtelin.sdk.globalwebparams.WebViewLauncher
import com.valtelin.sdk.dialog2.DialogWebViewParams
import com.valtelin.sdk.share4.SocialShareManager
import com.valtelin.sdk.share2.ShareAction
import com.valtelin.sdk.sharemanager.SocialActionManager
import com.valtelin.sdk.callback7.ResultCallback
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.init.AdPluginInitTask
import com.valtelin.sdk.init.ApplicationInitTask
import com.valtelin.sdk.init.CloudSettingsInitTask
import com.valtelin.sdk.init.EnrichmentInitTask
import com.valtelin.sdk.init.EnvReportInitTask
import com.valtelin.sdk.init.FacebookInitTask
import com.valtelin.sdk.init.FirebaseIdTask
import com.valtelin.sdk.init.FpInitTask
import com.valtelin.sdk.init.GameUpgradeTask
import com.valtelin.sdk.init.HttpsIpDirectTestTask
import com.valtelin.sdk.init.InitSdkParamsTask
import com.valtelin.sdk.init.NetReqEncryptedInitTask
import com.valtelin.sdk.init.OtherInitTask
import com.valtelin.sdk.init.PlayGamesAuthTask
import com.valtelin.sdk.init.HostInitTask
import com.valtelin.sdk.init.CallbackTask
import com.valtelin.sdk.init.TcaInitTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 通用SDK的API接口
 */
class GlobalSDKApi : BaseSdkApiImpl() {

    /**
     * Log tag for this class's messages; the share task logs under the same text written as a
     * literal, and the null-bundle error in sqSDKReportServerCode uses "msg" instead.
     */
    private val TAG = "GlobalSDKApi"

    /**
     * Auto login: it throttles repeated taps, records a "login" event, runs the privacy flow with
     * mode 1 on the main dispatcher, stores the wrapped callback in the LOGIN slot, then sends the
     * autoLogin result to handleLoginSuccess or handleAutoLoginFailed.
     */
    override fun sqSDKAutoLogin(activity: Activity, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKAutoLogin activity=$activity callback=$callback")
        // A tap that the "login" throttle key rejects gets code 0 with the retry message and
        // returns at once, so no event is recorded and no privacy prompt is shown.
        if (ActivityUtils.isFastClick("login")) {
            LogHelper.w(TAG, "sqSDKAutoLogin click too fast!")
            ResultDispatcher.dispatch(
                0,
                "operation too frequent, retry later!",
                callback
            )
            return
        }
        // The event is recorded only after the throttle check, so each recorded "login" event
        // matches a flow that actually started.
        EventTracker.track(activity.applicationContext, "login")
        GlobalScope.launch(Dispatchers.Main) {
            // If the player doesn't pass the privacy step, the throttle record is cleared so the
            // next tap isn't rejected as too frequent; in this case the game's callback isn't
            // called.
            if (!GlobalLoginManager.startPrivacyProcessers(activity, 1)) {
                ActivityUtils.clearFastClick()
                return@launch
            }

            // The wrapped callback goes into the LOGIN slot before autoLogin runs, so any code
            // that reads that slot while the login is in progress finds it; handleLoginSuccess
            // later removes it.
            val loginCallback = wrapLoginSDKCallback(activity, callback)
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, loginCallback)
            val result = GlobalLoginManager.autoLogin(activity)
            // On success the result's data is read as the String-to-String map that callback2Game
            // passes on to the game.
            if (result.isSuccess) {
                handleLoginSuccess(result.code, result.data as Map<String, String>, callback)
            } else {
                // On failure the LOGIN slot isn't cleared here; the raw callback and the error go
                // to showAutoLoginError.
                handleAutoLoginFailed(activity, result.code, result.message, callback)
            }
        }
    }

    /**
     * Logs the failure, then gives the code, message and game callback to
     * GlobalLoginManager.showAutoLoginError, which decides what the player sees and what the
     * callback receives.
     */
    private fun handleAutoLoginFailed(
        activity: Activity?,
        errorCode: Int,
        errorMsg: String?,
        callback: SDKCallback
    ) {
        LogHelper.d(
            TAG,
            "handleAutoLoginFailed activity=$activity errorCode=$errorCode errorMsg=$errorMsg callback=$callback"
        )
        LogHelper.w(TAG, "autoLogin failed! errorCode = $errorCode errorMsg=$errorMsg")
        GlobalLoginManager.showAutoLoginError(activity, errorCode, errorMsg, callback)
    }

    /**
     * Ends a successful login: it takes the callback from the LOGIN slot (the wrapper stored when
     * the flow began) or, if the slot is empty, the callback passed in, and sends params to it
     * through callback2Game, with null params sent as an empty map.
     */
    private fun handleLoginSuccess(statusCode: Int, params: Map<String, String>?, callback: SDKCallback) {
        LogHelper.d(
            TAG,
            "handleLoginSuccess statusCode=$statusCode params=$params callback=$callback"
        )
        LogHelper.i(TAG, "login success! statusCode=$statusCode params=$params")
        // removeCallback both returns and clears the slot, so the wrapper is used for at most one
        // delivery; a later delivery falls back to the raw callback.
        val loginCallback = SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            ?: callback
        GlobalLoginManager.callback2Game(params ?: emptyMap(), loginCallback)
    }

    /**
     * Picks the login path by user type: the anonymous type uses login(), the five listed
     * third-party types need LoginViewFactory to support them first, and every other type goes
     * straight to switchAccount.
     */
    override fun sqSDKPlatformLogin(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d(
            TAG,
            "sqSDKPlatformLogin activity=$activity userType=$userType callback=$callback"
        )
        when (userType) {
            UserType.ANYNOMOUS_TYPE -> {
                login(activity, userType, callback)
            }

            UserType.HUAWEI_TYPE,
            UserType.TWITTER_TYPE,
            UserType.LINE_TYPE,
            UserType.NAVER_TYPE,
            UserType.VK_TYPE -> {
                // If the type isn't supported, the message is the type's name followed by " Login
                // Unsupported!!!", sent with code 0, and no login starts.
                if (!LoginViewFactory.containSupportLoginType(activity, userType)) {
                    val message = userType.getName() + " Login Unsupported!!!"
                    LogHelper.e(TAG, message)
                    ResultDispatcher.dispatch(0, message, callback)
                } else {
                    switchAccount(activity, userType, callback)
                }
            }

            else -> {
                // Types other than the anonymous one and the five listed above skip the support
                // check.
                switchAccount(activity, userType, callback)
            }
        }
    }

    /**
     * Switches to a platform account: the wrapped callback is stored before the coroutine starts
     * (login() stores it inside the coroutine), and the user type goes to switchPlatAccount as a
     * string under "USERTYPE" in a DataBundle.
     */
    private fun switchAccount(activity: Activity, type: UserType, callback: SDKCallback) {
        LogHelper.d(
            TAG,
            "switchAccount activity=$activity type=$type callback=$callback"
        )
        SDKCallbackInstance.getInstance().setCallback(
            SDKCallbackInstance.SDKCallbackType.LOGIN,
            wrapLoginSDKCallback(activity, callback)
        )
        GlobalScope.launch(Dispatchers.Main) {
            val extraParams = DataBundle().apply {
                putStringData("USERTYPE", type.toString())
            }
            val result = GlobalLoginManager.switchPlatAccount(activity, extraParams)
            // Both branches remove the LOGIN slot, so the wrapper doesn't stay in it after the
            // switch ends either way.
            if (result.isSuccess) {
                // 登录成功
                val loginCallback = SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                    ?: callback
                GlobalLoginManager.callback2Game(result.data as MutableMap<String, String>, loginCallback)
            } else {
                LogHelper.w(
                    TAG,
                    "login error! type=${type.name} statusCode=${result.code} errorMsg=${result.message}"
                )
                // The failure map has one entry, "msg"; the capacity of 4 only sets the map's
                // initial size.
                val loginParams = HashMap<String, String>(4)
                loginParams["msg"] = result.message
                val loginCallback = SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                    ?: callback
                // The failure code goes straight to the callback here, while login() sends its
                // failures through errorCallback.
                loginCallback.onResult(result.code, loginParams)
            }
        }
    }

    /**
     * Logout with a user type; it passes the type on to logout unchanged.
     */
    override fun sqSDKLogout(context: Context, userType: UserType, callback: SDKCallback) {
        LogHelper.d(
            TAG,
            "sqSDKLogout context=$context userType=$userType callback=$callback"
        )
        logout(context, userType, callback)
    }

    /**
     * Logout without a user type; it passes null in place of the type, and
     * GlobalLoginManager.logout decides what null means.
     */
    override fun sqSDKLogout(context: Context, callback: SDKCallback) {
        LogHelper.d(
            TAG,
            "sqSDKLogout context=$context callback=$callback"
        )
        logout(context, null, callback)
    }


    /**
     * 平台登录
     */
    private fun login(activity: Activity, userType: UserType, callback: SDKCallback) {
        // Logs in with the given type (reached only for the anonymous type): it stores the wrapped
        // callback, runs doLoginAction with no extra data, and sends success to handleLoginSuccess
        // and failure to errorCallback, using the LOGIN slot's callback if one is there.
        LogHelper.d(
            TAG,
            "login activity=$activity userType=$userType callback=$callback"
        )
        GlobalScope.launch(Dispatchers.Main) {
            val loginCallback = wrapLoginSDKCallback(activity, callback)
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, loginCallback)
            val result = GlobalLoginManager.doLoginAction(activity, userType, null)
            if (result.isSuccess) {
                handleLoginSuccess(
                    result.code,
                    result.data as MutableMap<String, String>?,
                    callback
                )
            } else {
                LogHelper.e(
                    TAG,
                    "login error! userType=${userType.name} errorMsg=${result.message}"
                )
                val resultCallback = SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                    ?: callback
                errorCallback(result.code, result.message, resultCallback)
            }
        }
    }

    /**
     *
     * 退出
     */
    private fun logout(context: Context, userType: UserType?, callback: SDKCallback) {
        // Logout doesn't use the LOGIN slot: the result's code and data, or its error, go straight
        // to the callback passed in, after the coroutine ends.
        LogHelper.d(
            TAG,
            "logout context=$context userType=$userType callback=$callback"
        )
        GlobalScope.launch(Dispatchers.Main) {
            val result = GlobalLoginManager.logout(context, userType)
            if (result.isSuccess) {
                callback.onResult(result.code, result.data as Map<String, String>?)
            } else {
                errorCallback(result.code, result.message, callback)
            }
        }
    }

    /**
     * Opens an in-app page from the options in ext: style 2 opens a dialog web view, and any other
     * style opens the full web view through WebViewLauncher.
     */
    private fun openLinkByWebView(
        activity: Activity,
        url: String,
        ext: Bundle?,
        callback: ShowViewCallback?,
        callbackTag: String?
    ) {
        LogHelper.d(
            TAG,
            "openLinkByWebView activity=$activity url=$url ext=$ext callback=$callback callbackTag=$callbackTag"
        )
        // The defaults apply both when a key is missing and when ext is null: style 1, orientation
        // 0, and both flags false.
        val style = ext?.getInt("OPEN_WEBVIEW_STYLE", 1) ?: 1
        val orientation = ext?.getInt("PAGE_ORIENTATION", 0) ?: 0
        val isTransparent = ext?.getBoolean("IS_TRANSPARENT", false) ?: false
        val isRefusedClosed = ext?.getBoolean("IS_REFUSED_CLOSED", false) ?: false
        if (style == 2) {
            // 弹窗样式的WebView
            // Style can only equal 2 when ext is non-null, because a null ext yields the default
            // 1, so this non-null assertion cannot throw here.
            val extras = ext!!
            // The HIDE_* keys are flipped into show flags, so a missing key shows that element; a
            // missing zoom key gives 0.0f.
            val dialogOptions = DialogWebViewParams.Builder()
                .setShowBackIcon(!extras.getBoolean("HIDE_BACK_ICON", false))
                .setShowCloseIcon(!extras.getBoolean("HIDE_CLOSE_ICON", false))
                .setShowLogo(!extras.getBoolean("HIDE_SDK_ICON", false))
                .setShowToolBar(!extras.getBoolean("HIDE_TOOL_BAR", false))
                .setRefusedClosed(isRefusedClosed)
                .setTransparent(isTransparent)
                .setZoomSizeForLandscape(extras.getFloat("ZOOM_SIZE_FOR_LANDSCAPE", 0.0f))
                .setZoomSizeForPortrait(extras.getFloat("ZOOM_SIZE_FOR_PORTRAIT", 0.0f))
                .build()
            // The callback tag links the dialog to the ShowViewCallback that sqSDKOpenLink
            // registered; neither branch uses the callback object itself, only the tag.
            CommonDialogWebView(activity, url, dialogOptions, callbackTag).show()
        } else {
            // Full-screen path: the transparent option set is applied only when IS_TRANSPARENT is
            // true.
            val options = WebviewOptions()
            options.isTransparent = isTransparent
            if (options.isTransparent) {
                options.setTransparentWebViewOption()
            }
            // A page that refuses closing turns off back-to-finish and hides the close button, so
            // the player can't leave it with either one.
            if (isRefusedClosed) {
                options.setBackToFinish(false)
                options.setHideCloseButton(true)
            }
            val bundle = Bundle()
            // The JS method class is given by its name as a string, so renaming or moving that
            // class breaks this at runtime, with no compile error.
            bundle.putString("JS_METHOD_CLASS_PATH", "com.valtelin.sdk.global.popup.GlobalPermanentPopupJSMethod")
            bundle.putParcelable("WEBVIEW_OPTIONS", options)
            // 仅在指定了方向时传递
            orientation.takeIf { it != 0 }?.let {
                // Orientation 0 means not given, so the key is left out and the launcher's default
                // applies; for example a PAGE_ORIENTATION of 2 is passed on as 2.
                bundle.putInt("WEB_VIEW_ORIENTATION", it)
            }
            if (callbackTag != null) {
                bundle.putString("WEBVIEW_CALLBACK_TAG", callbackTag)
            }
            // The bundle carries the options, the JS class name, and the orientation and callback
            // tag when they are set.
            WebViewLauncher.instance.openUrl(activity, url, bundle)
        }
    }

    /**
     * Subscription modes, as PurchaseUtils.isSubscriptionMode decides, get GpPurchaseFlow; every
     * other mode gets GlobalPurchaseBusinessImpl.
     */
    override fun createPurchaseBusiness(purchaseMode: String): BasePurchaseBusiness {
        LogHelper.d(
            TAG,
            "createPurchaseBusiness purchaseMode=$purchaseMode"
        )
        return if (PurchaseUtils.isSubscriptionMode(purchaseMode)) {
            GpPurchaseFlow()
        } else {
            GlobalPurchaseBusinessImpl()
        }
    }

    /**
     * The color is looked up by resource name at runtime, so the name
     * "g1_sdk_purchase_error_dialog_theme_color" must exist in the app's resources.
     */
    override fun getPurchaseErrDialogThemeColorRes(context: Context): Int {
        LogHelper.d(
            TAG,
            "getPurchaseErrDialogThemeColorRes context=$context"
        )
        return context.resources.getColor(
            ResourceUtils.getColorId(
                context,
                "g1_sdk_purchase_error_dialog_theme_color"
            )
        )
    }

    /**
     * Runs the base handling first, then gives every result to all four managers, each of which
     * receives the same request and result codes.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(
            TAG,
            "onActivityResult activity=$activity requestCode=$requestCode resultCode=$resultCode data=$data"
        )
        super.onActivityResult(activity, requestCode, resultCode, data)
        GlobalLoginManager.onActivityResult(activity, requestCode, resultCode, data)
        GlobalBindManager.onActivityResult(activity, requestCode, resultCode, data)
        ScanLoginManager.onActivityResult(activity, requestCode, resultCode, data)
        MarketUtils.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Only stores the wrapped callback and shows the login view; the result reaches the game later
     * through the LOGIN slot, not from this method.
     */
    override fun sqSDKPresentLoginView(activity: Activity, callback: SDKCallback) {
        LogHelper.d(
            TAG,
            "sqSDKPresentLoginView activity=$activity callback=$callback"
        )
        val currentLoginCallback = wrapLoginSDKCallback(activity, callback)
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, currentLoginCallback)
        GlobalLoginManager.presentLoginView(activity)
    }

    /**
     * On resume, the identity, config, user and locale setup runs as a priority-3 task on
     * TaskScheduler, while the float view manager is told of the resume at once, on the calling
     * thread.
     */
    override fun onResume(activity: Activity) {
        LogHelper.d(
            TAG,
            "onResume activity=$activity"
        )
        val applicationContext = activity.applicationContext
        TaskScheduler.instance.newBuilder()
            .add(object : PriorityTask("GlobalSDKOnResume", 3, false) {
                override fun execute() {
                    // Inside the task, the application context is used for everything except
                    // PurchaseAppStatusManager.onGameResume, which gets the activity itself; the
                    // locale is set after SDKInformation is initialized, using the current
                    // language and country.
                    AfidManager.instance.update(applicationContext)
                    SDKInformation.getInstance().initialize(
                        applicationContext,
                        "com.valtelin.sdk.core.config.SDKConfig"
                    )
                    UserInformation.getInstance().init(applicationContext)
                    UserInfoManager.initIfNeeded(applicationContext)
                    SDKInformation.getInstance().setLocale(LanguageUtils.getLanguageCountry())
                    PurchaseAppStatusManager.onGameResume(activity)
                }
            }).setName("ADPluginInitTask").start()
        // This pairs with onPause, which sends onActivityStopped to the same manager.
        BusinessFloatViewManager.onActivityResumed(activity)
    }

    override fun onPause(activity: Activity) {
        LogHelper.d(
            TAG,
            "onPause activity=$activity"
        )
        // The base pause handling runs before the float view is told to stop.
        super.onPause(activity)
        BusinessFloatViewManager.onActivityStopped(activity)
    }

    /**
     * Starts SDK init: it caches the application context, stores the INIT callback, creates the
     * init tasks, sends lifecycle event 1, then starts the dependency graph on TaskScheduler.
     */
    override fun sqSDKInit(activity: Activity, callback: SDKCallback?) {
        LogHelper.d(
            TAG,
            "sqSDKInit activity=$activity callback=$callback"
        )
        val context = activity.applicationContext
        if (null != context) {
            LAASGlobalApplicationProxy.setCacheContext(context)
        }

        // With a null callback, the INIT slot is left as it was.
        if (null != callback) {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.INIT, callback)
        }

        val initSdkParamsTask = InitSdkParamsTask(context, this)
        val facebookInitTask = FacebookInitTask(context, this)
        // This task depends only on initSdkParamsTask, the RiverRouterInit task and the ad plugin
        // task (its SDK version report names the registered ad platform), so it can run while most
        // of the other init tasks are still pending.
        val postWorkTask = CallbackTask(context, this)
        val cloudSettingsInitTask = CloudSettingsInitTask(context)
        val gameUpgradeTask = GameUpgradeTask(context, this)
        val otherInitTask = OtherInitTask(context, this)
        val firebaseIdTask = FirebaseIdTask(context, this)

        // The RiverRouterInit task is fetched from the scheduler by name, not created here;
        // initSdkParamsTask, httpsIpDirectTestTask and postWorkTask all wait for it.
        val riverRouterInitTask = TaskScheduler.instance.newBuilder().getTask("RiverRouterInit")
        // PlayGamesAuthTask and FpInitTask are given the activity itself; the other tasks are
        // given the application context.
        val playGamesAuthTask = PlayGamesAuthTask(activity, this)
        val tcaInitTask = TcaInitTask(context)
        val fpInitTask = FpInitTask(activity, this)
        val envReportInitTask = EnvReportInitTask(context)
        val netReqEncryptedInitTask = NetReqEncryptedInitTask(context)
        val httpsIpDirectTestTask = HttpsIpDirectTestTask(context)
        val applicationInitTask = ApplicationInitTask(context)
        val preInitTask = HostInitTask(context)
        val enrichmentInitTask = EnrichmentInitTask(context, this)
        // In the graph below, the longest chain runs HostInitTask and RiverRouterInit, then
        // initSdkParams, facebook, httpsIpDirectTest, netReqEncrypted, fp, and envReport last;
        // cloudSettings waits for both playGamesAuth and tca, and tca in turn waits for facebook.
        val adPluginInitTask = AdPluginInitTask(context, this)

        // Lifecycle event 1 is sent before the graph is started, while event 4 is sent when a
        // server code is reported.
        LAASGlobalApplicationProxy.dispatchSDKLifecycleCallbacks(1)
        // 任务依赖关系：add 之后的 after/afterAll 为该任务的前置任务
        TaskScheduler.instance.newBuilder()
            .add(preInitTask)
            .add(initSdkParamsTask).afterAll(riverRouterInitTask, preInitTask)
            .add(facebookInitTask).after(initSdkParamsTask)
            .add(gameUpgradeTask).after(initSdkParamsTask)
            .add(playGamesAuthTask).after(initSdkParamsTask)
            .add(httpsIpDirectTestTask).afterAll(facebookInitTask, riverRouterInitTask)
            .add(netReqEncryptedInitTask).after(httpsIpDirectTestTask)
            .add(otherInitTask).after(httpsIpDirectTestTask)
            .add(tcaInitTask).after(facebookInitTask)
            .add(adPluginInitTask).after(initSdkParamsTask)
            .add(postWorkTask).afterAll(initSdkParamsTask, riverRouterInitTask, adPluginInitTask)
            .add(cloudSettingsInitTask).afterAll(
                playGamesAuthTask,
                tcaInitTask
            )
            .add(firebaseIdTask).after(facebookInitTask)
            .add(fpInitTask).after(netReqEncryptedInitTask)
            .add(envReportInitTask).after(fpInitTask)
            .add(applicationInitTask).after(netReqEncryptedInitTask)
            .add(enrichmentInitTask).after(otherInitTask)
            .start()
    }

    override fun showSharePanel(
        activity: Activity,
        title: String?,
        description: String?,
        imgUri: Uri?,
        shareUrl: String?,
        callback: SDKCallback?
    ) {
        LogHelper.d(
            TAG,
            "showSharePanel activity=$activity title=$title description=$description imgUri=$imgUri shareUrl=$shareUrl callback=$callback"
        )
        // The listener passes the share's status code and params to the game unchanged; with a
        // null callback the outcome is dropped.
        val listener = object : FinishListener {
            override fun finish(statusCode: Int, params: MutableMap<String, String>?) {
                // 外部分享回调
                callback?.onResult(statusCode, params)
            }
        }

        // The description follows the title on its own line, as the link follows the text.
        val text = if (description.isNullOrEmpty()) title.orEmpty() else "${title.orEmpty()}\n$description"
        // Worked cases: title "Hi" with a null description gives "Hi"; a null title with
        // description "X" gives a newline followed by "X"; a null shareUrl becomes an empty
        // string.
        val shareParams = ShareParams(text, shareUrl.orEmpty(), null, imgUri, listener)
        val shareDialog = BottomShareDialog(activity, shareParams)
        shareDialog.show()
    }

    /**
     * Without a callback, this sets NEED_LOGIN_STATUS to false, and the next overload also sends
     * the link to the browser; with a callback the bundle is empty, so login status is appended
     * and the page opens in-app.
     */
    override fun sqSDKOpenLink(activity: Activity, url: String, callback: ShowViewCallback?) {
        LogHelper.d(
            TAG,
            "sqSDKOpenLink activity=$activity url=$url callback=$callback"
        )
        val options = Bundle(2)
        if (null == callback) {
            options.putBoolean("NEED_LOGIN_STATUS", false)
        }
        sqSDKOpenLink(activity, url, options, callback)
    }

    override fun sqSDKOpenLink(activity: Activity, url: String, ext: Bundle?, callback: ShowViewCallback?) {
        LogHelper.d(
            TAG,
            "sqSDKOpenLink activity=$activity url=$url ext=$ext callback=$callback"
        )
        // 无回调或指定使用浏览器时，交由外部浏览器打开
        val openBrowser = callback == null || ext?.getBoolean("OPEN_BROWSER", false) == true
        // Login status is appended when ext is null or NEED_LOGIN_STATUS is missing or true; only
        // an explicit false keeps the URL as it is.
        val link = if (ext == null || ext.getBoolean("NEED_LOGIN_STATUS", true)) {
            WebViewLauncher.instance.appendLoginStatus(url)
        } else {
            url
        }
        if (openBrowser) {
            WebViewUtil.openInBrowser(activity, link)
        } else {
            // setWebViewCallback2 stores the callback under "open_link" and returns the tag that
            // the popup or web view later uses to find it.
            val callbackTag: String? = if (callback != null) {
                SDKCallbackInstance.getInstance().setWebViewCallback2("open_link", callback)
            } else {
                null
            }
            // The game-button check runs on the final link, after any login status has been
            // appended.
            if (GameButtonManager.isGameButtonLink(link)) {
                GameButtonPopupManager.showGameButtonPopup(activity, link, callbackTag)
            } else {
                openLinkByWebView(activity, link, ext, callback, callbackTag)
            }
        }
    }

    /**
     * Delegates to GlobalSDKUtils, passing this API along.
     */
    override fun sqSDKOpenGameHelper(activity: Activity) {
        LogHelper.d(
            TAG,
            "sqSDKOpenGameHelper activity=$activity"
        )
        GlobalSDKUtils.INSTANCE.openGameHelper(activity, this)
    }

    override fun sqSDKShowAchievement(activity: Activity?, callback: SDKCallback?) {
        LogHelper.d(
            TAG,
            "sqSDKShowAchievement activity=$activity callback=$callback"
        )
        // An empty playerId fails fast with code 0 and a "playerId is null" message instead of
        // going on to the Play Games handler.
        if (StringUtils.isEmpty(GlobalPgsManager.playerId)) {
            LogHelper.e(TAG, "sqSDKShowAchievement playerId is null")
            val params = HashMap<String, String>()
            params["msg"] = "playerId is null"
            callback?.onResult(0, params)
            return
        }
        // When a playerId is known, the request goes to the Play Games handler and its outcome is
        // mapped by achievementResult.
        SocialActionManager.getInstance().showAchievements(activity, playGames(), achievementResult(callback))
    }

    /**
     * Overload without a callback: an empty playerId only logs, and otherwise the outcome is
     * dropped, because achievementResult gets null.
     */
    override fun sqSDKShowAchievement(activity: Activity?) {
        LogHelper.d(
            TAG,
            "sqSDKShowAchievement activity=$activity"
        )
        if (StringUtils.isEmpty(GlobalPgsManager.playerId)) {
            LogHelper.e(TAG, "sqSDKShowAchievement playerId is null")
            return
        }
        SocialActionManager.getInstance().showAchievements(activity, playGames(), achievementResult(null))
    }

    /**
     * Unlocks one achievement; an empty playerId gives code 0 with "playerId is null" before the
     * Play Games handler is called.
     */
    override fun sqSDKUnlockAchievement(
        activity: Activity?,
        achievementId: String?,
        callback: SDKCallback?
    ) {
        LogHelper.d(
            TAG,
            "sqSDKUnlockAchievement activity=$activity achievementId=$achievementId callback=$callback"
        )

        if (StringUtils.isEmpty(GlobalPgsManager.playerId)) {
            LogHelper.e(TAG, "sqSDKUnlockAchievement playerId is null")
            val params = HashMap<String, String>()
            params["msg"] = "playerId is null"

            callback?.onResult(0, params)
            return
        }
        // The achievementId goes on as given, including null.
        SocialActionManager.getInstance().unlockAchievement(activity, playGames(), achievementId, achievementResult(callback))
    }

    override fun sqSDKUnlockIncrementAchievement(
        activity: Activity?,
        achievementId: String?,
        count: Int,
        callback: SDKCallback?
    ) {
        LogHelper.d(
            TAG,
            "sqSDKUnlockIncrementAchievement activity=$activity achievementId=$achievementId count=$count callback=$callback"
        )
        // Same empty-playerId guard, applied before the increment reaches the Play Games handler.
        if (StringUtils.isEmpty(GlobalPgsManager.playerId)) {
            LogHelper.e(TAG, "sqSDKUnlockIncrementAchievement playerId is null")
            val params = HashMap<String, String>()
            params["msg"] = "playerId is null"

            callback?.onResult(0, params)
            return
        }
        // The count is passed on unchanged; the outcome codes are 1, -1, or the handler's own
        // failure code.
        SocialActionManager.getInstance()
            .incrementAchievement(activity, playGames(), achievementId, count, achievementResult(callback))
    }

    /** The Play Games social handler (/pgs/social), which the achievement calls go to. */
    private fun playGames() = ShareAction().setPlatform(PlatformInfo.Platform.GOOGLE_PLAY_GAME)

    /** The handler's result for the game: 1 on success, otherwise its code and message. */
    private fun achievementResult(callback: SDKCallback?) = object : ResultCallback<Bundle> {
        // The Bundle from the handler is ignored, so success is always code 1 with an empty map.
        override fun onSuccess(data: Bundle?) {
            callback?.onResult(1, HashMap())
        }

        override fun onFailure(code: Int, message: String?) {
            // A null message becomes an empty "msg" entry.
            callback?.onResult(code, hashMapOf("msg" to message.orEmpty()))
        }

        override fun onError(errorCode: Int, message: String?, errorDetails: Map<String, Any>?) {
            // errorDetails are dropped, and errors are reported the same way as failures.
            onFailure(errorCode, message)
        }

        override fun onCancel() {
            // A cancel is reported as code -1 with "user cancel!".
            callback?.onResult(-1, hashMapOf("msg" to "user cancel!"))
        }
    }

    /**
     * At create time the application context, application and launch intent are captured, then a
     * priority-4 task handles the intent, waits for a live activity, sets up AFID, registers the
     * remote config callback and sets up PenetrateThirdManager.
     */
    override fun onCreate(context: Activity){
        LogHelper.d(
            TAG,
            "onCreate activity=$context"
        )
        val applicationContext = context.applicationContext
        val application = context.application
        val intent = context.intent
        TaskScheduler.instance.newBuilder()
            .add(object : PriorityTask("GlobalSDKOnCreate", 4, false) {
                override fun execute() {
                    LogHelper.i(TAG, "the app keyhash: " + PackageUtil.getKeyHash(applicationContext))
                    // These three handlers see the intent captured at create time; later intents
                    // arrive through onNewIntent.
                    EnterServerHelper.handleIntent(applicationContext, intent)
                    DeeplinkHandler.handle(applicationContext, intent)
                    PushManager.handleNotificationIntent(applicationContext, intent)
                    // 此处延迟等待
                    var currentActivity: Activity? = LAASGlobalApplicationProxy.getCurrentActivity()
                    // count starts at 3, and each pass sleeps 500 ms and re-reads the activity, so
                    // the wait is at most about 1.5 s on the task's thread. After three passes the
                    // loop stops even if no live activity was found.
                    var count = 3
                    // 可能存在有还未初始化好的情况导致
                    while (!ActivityUtils.isActivityAlive(currentActivity)&&count>0) {
                        // 延时500ms再检查
                        try {
                            Thread.sleep(500)
                            currentActivity = LAASGlobalApplicationProxy.getCurrentActivity()
                        } catch (e: InterruptedException) {
                            // An interrupted sleep skips the re-read but still decrements count.
                            e.printStackTrace()
                        }

                        count--

                    }
                    /**
                     * AFID生成
                     */
                    AfidManager.instance.init(currentActivity)
                    // AFID setup first gets the activity found above (which may still not be
                    // alive), then the application.
                    AfidManager.instance.initWithApplication(application)

                    // RemoteConfig 的加载
                    FirebaseWrapper.getInstance().initAndUpdateRemoteConfigCallback(
                        context
                    ) { firebaseRemoteConfig ->
                        val normalKey =
                            RemoteConfigManager.buildConditionKey(
                                applicationContext
                            )
                        // The condition key is built from the context by buildConditionKey; the
                        // remote config string stored under that key is saved by
                        // saveConditionEvent below, after the predictionEvents check.
                        val conditionEventValue =
                            firebaseRemoteConfig.getString(normalKey)
                        // 新增配置predictionEvents
                        val predictionEvents =
                            firebaseRemoteConfig.getString("predictionEvents")
                        RemoteConfigManager.getInstance().checkPredictionEvents(
                            applicationContext, predictionEvents
                        )
                        RemoteConfigManager.getInstance().saveConditionEvent(
                            applicationContext,
                            conditionEventValue
                        )
                        /**
                         *
                         * 初始化品牌相关URL
                         */
                        val brandTLD: String? = SDKInformation.getInstance().getRiverSDKSettings(
                            applicationContext
                        ).brandTLD
                        // The settings are read twice; note that resolve takes the SLD before the
                        // TLD, the reverse of the order in which they are read.
                        val brandSLD: String? = SDKInformation.getInstance().getRiverSDKSettings(
                            applicationContext
                        ).brandSLD
                        BrandUrlResolver.instance.resolve(firebaseRemoteConfig, brandSLD, brandTLD)
                        // 各项配置的生效控制
                        RemoteConfigApplier.applyConfig(firebaseRemoteConfig)

                    }

                    // This runs right after the remote config callback is registered, not after it
                    // fires, so PenetrateThirdManager may be set up before the config has loaded.
                    PenetrateThirdManager.init(context)
                }
            }).setName("ADPluginInitTask")
            .start()
    }

    /**
     * Intents that arrive later go to the enter-server and push handlers, and the deeplink popup
     * manager is told of the new intent; the DeeplinkHandler called in onCreate isn't called here.
     */
    override fun onNewIntent(activity: Activity, intent: Intent) {
        LogHelper.d(
            TAG,
            "onNewIntent activity=$activity intent=$intent"
        )
        super.onNewIntent(activity, intent)
        EnterServerHelper.handleIntent(activity, intent)
        PushManager.handleNewIntent(activity, intent)
        GlobalDeeplinkPopupMgr.onActivityNewIntent(activity)
    }

    /**
     * After the base handling, the game helper is released, cached user info is cleared, and the
     * login manager is disposed with this activity.
     */
    override fun onDestroy(activity: Activity) {
        LogHelper.d(
            TAG,
            "onDestroy activity=$activity"
        )
        super.onDestroy(activity)
        GlobalSDKUtils.INSTANCE.gameHelperManager.release()
        UserInfoManager.clear()
        GlobalLoginManager.dispose(activity)
    }

    /**
     * A null callback returns early, keeping any callback already stored in the ACCOUNT_BINDINFO
     * slot.
     */
    override fun sqSDKSetAccountBindCallback(callback: SDKCallback?) {
        LogHelper.d(
            TAG,
            "sqSDKSetAccountBindCallback callback=$callback"
        )
        if (callback == null) {
            return
        }
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO, callback)
    }

    override fun sqSDKSetAdChannelDataCallback(activity: Activity, callback: SDKCallback) {
        LogHelper.d(
            TAG,
            "sqSDKSetAdChannelDataCallback activity=$activity callback=$callback"
        )
        // The game's callback is adapted together with this API before it is registered, so ad
        // channel data reaches it through SDKCallbackAdapter.
        AnalyticsDispatcher.instance.registerCallback(
            SDKCallbackAdapter(callback, this)
        )
    }

    override fun sqSDKSetLocalLanguage(activity: Activity, iso: Int) {
        LogHelper.d(
            TAG,
            "sqSDKSetLocalLanguage activity=$activity iso=$iso"
        )
        // The numeric code is stored first; the resources are then set up for it, and the
        // resulting configuration's language and country are passed to LanguageUtils.
        UserInformation.getInstance().setAppLocale(iso)
        val configuration: Configuration = SDKLocaleUtil.configResources(activity.applicationContext, iso)
        LanguageUtils.configAppLanguage(configuration.locale.language, configuration.locale.country)
    }

    override fun sqSDKSetSwitchAccountCallback(callback: SDKCallback?) {
        LogHelper.d(
            TAG,
            "sqSDKSetSwitchAccountCallback callback=$callback"
        )
        // A null callback returns early, keeping any switch-account callback already stored.
        if (callback == null) {
            return
        }
        // The game callback is stored only inside a LoginResultCallback wrapper.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, LoginResultCallback(callback))
    }

    override fun sqSDKStopReportNetworkLatency(activity: Activity) {
        LogHelper.d(
            TAG,
            "sqSDKStopReportNetworkLatency activity=$activity"
        )
        // Adds only logging on top of the base implementation.
        super.sqSDKStopReportNetworkLatency(activity)
    }

    /**
     * 事件统计接口分发
     */
    override fun sqSDKTrackGameEvent(eventType: String, eventName: String, eventValue: String) {
        // All three strings are passed to RiverDataMonitor unchanged.
        LogHelper.d(
            TAG,
            "sqSDKTrackGameEvent eventType=$eventType eventName=$eventName eventValue=$eventValue"
        )
        RiverDataMonitor.getInstance().trackGameEvent(eventType, eventName, eventValue)
    }

    override fun sqSDKReportServerCode(activity: Activity, paramsBundle: Bundle?) {
        LogHelper.d(
            TAG,
            "sqSDKReportServerCode activity=$activity paramsBundle=$paramsBundle"
        )
        // A null bundle logs an error and reports nothing.
        if (paramsBundle == null) {
            LogHelper.e("msg", "params is null!!!")
            return
        }
        // Bundle.getString with a default gives "" both for a missing key and for a key set to
        // null, so each role field reaches handleReportServerApi as a non-null string.
        handleReportServerApi(
            activity,
            paramsBundle.getString("serverCode", ""),
            paramsBundle.getString("roleId", ""),
            paramsBundle.getString("roleName", ""),
            paramsBundle.getString("roleLevel", ""),
            paramsBundle.getString("vipLevel", ""),
            paramsBundle.getString("diamonds", ""),
            paramsBundle.getString("castleLevel", "")
        )
    }

    /**
     * Binds a platform account; success sends the result's code and data, and failure goes through
     * errorCallback.
     */
    override fun sqSDKBindPlatform(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d(
            TAG,
            "sqSDKBindPlatform activity=$activity userType=$userType callback=$callback"
        )
        GlobalScope.launch(Dispatchers.Main) {
            val result = GlobalBindManager.bindPlatform(activity, userType)
            if (result.isSuccess) {
                LogHelper.i(TAG, "bind success! userType=${userType.name}")
                callback.onResult(result.code, result.data as Map<String, String>?)
            } else {
                LogHelper.e(
                    TAG,
                    "bind error! userType = $userType errorMsg=${result.message}"
                )
                errorCallback(result.code, result.message, callback)
            }
        }
    }

    /**
     * The unbind result is the result of refreshBindStateSilently for this type: its code and data
     * on success, or errorCallback on failure.
     */
    override fun sqSDKUnbindPlatform(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d(
            TAG,
            "sqSDKUnbindPlatform activity=$activity userType=$userType callback=$callback"
        )
        GlobalScope.launch(Dispatchers.Main) {
            val result = GlobalBindManager.refreshBindStateSilently(activity, userType)
            if (result.isSuccess) {
                LogHelper.i(TAG, "unbind success! userType=${userType.name}")
                callback.onResult(result.code, result.data as Map<String, String>?)
            } else {
                LogHelper.e(
                    TAG,
                    "unbind error! userType = $userType errorMsg=${result.message}"
                )
                errorCallback(result.code, result.message, callback)
            }
        }
    }

    override fun sqSDKReportServerCode(
        activity: Activity,
        serverCode: String?,
        serverName: String,
        serverTime: String
    ) {
        LogHelper.d(
            TAG,
            "sqSDKReportServerCode activity=$activity serverCode=$serverCode serverName=$serverName serverTime=$serverTime"
        )
        // This overload carries no role, so the role keys are reported as empty strings.
        handleReportServerApi(activity, serverCode, "", "", "", "", "", "")
    }

    /**
     * Hands the whole scan-login flow to ScanLoginManager; its activity results come back through
     * onActivityResult.
     */
    override fun sqSDKScanToLogin(activity: Activity) {
        LogHelper.d(
            TAG,
            "sqSDKScanToLogin activity=$activity"
        )
        ScanLoginManager.scanToLogin(activity)
    }

    /**
     * The callback is stored under "faq" before the URL is built; a logged-out player gets the URL
     * from buildFaqUrlOnly, a logged-in one from buildUrlForType.
     */
    override fun sqSDKPresentFAQView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d(
            TAG,
            "sqSDKPresentFAQView activity=$activity callback=$callback"
        )
        val customWxTag: String? = if (null != callback) {
            SDKCallbackInstance.getInstance().setWebViewCallback2("faq", callback)
        } else {
            null
        }
        // 处理根据是否登录
        val faqUrl = if (!UserInformation.getInstance().getLoginStatus()) {
            WebViewLauncher.instance.buildFaqUrlOnly(activity, WebViewUtil.WebType.FAQ, null)
        } else {
            WebViewLauncher.instance.buildUrlForType(activity, WebViewUtil.WebType.FAQ, null)
        }

        // The bundle holds only the callback tag, and only when a callback was given.
        val options = Bundle()
        customWxTag?.let {
            options.putString("WEBVIEW_CALLBACK_TAG", it)
        }

        WebViewLauncher.instance.openUrl(activity, faqUrl, options)
    }

    override fun sqSDKPresentLocalFAQView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d(
            TAG,
            "sqSDKPresentLocalFAQView activity=$activity callback=$callback"
        )

        val customWxTag: String? = if (null != callback) {
            SDKCallbackInstance.getInstance().setWebViewCallback2("local_faq", callback)
        } else {
            null
        }

        val faqAssetPath = LocalFaqHelper.getFaqAssetPath(activity)
        if (AssetUtils.assetExists(activity, faqAssetPath)) {
            val faqUrl = "file:///android_asset/$faqAssetPath"
            val options = Bundle()
            customWxTag?.let {
                options.putString("WEBVIEW_CALLBACK_TAG", it)
            }
            WebViewLauncher.instance.openUrl(activity, faqUrl, options)
        } else {
            // If the asset is missing, only an error is logged; the callback stored under
            // "local_faq" above is never called in this case.
            LogHelper.e(TAG, "the game is not supported the local FAQ function!!!")
        }
    }

    override fun sqSDKPresentUserCenterView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d(
            TAG,
            "sqSDKPresentUserCenterView activity=$activity callback=$callback"
        )
        // A tap that the "user_center" throttle key rejects returns silently, and the callback
        // gets nothing.
        if (ActivityUtils.isFastClick("user_center")) {
            LogHelper.w(TAG, "sqSDKPresentUserCenterView click too fast!")
            return
        }
        if (!UserInformation.getInstance().getLoginStatus()) {
            // 需要提示下玩家
            ToastUtil.toastByResName(activity, "g1_toast_login_info")
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            // Privacy mode 1 opens the user center straight away; any other mode first goes
            // through the privacy flow with mode 2.
            if (AccountStore.Prefs.getPrivacyMode(activity) == 1) {
                val customWxTag: String? = if (null != callback) {
                    SDKCallbackInstance.getInstance().setWebViewCallback2("user_center", callback)
                } else {
                    null
                }
                GlobalSDKUtils.INSTANCE.openUserCenter(activity, customWxTag)
                return@launch
            }

            val isUserAgree = GlobalLoginManager.startPrivacyProcessers(activity, 2)
            if (isUserAgree) {
                val customWxTag: String? = if (null != callback) {
                    SDKCallbackInstance.getInstance().setWebViewCallback2("user_center", callback)
                } else {
                    null
                }
                GlobalSDKUtils.INSTANCE.openUserCenter(activity, customWxTag)
            } else {
                // If the player declines, the throttle record is cleared so the next tap isn't
                // rejected as too frequent.
                ActivityUtils.clearFastClick()
            }
        }
    }

    override fun sqSDKPresentUserBindCenter(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d(
            TAG,
            "sqSDKPresentUserBindCenter activity=$activity callback=$callback"
        )
        // Accounts are bound and unbound on the user center page (its bindAccount and
        // unbindAccount calls), so the bind center is that page.
        sqSDKPresentUserCenterView(activity, callback)
    }

    override fun sqSDKPresentOnlineChatView(activity: Activity) {
        LogHelper.d(
            TAG,
            "sqSDKPresentOnlineChatView activity=$activity"
        )
        // Customer service is the support center, the FAQ page.
        sqSDKPresentFAQView(activity, null)
    }

    override fun sqSDKPresentNoticeView(context: Context, callback: ShowViewCallback?) {
        LogHelper.d(
            TAG,
            "sqSDKPresentNoticeView context=$context callback=$callback"
        )
        // The notice is the announcement dialog that login and enter-server request by rule.
        val activity = context as? Activity ?: LAASGlobalApplicationProxy.getCurrentActivity()
        // With no Activity from either source, nothing is shown and no callback is stored.
        if (activity != null) {
            // The announcement shown tells the game's callback of its show and dismiss.
            val customWxTag: String? = if (null != callback) {
                SDKCallbackInstance.getInstance().setWebViewCallback2("notice", callback)
            } else {
                null
            }
            CustomDialogManager.getInstance().requestDialog(activity, customWxTag)
        }
    }

    override fun sqSDKOpenWebFloatView(activity: Activity, url: String?, title: String?, position: String?) {
        LogHelper.d(
            TAG,
            "sqSDKOpenWebFloatView activity=$activity url=$url title=$title position=$position"
        )
        // Opened as the float view menu opens its web items: the page with the menu's params,
        // behind the direct login.
        val params = Bundle(1)
        // The url goes under "url" even when it is null; title and position don't reach the page.
        params.putString("url", url)
        WebViewLauncher.instance.openWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, params, null)
    }

    override fun sqSDKReportGoogleEvent(context: Context, eventName: String?, params: String?) {
        LogHelper.d(
            TAG,
            "sqSDKReportGoogleEvent context=$context eventName=$eventName params=$params"
        )
        // params is the event's key-value JSON; the event goes to the Firebase channel alone.
        val json = runCatching { JSONObject(params!!) }.getOrNull()
        RiverDataMonitor.getInstance().trackEventInSingleAnalytics(
            AnalyticsProvider.FIREBASE, eventName, JsonMapParser.toMap(json), 0, null
        )
    }

    override fun sqSDKReportFacebookEvent(context: Context, eventName: String?, valueToSum: Double, params: String?) {
        LogHelper.d(
            TAG,
            "sqSDKReportFacebookEvent context=$context eventName=$eventName valueToSum=$valueToSum params=$params"
        )
        val bundle = Bundle()
        // Each top-level value is stored as its string form, for example {"level":5} gives "level"
        // = "5"; null or invalid params leave the bundle empty.
        runCatching { JSONObject(params!!) }.getOrNull()?.let { json ->
            json.keys().forEach { bundle.putString(it, json.optString(it)) }
        }
        // A new FacebookWrapper is made for each event.
        FacebookWrapper().logEvent(context, eventName, valueToSum, bundle)
    }

    override fun sqSDKShareToSocialAPP(
        activity: Activity,
        socialType: SocialType,
        awardId: String,
        imgUri: Uri,
        serverId: String,
        roleId: String,
        roleName: String,
        callback: SDKCallback
    ) {
        LogHelper.d(
            TAG,
            "sqSDKShareToSocialAPP activity=$activity socialType=$socialType awardId=$awardId imgUri=$imgUri serverId=$serverId roleId=$roleId roleName=$roleName callback=$callback"
        )
        // The share runs on TaskExecutor instead of the calling thread, and its result reaches the
        // game's callback from SocialShareManager.
        TaskExecutor.getInstance().execute {
            LogHelper.d(
                "GlobalSDKApi",
                "sqSDKShareToSocialAPP\$lambda\$15 \$serverId=$serverId \$roleId=$roleId \$roleName=$roleName \$awardId=$awardId \$activity=$activity \$socialType=$socialType \$imgUri=$imgUri \$callback=$callback"
            )
            // ShareAwardInfo takes serverId, roleId, roleName and awardId in that order, which
            // differs from this method's parameter order.
            val shareAwardInfo = ShareAwardInfo(serverId, roleId, roleName, awardId)
            SocialShareManager.getInstance()
                .shareImageWithAward(activity, ShareConfig(), shareAwardInfo, socialType, imgUri, callback)
        }
    }

    override fun sqSDKGetButtonList(activity: Activity, callback: SDKCallback?) {
        LogHelper.d(
            TAG,
            "sqSDKGetButtonList activity=$activity callback=$callback"
        )
        // The base implementation runs before the null check, so it runs even when the callback is
        // null.
        super.sqSDKGetButtonList(activity, callback)
        if (callback == null) {
            LogHelper.e(TAG, "sqSDKGetButtonList the callback is null!")
            return
        }
        // 根据callback，完成对应的按钮回调的传递处理
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON, callback)
        // The button list reaches the game through the GAME_BUTTON slot that was just set.
        GameButtonManager.requestGameButtons()
    }

    override fun sqSDKReportNetworkLatency(activity: Activity, netConfig: NetConfig?) {
        LogHelper.d(
            TAG,
            "sqSDKReportNetworkLatency activity=$activity netConfig=$netConfig"
        )
        // Adds only logging on top of the base implementation.
        super.sqSDKReportNetworkLatency(activity, netConfig)
    }

    override fun sqSDKReportCreateCharacterCode(activity: Activity, serverId: String, roleId: String, roleName: String) {
        LogHelper.d(
            TAG,
            "sqSDKReportCreateCharacterCode activity=$activity serverId=$serverId roleId=$roleId roleName=$roleName"
        )
        // Creating a character builds a RoleInfo from only the server, role id and role name.
        EnterServerManager.reportCreateCharacter(RoleInfo(serverId, roleId, roleName))
    }

    /**
     * Shared by both server-report overloads: it records "enterServer", builds a RoleInfo, saves
     * it, sends lifecycle event 4 and an ENTER_SERVER event, then hands the role to the
     * enrichment, enter-server, resupply, push, dialog, TCA, touch-collection and purchase
     * services in that order.
     */
    private fun handleReportServerApi(
        activity: Activity,
        serverCode: String?,
        roleId: String,
        roleName: String,
        roleLevel: String,
        vipLevel: String,
        diamonds: String,
        castleLevel: String
    ) {
        LogHelper.d(
            TAG,
            "handleReportServerApi activity=$activity serverCode=$serverCode roleId=$roleId roleName=$roleName roleLevel=$roleLevel vipLevel=$vipLevel diamonds=$diamonds castleLevel=$castleLevel"
        )
        // 埋点数据上报
        EventTracker.track(activity.applicationContext, "enterServer")
        val roleInfo = RoleInfo(
            serverCode, roleId, roleName, roleLevel,
            vipLevel, diamonds, castleLevel
        )

        // Only the server code, role id, name and level are saved; the VIP level, diamonds and
        // castle level are not.
        AccountStore.Prefs.saveRoleInfo(
            activity.applicationContext, roleInfo.serverCode,
            roleInfo.roleId, roleInfo.roleName, roleInfo.roleLevel
        )
        LAASGlobalApplicationProxy.dispatchSDKLifecycleCallbacks(4)
        // Subscribers to ENTER_SERVER receive the full RoleInfo, including the fields that were
        // not saved.
        EventBus.post(SdkEvent("ENTER_SERVER", roleInfo))

        // enrichment初始化
        EnrichmentManager.getInstance().initWithRole(activity.applicationContext, roleInfo)
        EnterServerManager.reportServerCodeAndRoleInfo(activity.applicationContext, roleInfo)
        ResupplyManager.getInstance().handleEnterServer(activity)
        EnterServerHelper.reportRoleInfo(activity, roleInfo)
        PushManager.onReportServerCode(activity, roleInfo)

        // The announcement is requested here only under rule two, and with no callback tag, unlike
        // sqSDKPresentNoticeView.
        if (CustomDialogManager.isRuleTwo(activity)){
            CustomDialogManager.getInstance().requestDialog(activity)
        }
        // Starts TCA stage 2 for this role, with an empty map of extra data.
        GlobalTcaCoreManagerV2.INSTANCE.startStage(
            activity.applicationContext,
            2,
            roleInfo, mutableMapOf()
        )
        // Touch collection starts only when the global setting is exactly the string "1"; null or
        // any other value skips it.
        if (UserInfoManager.loadGlobalSettings(activity).collectPPAction == "1") {
            TouchBehaviorCollector.getInstance().collectForUid(activity, UserInformation.getInstance().getUserId())
        }

        // The purchase info is built from the raw parameters plus the logged-in account and user
        // id, so serverId is null when serverCode is null.
        val purchaseInfo = PurchaseInfo()
        purchaseInfo.roleId = roleId
        purchaseInfo.roleName = roleName
        purchaseInfo.roleLevel = roleLevel
        purchaseInfo.serverId = serverCode
        purchaseInfo.loginAccount = UserInformation.getInstance().getLoginAccount()
        purchaseInfo.userId = UserInformation.getInstance().getUserId()
        // The area from UserInfoManager goes with the purchase info to requestMobileOpen.
        PurchaseUtils.requestMobileOpen(activity, purchaseInfo, UserInfoManager.getArea())
    }

}
