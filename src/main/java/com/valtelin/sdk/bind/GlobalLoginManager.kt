/*
 * Routes the SDK's global-mode login calls to one login manager that is chosen lazily, and adds
 * tracking, events and UI around those calls. On first use, getLoginManager reads the user mode
 * from the SDK settings. It saves a non-empty value, or falls back to the stored value when the
 * setting is empty, and LoginManagerFactory turns that mode into the manager that every later call
 * reuses. Login entry points record a "login_start" status, and logout and account switch post
 * LOGOUT or SWITCH_ACCOUNT events when they succeed. A LOGIN event subscriber registered in the
 * object initializer shows the welcome dialog and then the user-info tip or a custom dialog.
 * callback2Game flattens server login data into the map handed to the game and starts the privacy
 * flow for the returned UID.
 */
package com.valtelin.sdk.bind

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import com.valtelin.sdk.tracking.AfidManager
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.event.EventSubscriber
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.callback.ResultCallback3
import com.valtelin.sdk.callback3.ContinuationCallback
import com.valtelin.sdk.callback3.LoginResult
import com.valtelin.sdk.chain.ChainCallback
import com.valtelin.sdk.chain.ChainEvent
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.config.FeatureFlags
import com.valtelin.sdk.prefs.PrefKeys
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.eventbus.model.ThreadMode
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.dialog2.DialogTouchListener as OnDialogTouchListener
import com.valtelin.sdk.event2.SDKEvent
import com.valtelin.sdk.event2.SdkEvent as EventMessage
import com.valtelin.sdk.global.login.view.dialog.WelcomeDialog
import com.valtelin.sdk.global.privacy.model.ProtocolRuleConfig
import com.valtelin.sdk.global.view.TransFullScreenDialog
import com.valtelin.sdk.globalpgs.PermissionGuardLogin
import com.valtelin.sdk.globalwebparams.GlobalWebParamsWrapper
import com.valtelin.sdk.globalwebparams.WebLauncherHelper
import com.valtelin.sdk.customdialog.CustomDialogManager
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.json.TaskExecutor
import com.valtelin.sdk.login.BaseLoginManager
import com.valtelin.sdk.login.DefaultLoginManager
import com.valtelin.sdk.login.DmmLogin
import com.valtelin.sdk.login.GlobalBaseLoginManager
import com.valtelin.sdk.login.KoreaThirdPartyLogin
import com.valtelin.sdk.login.LeisureLoginManager
import com.valtelin.sdk.account.AccountStore.Prefs
import com.valtelin.sdk.login.GlobalLoginDao
import com.valtelin.sdk.privacy.GamePrivacyProcessor
import com.valtelin.sdk.privacy.KoreaAgePrivacyProcessor
import com.valtelin.sdk.privacy.PrivacyUtils
import com.valtelin.sdk.privacycontrol.PrivacyFlowController
import com.valtelin.sdk.global.utils.GlobalResourceProvider
import com.valtelin.sdk.userinfo.UserInfoManager
import com.valtelin.sdk.userinfo.toBool as toBoolean
import com.valtelin.sdk.userinfo.UserInfoCompleteHelper
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 全球模式下登录管理
 */
object GlobalLoginManager {

    const val TAG = "GlobalLoginManager"

    /**
     * Cached manager, assigned only inside getLoginManager, so the user mode seen on the first
     * call decides the manager for every later call on this object.
     */
    private var loginManagerInstance: BaseLoginManager? = null

    /**
     * Counts calls to showDialogWhenLoginFailTooMany and is set back to 0 only there, once it
     * reaches maxLoginFailCount.
     */
    private var loginFailCount = 0

    private const val maxLoginFailCount = 4

    /**
     * Runs on first access to the object, so the LOGIN subscription exists only after some member
     * of GlobalLoginManager has been touched.
     */
    init {
        LogHelper.d(TAG, "<clinit>")
        // Subscribes on the MAIN thread mode to "LOGIN" events, passing a delay of 100 ms to the
        // subscriber.
        EventBus.subscribe(object : EventSubscriber<SDKEvent>(ThreadMode.MAIN, "LOGIN", delay = 100L) {
            override fun onReceive(t: SDKEvent) {
                (t.takeIf { it.code == 1 } ?: return).let {
                    LAASGlobalApplicationProxy.getCurrentActivity().let { activity ->
                        val gameActivity = t.gameActivity
                        LogHelper.i(
                            TAG, "subscribe LOGIN event, getCurrentActivity:$activity gameActivity:$gameActivity"
                        )
                        // 优先使用游戏传入的gameActivity，如果是无效的就用getCurrentActivity
                        val finialActivity =
                            if (ActivityUtils.isActivityAlive(gameActivity)) gameActivity else activity
                        LogHelper.i(TAG, "subscribe LOGIN event, finialActivity :$finialActivity")
                        // A live Activity is handled on the next TaskExecutor post. Otherwise the
                        // handling is retried after 500 ms, and onLoginEvent then looks up the
                        // current Activity again at that later moment.
                        if (ActivityUtils.isActivityAlive(finialActivity)) {
                            TaskExecutor.getInstance().post {
                                onLoginEventInActivity(finialActivity, t)
                            }
                        } else {
                            // 没有可用的Activity时延迟后使用当前Activity
                            TaskExecutor.getInstance().postDelayed({ onLoginEvent(t) }, 500L)
                        }
                    }
                }
            }

            // The welcome dialog comes first, with no finish callback. NEED_COMPLETE equal to "1"
            // then wins over the custom dialog, so at most one of the two follow-ups is shown.
            private fun onLoginEventInActivity(activity: Activity?, event: SDKEvent) {
                showWelcomeToast(activity, null)
                // 检查是NEED_COMPLETE去返回分类
                if ("1" == event.params["NEED_COMPLETE"]) {
                    showWriteUserInfoPage(activity)
                } else if (CustomDialogManager.isRuleOne(activity)) {
                    CustomDialogManager.getInstance().requestDialog(activity)
                }
            }

            // Does the same work as onLoginEventInActivity with the Activity looked up when the
            // delayed task runs, which can be null. showWelcomeToast then does nothing, but
            // showWriteUserInfoPage still receives the null.
            private fun onLoginEvent(event: SDKEvent) {
                val activity = LAASGlobalApplicationProxy.getCurrentActivity()
                showWelcomeToast(activity, null)
                // 检查是NEED_COMPLETE去返回分类
                if ("1" == event.params["NEED_COMPLETE"]) {
                    showWriteUserInfoPage(activity)
                } else if (CustomDialogManager.isRuleOne(activity)) {
                    CustomDialogManager.getInstance().requestDialog(activity)
                }
            }
        })
    }

    fun openWriteUserInfoPage(activity: Activity) {
        LogHelper.d(TAG, "openWriteUserInfoPage activity=$activity")
        // The request code tags the page's result so it can be told apart when onActivityResult
        // below passes it to the login manager.
        WebLauncherHelper.openWebPage(activity, WebViewUtil.WebType.WRITE_USER_INFO, null, BaseLoginManager.REQUEST_CODE_COMPLETE_VN_INFO)
    }

    fun presentLoginView(activity: Activity) {
        LogHelper.d(TAG, "presentLoginView activity=$activity")
        // Records the "login_start" status with an empty map before the manager shows its login
        // view.
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", HashMap())
        getLoginManager().presentLoginView(activity)
    }

    suspend fun platformLogout(context: Context, userType: UserType): LoginResult {
        LogHelper.d(TAG, "platformLogout context=$context userType=$userType")
        // Only delegates; the result comes entirely from the current login manager.
        return getLoginManager().platformLogout(context, userType)
    }

    /**
     * AGREEMENT_URLS must hold a JSON array of strings, and each string becomes a
     * ProtocolRuleConfig(0, 0, url) with the URL built by buildDirLoginUrl. For example, ["a","b"]
     * gives two configs. A missing key gives an empty list, and so does any parsing exception.
     */
    private fun parseAgreementUrls(params: Map<String, String>): List<ProtocolRuleConfig> {
        LogHelper.d(TAG, "parseAgreementUrls params=$params")
        return try {
            params["AGREEMENT_URLS"]?.let { json ->
                GsonProvider.getGson().fromJson(json, Array<String>::class.java)
            }?.map { url ->
                ProtocolRuleConfig(0, 0, WebLauncherHelper.buildDirLoginUrl(url))
            }.orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each build
     * and cache a different manager.
     */
    @Synchronized
    fun getLoginManager(): BaseLoginManager {
        LogHelper.d(TAG, "getLoginManager")
        return loginManagerInstance ?: run {
            with(
                SDKInformation.getInstance().getRiverSDKSettings(LAASGlobalApplicationProxy.getContext())
            ) {
                // A non-empty mode from the settings is saved and used. An empty one falls back to
                // the mode saved earlier. For example, a setting of "3" is saved and yields
                // DmmLogin, while an empty setting with "1" saved yields "1".
                getUserMode().let { userMode ->
                    if (StringUtils.isEmpty(userMode)) {
                        GlobalLoginDao.getUserMode(LAASGlobalApplicationProxy.getContext())
                    } else {
                        GlobalLoginDao.setUserMode(LAASGlobalApplicationProxy.getContext(), userMode)
                        userMode
                    }
                }
            }.let { userMode ->
                LoginManagerFactory().getLoginManager(userMode).also { loginManagerInstance = it }
            }
        }
    }

    class LoginManagerFactory {
        fun getLoginManager(userMode: String?): BaseLoginManager {
            // Mode "1" picks between the Korea and the global manager, and "3" picks DmmLogin.
            // Anything else, null included, falls to the leisure or default manager according to
            // FeatureFlags.
            return when (userMode) {
                "1" -> {
                    // Evaluated only when the manager is built, so a later change to the login
                    // config or locale does not replace the cached manager.
                    if (GlobalLoginManager.isKoreaPrivacyMode()) {
                        KoreaThirdPartyLogin()
                    } else {
                        GlobalBaseLoginManager()
                    }
                }

                "3" -> DmmLogin()

                else -> {
                    if (FeatureFlags.isLeisureMode()) {
                        LeisureLoginManager()
                    } else {
                        DefaultLoginManager()
                    }
                }
            }
        }
    }

    /**
     * 自动登陆
     */
    suspend fun autoLogin(activity: Activity): LoginResult {
        LogHelper.d(TAG, "autoLogin activity=$activity")
        // suspendCoroutine parks the caller until ContinuationCallback resumes the continuation; a
        // second resume of the same continuation throws IllegalStateException.
        return suspendCoroutine { continuation ->
            RiverDataMonitor.getInstance().trackLoginStatus("login_start", HashMap())
            PermissionGuardLogin(getLoginManager()).onPreLogin(activity, ContinuationCallback(continuation))
        }
    }

    /**
     * 自动登陆, with the result handed to [callback] instead of a suspended caller.
     */
    fun autoLogin(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.d(TAG, "autoLogin activity=$activity callback=$callback")
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", HashMap())
        // The result reaches callback instead of a suspended caller; the tracking and pre-login
        // steps match the suspending overload.
        PermissionGuardLogin(getLoginManager()).onPreLogin(activity, callback)
    }

    /**
     * 平台登陆
     */
    suspend fun doLoginAction(activity: Activity, userType: UserType, bundle: DataBundle?): LoginResult {
        LogHelper.d(TAG, "doLoginAction activity=$activity userType=$userType bundle=$bundle")
        // Unlike presentLoginView, the tracked map carries the requested userType.
        RiverDataMonitor.getInstance().trackLoginStatus(
            "login_start",
            HashMap<String, Any>(4).apply { put("userType", userType.toString()) })
        return getLoginManager().doLoginAction(activity, userType, bundle)
    }

    suspend fun logout(context: Context, userType: UserType?): LoginResult {
        LogHelper.d(TAG, "logout context=$context userType=$userType")
        // When nobody is logged in, the manager is not called, and the result has code 0 and a
        // localized message.
        if (!UserInformation.getInstance().getLoginStatus()) {
            return LoginResult(
                0, ResourceUtils.getString(context, "g1_toast_login_info")
            )
        }

        // A null userType means "log out the current user type".
        val curUserType = userType ?: UserInformation.getInstance().getCurUserType()

        // On success, lifecycle callback 3 is dispatched and LOGOUT is posted with the result's
        // code and data. getData() must then hold a Map<String, String>, or the cast throws
        // ClassCastException.
        return getLoginManager().logout(context, curUserType).apply {
            if (isSuccess()) {
                LAASGlobalApplicationProxy.dispatchSDKLifecycleCallbacks(3)
                EventBus.post(EventMessage("LOGOUT", SDKEvent(this.getCode(), "success", this.getData() as Map<String, String>)))
            }
        }
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(
            TAG, "onActivityResult activity=$activity requestCode=$requestCode resultCode=$resultCode data=$data"
        )
        // All request codes go to the manager unfiltered, including REQUEST_CODE_COMPLETE_VN_INFO
        // from openWriteUserInfoPage.
        getLoginManager().onActivityResult(activity, requestCode, resultCode, data)
    }

    fun dispose(activity: Activity?) {
        LogHelper.d(TAG, "dispose activity=$activity")
        // The manager receives the application context, or null when no Activity is passed.
        getLoginManager().dispose(activity?.applicationContext)
    }

    fun register(
        activity: Activity, account: String, pwd: String, callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            TAG, "register activity=$activity account=$account pwd=*** callback=$callback"
        )
        // Registration runs through the manager's onPostLogin with the credentials in a
        // DataBundle; the log line above masks the password.
        getLoginManager().onPostLogin(activity, DataBundle(4).apply {
            putStringData("LOGIN_USERNAME", account)
            putStringData("LOGIN_PWD", pwd)
        }, callback)
    }

    /**
     * A failed auto login is handed to the current login manager, which shows its error (the
     * login screen or the error dialog, by login flow).
     */
    fun showAutoLoginError(activity: Activity?, errorCode: Int, errorMsg: String?, callback: SDKCallback?) {
        LogHelper.d(TAG, "showAutoLoginError activity=$activity errorCode=$errorCode errorMsg=$errorMsg")
        // With a null activity nothing happens, and callback is never invoked.
        activity?.let { getLoginManager().onLoginError(it, errorCode, errorMsg, callback) }
    }

    /**
     * 显示欢迎语
     */
    fun showWelcomeToast(activity: Activity?, callback: WelcomeDialog.OnFinishedCallback?) {
        LogHelper.d(TAG, "showWelcomeToast activity=$activity callback=$callback")
        // Skipped for a null activity; callback is then never invoked.
        activity?.let { getLoginManager().showWelcomeDialog(it, callback) }
    }

    fun showTransFullScreenDialog(activity: Activity?) {
        LogHelper.d(TAG, "showTransFullScreenDialog activity=$activity")
        activity?.let {
            // Touching the transparent dialog opens the user-info tip and then closes the dialog;
            // the show event is tracked right after show().
            TransFullScreenDialog(it, DialogTouchListener(it)).run {
                show()
                val query = HashMap<String, Any>(4).apply {
                    put("key", "show_transparent_view")
                }
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "complete_vn_user_info", query)
            }
        }
    }

    /**
     * Keeps the Activity it was created with, so the tip opens on that Activity even if another
     * one has become current.
     */
    private class DialogTouchListener(private val activity: Activity) : OnDialogTouchListener {
        override fun onTouch(dialog: Dialog) {
            showWriteUserInfoPage(activity)
            dialog.dismiss()
        }
    }

    fun showWriteUserInfoPage(activity: Activity?) {
        LogHelper.d(TAG, "showWriteUserInfoPage activity=$activity")
        // The Activity is passed on as given, even when it is null.
        UserInfoCompleteHelper.showTip(activity)
        val query = HashMap<String, Any>(4).apply {
            put("key", "show_userinfo_tip_dialog")
        }
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "complete_vn_user_info", query)
    }

    fun showDialogWhenLoginFailTooMany(activity: Activity): Boolean {
        LogHelper.d(TAG, "showDialogWhenLoginFailTooMany activity=$activity")
        // The counter rises before the check. Calls 1 to 3 return false, and call 4 shows the
        // notice dialog, resets the counter to 0 and returns true, so call 5 counts from 1 again.
        ++loginFailCount
        return if (loginFailCount >= maxLoginFailCount) {
            val message = ResourceUtils.getString(activity, "g1_login_fail_too_many_tip")
            val cancelText = ResourceUtils.getString(activity, "g1_reset_password")
            val confirmUrl = WebLauncherHelper.getResetPasswordUrl()
            // The notice dialog offers the reset-password page URL as its confirm target, with the
            // reset-password text as the cancel label.
            GlobalResourceProvider.INSTANCE.uiAdapter.showNoticeDialog(activity, message, cancelText, confirmUrl)
            loginFailCount = 0
            true
        } else {
            false
        }
    }

    fun showLoginErrorDialog(
        activity: Activity, msg: String, successAction: (String) -> Unit, errorAction: (String) -> Unit
    ) {
        LogHelper.d(
            TAG,
            "showLoginErrorDialog activity=$activity msg=$msg successAction=$successAction errorAction=$errorAction"
        )
        // msg is read as a JSON object, and any text that is not JSON goes unchanged to
        // errorAction. The reported message is the "msg" field, or the whole msg when that field
        // is empty.
        try {
            JSONObject(msg).let {
                it.optString("msg").let { errorMsg ->
                    (if (StringUtils.isNotEmpty(errorMsg)) errorMsg else msg)
                }.let { finalMsg ->
                    if (it.optInt("NEED_POPUP") == 1) {
                        // With NEED_POPUP 1, the dialog shows the raw "msg" field with the
                        // POPUP_BTN_TEXT and POPUP_BTN_URL button, and successAction follows. For
                        // example, {"msg":"Locked","NEED_POPUP":1} gives successAction("Locked"),
                        // while {"code":5} gives errorAction with the whole JSON text.
                        it.optString("POPUP_BTN_URL").let { confirmUrl ->
                            it.optString("POPUP_BTN_TEXT").let { cancelText ->
                                GlobalResourceProvider.INSTANCE.uiAdapter
                                    .showNoticeDialog(activity, it.optString("msg"), cancelText, confirmUrl)
                                successAction(finalMsg)
                            }
                        }
                    } else {
                        errorAction(finalMsg)
                    }
                }
            }
        } catch (e: JSONException) {
            errorAction(msg)
        }
    }

    /**
     * 切换账号
     */
    suspend fun switchPlatAccount(activity: Activity, dataBundle: DataBundle?): LoginResult {
        LogHelper.d(TAG, "switchPlatAccount activity=$activity dataBundle=$dataBundle")
        // USERTYPE comes from the bundle, and the current user type is updated only when it maps
        // to a non-null UserType.
        val userType = UserType.toUserType(dataBundle?.getStringData("USERTYPE"))
        userType?.let { UserInformation.getInstance().setCurUserType(it) }
        RiverDataMonitor.getInstance().trackLoginStatus(
            "login_start",
            HashMap<String, Any>(4).apply { put("userType", userType.toString()) })

        // The platform session is logged out first. A failed logout is returned unchanged, and no
        // new login is attempted.
        val platformLogoutResult = platformLogout(activity, userType)
        if (!platformLogoutResult.isSuccess()) {
            return platformLogoutResult
        }

        // The new login uses the parsed userType, which may be null, and the full bundle.
        return getLoginManager().doLoginAction(activity, userType, dataBundle).apply {
            if (isSuccess()) {
                // The SWITCH_ACCOUNT event carries the code and data of the new login.
                EventBus.post(EventMessage("SWITCH_ACCOUNT", SDKEvent(getCode(), "success", getData() as Map<String, String>)))
            }
        }
    }

    /**
     * clear login info
     */
    fun clearLoginInfo(context: Context) {
        LogHelper.d(TAG, "clearLoginInfo context=$context")
        // In-memory user state is cleared before the stored login data, login flag and saved user
        // type are reset.
        UserInformation.getInstance().resetUserInformation()
        UserInfoManager.clearUserInfo()
        with(Prefs) {
            clearLoginData(context)
            setLoginFlag(context, false)
            saveUserType(context, UserType.NULL_TYPE)
        }
    }

    fun callback2Game(serverParams: Map<String, String>, callback: ResultCallback3?) {
        LogHelper.d(TAG, "callback2Game serverParams=$serverParams callback=$callback")
        // The game receives result code 1 with the flattened map. A null callback is skipped, but
        // the privacy event is still posted.
        callback?.onResult(1, constructCallback2GameMap(serverParams))
        // The privacy flow starts only when the server data has a UID, carrying that UID, the
        // parsed agreement URLs and trigger 3.
        serverParams["UID"]?.apply {
            PrivacyFlowController.postEvent(
                this, parseAgreementUrls(serverParams), 3
            )
        }
    }

    private fun constructCallback2GameMap(thisMap: Map<String, String>): Map<String, String?> {
        LogHelper.d(TAG, "constructCallback2GameMap \$this\$constructCallback2GameMap=$thisMap")
        // Renames server keys to the game's keys, so a missing server key leaves null under the
        // game key.
        val map = HashMap<String, String?>(32)
        map["userType"] = thisMap["USER_TYPE"]
        map["msg"] = thisMap["msg"]
        map["userId"] = thisMap["UID"]
        map["sign"] = thisMap["GAME_TOKEN"]
        map["timeStamp"] = thisMap["TIMESTAMP"]
        map["device"] = SDKInformation.getInstance().getDeviceBrand()
        map["gameCode"] = SDKInformation.getInstance().getDataMap().getStringData("GAMECODE")
        // SID is the one server field defaulted, to an empty string, rather than left null.
        map["SID"] = thisMap["SID"] ?: ""
        // The server PID wins unless it is null or empty. For example, a PID of "" falls back to
        // the PID stored in the SDK data bundle.
        map["pid"] = thisMap["PID"].takeUnless { it.isNullOrEmpty() }
            ?: SDKInformation.getInstance().dataBundle.getStringData(PrefKeys.PID)
        map["gid"] = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID")
        map["uniqueId"] = SDKInformation.getInstance().getAdId()
        map["afid"] = AfidManager.getInstance().getAfid()
        map["channelId"] =
            SDKInformation.getInstance().dataBundle.getStringData(PrefKeys.CHANNEL_ID)
        // Account-binding flags and names come from UserInfoManager at call time, not from
        // serverParams.
        map["is_gp_bind"] = UserInfoManager.getBindGooglePlay()
        map["gp_name"] = UserInfoManager.getGpName()
        map["is_fb_bind"] = UserInfoManager.getBindFacebook()
        map["fb_name"] = UserInfoManager.getFbName()
        map["is_tw_bind"] = UserInfoManager.getBindTwitter()
        map["tw_name"] = UserInfoManager.getTwName()

        map["is_line_bind"] = UserInfoManager.getBindLine()
        map["line_name"] = UserInfoManager.getLineAccount()

        map["is_naver_bind"] = UserInfoManager.getBindNaver()
        map["naver_name"] = UserInfoManager.getNaverName()

        map["is_vk_bind"] = UserInfoManager.getBindVK()
        map["vk_name"] = UserInfoManager.getVkName()

        map["is_email_bind"] = UserInfoManager.getBindEmail()
        map["is_phone_bind"] = UserInfoManager.getBindPhone()
        map["is_pgs_bind"] = UserInfoManager.getBindPGS()
        map["is_third_bind"] = UserInfoManager.getBindStatus()
        map["is_upgrade"] = thisMap["IS_UPGRADE"]
        map["upgrade_name"] = thisMap["UPGRADE_NAME"]
        map["remark"] = thisMap["REMARK"]

        // The pre-register status for the UID is sent as its string form.
        map["fromPreRegister"] = UserInformation.getInstance().getPreRegisterStatus(thisMap["UID"]).toString()

        map["registerTime"] = thisMap["REGISTER_TIME"]
        map["area"] = thisMap["AREA"]

        map["NEED_COMPLETE"] = thisMap["NEED_COMPLETE"]

        map["fbid"] = thisMap["fbid"]

        // 标识uid是否变化
        map["isUidChanged"] = thisMap["isUidChanged"]
        map["cachedLoginTypes"] = thisMap["cachedLoginTypes"]

        return map
    }

    suspend fun startPrivacyProcessers(activity: Activity, triggerPosition: Int): Boolean {
        LogHelper.d(TAG, "startPrivacyProcessers activity=$activity triggerPosition=$triggerPosition")
        // Suspends until the privacy chain reports a decision: true means accepted, false means
        // refused.
        return suspendCoroutine { continuation ->
            // 创建一个贯穿在本次请求周期内的状态开关
            val isResumed = AtomicBoolean(false)
            // 定义一个安全的回调实现
            val privacyCallback = object : ChainCallback {
                override fun onAccepted() {
                    if (isResumed.compareAndSet(false, true)) {
                        // Acceptance clears the stored privacy config, so parsePrivacyConfigList
                        // later finds no entries and returns an empty list.
                        GlobalLoginDao.setPrivacyConfig(activity, "")
                        continuation.resume(true) // 安全地恢复挂起的协程，并返回 `true` 表示同意
                    } else {
                        LogHelper.w(TAG, "privacyCallback.onAccepted called multiple times, ignored")
                    }
                }

                override fun onRefused() {
                    if (isResumed.compareAndSet(false, true)) {
                        continuation.resume(false) // 安全地恢复挂起的协程，并返回 `false` 表示拒绝
                    } else {
                        LogHelper.w(TAG, "privacyCallback.onRefused called multiple times, ignored")
                    }
                }
            }
            // Privacy mode 1 shows the privacy dialog built from the stored configs. Any other
            // mode hands the trigger position to a KoreaAgePrivacyProcessor built around a
            // GamePrivacyProcessor.
            if (Prefs.getPrivacyMode(activity) == 1) {
                val privacyList = parsePrivacyConfigList(activity)
                PrivacyUtils.showPrivacyDialog(
                    activity, privacyList, triggerPosition, privacyCallback
                )
            } else {
                GamePrivacyProcessor(activity, null).let {
                    KoreaAgePrivacyProcessor(
                        activity, it
                    ).handle(
                        ChainEvent(
                            ChainEvent.PrivacyStepConfig(
                                triggerPosition, privacyCallback
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * 解析集合协议配置
     *
     * @param context Context
     */
    private fun parsePrivacyConfigList(context: Context): List<ProtocolRuleConfig> {
        LogHelper.d(TAG, "parsePrivacyConfigList context=$context")
        // Reads the stored JSON array of configs. It keeps only entries with isAgreed 0 and a
        // non-blank URL, and adds the public parameters to each URL. For example, three entries
        // with one agreed and one blank URL leave one config. A null, empty or malformed value
        // gives an empty list.
        return GlobalLoginDao.getPrivacyConfig(context).also {
            LogHelper.d(TAG, "parsePrivacyConfigList privacyConfig: $it")
        }.let { json ->
            try {
                GsonProvider.getGson().fromJson(json, Array<ProtocolRuleConfig>::class.java).filter { item ->
                    item.isAgreed == 0 && item.protocolUrl.isNotBlank()
                }.map { item ->
                    ProtocolRuleConfig(
                        item.isEU,
                        item.isAgreed,
                        GlobalWebParamsWrapper.putPublicParams2URL(item.protocolUrl)
                    )
                }
            } catch (e: Exception) {
                emptyList()
            }
        }
    }

    /**
     * 是否是韩国隐私模式
     *
     * @return Boolean
     */
    private fun isKoreaPrivacyMode(): Boolean {
        LogHelper.d(TAG, "isKoreaPrivacyMode")
        // A null showPreLoginView returns false. Otherwise the result is true only when that flag
        // is true and getAppLocale() returns 6.
        UserInfoManager.getLoginConfig(LAASGlobalApplicationProxy.getContext()).showPreLoginView?.toBoolean()?.let { preLoginView ->
            return preLoginView && UserInformation.getInstance().getAppLocale() == 6
        }
        return false
    }

    /**
     * 安全验证码邮箱
     */
    fun sendSecureLoginEmailCode(
        activity: Activity, emailKey: String?, callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            TAG, "sendSecureLoginEmailCode activity=$activity emailKey=$emailKey callback=$callback"
        )
        // A null emailKey is sent to the manager as an empty string.
        getLoginManager().sendSecureLoginEmailCode(activity, emailKey.orEmpty(), callback)
    }

    /**
     * 发送邮箱验证码
     */
    fun sendEmailVerifyCode(
        activity: Activity, account: String, callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            TAG, "sendEmailVerifyCode activity=$activity account=$account callback=$callback"
        )
        // The email account travels under LOGIN_PLATFORM_ACCOUNT, the same key sendPhoneVerifyCode
        // uses for the phone number.
        getLoginManager().sendEmailVerifyCode(activity, DataBundle().apply {
            putStringData("LOGIN_PLATFORM_ACCOUNT", account)
        }, callback)
    }

    /**
     * 发送手机验证码
     */
    fun sendPhoneVerifyCode(
        activity: Activity,
        phone: String,
        areaCode: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            TAG,
            "sendPhoneVerifyCode activity=$activity phone=$phone areaCode=$areaCode callback=$callback"
        )
        // The phone number and area code travel as separate bundle entries, LOGIN_PLATFORM_ACCOUNT
        // and LOGIN_AREA_CODE.
        getLoginManager().sendPhoneVerifyCode(activity, DataBundle().apply {
            putStringData("LOGIN_PLATFORM_ACCOUNT", phone)
            putStringData("LOGIN_AREA_CODE", areaCode)
        }, callback)
    }
}
