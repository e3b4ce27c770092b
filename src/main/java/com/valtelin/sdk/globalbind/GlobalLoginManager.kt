/*
 * Acts as the single entry point for login work. It hands login, logout, account switching,
 * registration, verification codes and activity results to one BaseLoginManager2, which is picked
 * lazily from the user mode setting. Callback-style flows such as auto login and the privacy check
 * are turned into suspend functions with suspendCoroutine. It also shows the dialogs around login
 * (too many failures, error popups, completing user info, the welcome screen) and builds the map
 * handed back to the game. Shared state is the in-memory failure counter and the lazily chosen
 * manager. The manager is fixed on the first getLoginManager2 call, so a later change of user mode
 * has no effect in the same process.
 */
package com.valtelin.sdk.globalbind

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import com.valtelin.sdk.agreement.UrlParams
import com.valtelin.sdk.agreement.WebViewHelper
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.callback.StatusCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.config3.LaasGlobalKeys
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.eventbus.model.ThreadMode
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.customdialog.CustomDialogManager
import com.valtelin.sdk.data2.GlobalUserInformation
import com.valtelin.sdk.data2.toBool as toBoolean
import com.valtelin.sdk.dialog2.DialogTouchListener
import com.valtelin.sdk.dialog4.DialogManager
import com.valtelin.sdk.event2.SDKEvent
import com.valtelin.sdk.event2.SdkEvent
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.event.EventSubscriber
import com.valtelin.sdk.global.login.view.dialog.WelcomeDialog
import com.valtelin.sdk.global.privacy.model.ProtocolRuleConfig
import com.valtelin.sdk.global.view.TransFullScreenDialog
import com.valtelin.sdk.login.GlobalLoginDao
import com.valtelin.sdk.login2.BaseLoginManager
import com.valtelin.sdk.login2.BaseLoginManager2
import com.valtelin.sdk.login2.DmmLoginManager
import com.valtelin.sdk.login2.GlobalBaseLoginManager
import com.valtelin.sdk.login2.KoreaLoginHandler
import com.valtelin.sdk.login2.LeisureLoginManagerImpl
import com.valtelin.sdk.login4.PhoneCheckLogin
import com.valtelin.sdk.logincache.LoginCacheHelper
import com.valtelin.sdk.platform.AdSdkManager
import com.valtelin.sdk.privacy.PrivacyCallback
import com.valtelin.sdk.privacy.PrivacyEvent
import com.valtelin.sdk.privacy2.GamePrivacyProcesser
import com.valtelin.sdk.privacy2.KoreaAgeProcesser
import com.valtelin.sdk.privacy2.PrivacyChainHelper
import com.valtelin.sdk.privacybus.PrivacyEventBus
import com.valtelin.sdk.result.LoginResponseCallback
import com.valtelin.sdk.result.MapResponse
import com.valtelin.sdk.global.utils.GlobalResourceProvider
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.ExecutorManager
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.util.StringUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * A Kotlin object, so the init block below runs once per process, on first access. The LOGIN
 * subscriber is therefore registered exactly once.
 */
object GlobalLoginManager {

    /**
     * Counts failures reported through showTooManyLoginFailDialog since the last popup. It lives
     * only in memory, so it starts at 0 again in every new process.
     */
    private var loginFailCount = 0
    /**
     * With a limit of 4, calls 1 to 3 return false and the 4th call shows the reset-password
     * popup.
     */
    private const val MAX_LOGIN_FAIL_COUNT = 4

    /**
     * 累计登录失败次数，达到上限时弹出重置密码弹窗并重新计数
     *
     * @param activity  宿主activity
     * @return          是否弹出了弹窗
     */
    fun showTooManyLoginFailDialog(activity: Activity): Boolean {
        LogHelper.d(TAG, "showDialogWhenLoginFailTooMany activity=$activity")
        var isTooManyLoginFail = false

        // The counter goes up before the comparison, so the call that brings it to 4 is the one
        // that shows the dialog.
        loginFailCount++

        if (loginFailCount >= MAX_LOGIN_FAIL_COUNT) {
            val msg = ResourceUtils.getString(activity, "g1_login_fail_too_many_tip")
            val title = ResourceUtils.getString(activity, "g1_reset_password")
            val url = WebViewHelper.getResetPasswordUrl()
            GlobalResourceProvider.uiAdapter.showPopupDialog(activity, msg, title, url)
            // Resetting after the popup means another 4 failures are needed before it appears
            // again.
            loginFailCount = 0
            isTooManyLoginFail = true
        }

        return isTooManyLoginFail
    }

    /**
     * 打开完善玩家信息Web页面
     *
     * @param activity 宿主activity
     */
    fun openWriteUserInfoPage(activity: Activity?) {
        LogHelper.d(TAG, "openWriteUserInfoPage activity=$activity")
        // The request code comes from BaseLoginManager2, so a result the host forwards through
        // handleActivityResult reaches the manager with a code it defines.
        WebViewHelper.openWebView(activity, WebViewUtil.WebType.WRITE_USER_INFO, null, BaseLoginManager2.REQUEST_CODE_COMPLETE_INFO)
    }

    /**
     * 显示完善玩家信息页面
     *
     * @param activity 宿主activity，默认为当前页面
     */
    fun showWriteUserInfoPage(activity: Activity?) {
        LogHelper.d(TAG, "showWriteUserInfoPage activity=$activity")
        // The dialog is shown first and then tracked. Both this method and
        // showTransFullScreenDialog report under the same event name and differ only in the "key"
        // value.
        DialogManager.showWriteUserInfoDialog(activity)

        // 上报完善信息弹窗的展示
        val nightIngaleMap = HashMap<String, Any>(4)
        nightIngaleMap["key"] = "show_userinfo_tip_dialog"
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_func",
            "complete_vn_user_info",
            nightIngaleMap
        )
    }

    /**
     * 显示透明全屏蒙层界面
     *
     * @param activity 宿主activity，默认为当前页面
     */
    fun showTransFullScreenDialog(activity: Activity?) {
        LogHelper.d(TAG, "showTransFullScreenDialog activity=$activity")
        // With a null activity nothing is shown and no event is tracked.
        activity?.let {
            // Tapping the overlay opens the user info dialog and dismisses the overlay, so the
            // overlay acts as a tap-anywhere way into the info page.
            val listener: DialogTouchListener = TransFullScreenTouchListener(it)
            TransFullScreenDialog(it, listener).show()
            // 上报透明全屏蒙层的展示
            val nightIngaleMap = HashMap<String, Any>(4)
            nightIngaleMap["key"] = "show_transparent_view"
            RiverDataMonitor.getInstance().trackEvent(
                "custom_sdk_func",
                "complete_vn_user_info",
                nightIngaleMap
            )
        }
    }

    /**
     * 登录失败处理，尝试解析msg，对于需要弹窗的情况，弹出弹窗
     *
     * @param activity  宿主activity
     * @param msg       登录失败的消息
     * @param successAction 登录失败被处理时回调
     * @param errorAction 登录失败没有被处理时回调
     */
    fun showLoginErrorDialog(
        activity: Activity,
        msg: String,
        successAction: (errMsg: String) -> Unit,
        errorAction: (errMsg: String) -> Unit
    ) {
        LogHelper.d(
            TAG,
            "showLoginErrorDialog activity=$activity msg=$msg successAction=$successAction errorAction=$errorAction"
        )

        // msg is expected to be a JSON object. Any text that is not JSON throws JSONException and
        // ends in errorAction with the untouched msg.
        try {

            val loginFailMsgObj = JSONObject(msg)

            val rawMessage = loginFailMsgObj.optString("msg")
            // Falls back to the whole msg when the "msg" field is missing or empty. For example,
            // {"NEED_POPUP":1} gives an empty rawMessage, so the callbacks get the full JSON
            // string.
            val message = rawMessage.let {
                if (StringUtils.isNotEmpty(it)) it else msg
            }

            // optInt returns 0 for a missing or non-numeric field, so only a value that reads as 1
            // (the number 1 or the string "1") leads to a popup.
            if (loginFailMsgObj.optInt("NEED_POPUP") == 1) {
                // 存在需要弹窗的情况，显示弹窗
                val url = loginFailMsgObj.optString("POPUP_BTN_URL")
                val text = loginFailMsgObj.optString("POPUP_BTN_TEXT")

                // The popup gets rawMessage, which may be empty, while the callbacks get the
                // resolved message.
                GlobalResourceProvider.uiAdapter.showPopupDialog(activity, rawMessage, text, url)

                // successAction means the failure was handled by showing the popup.
                successAction.invoke(message)
            } else {
                errorAction.invoke(message)
            }

        } catch (e: JSONException) {

            errorAction.invoke(msg)

        }

    }

    /**
     * 平台登出
     */
    suspend fun platformLogout(
        context: Context,
        userType: UserType?
    ): MapResponse {
        LogHelper.d(TAG, "platformLogout context=$context userType=$userType")
        // Delegates straight to the manager, without a login-status check or event posting, unlike
        // logout.
        return getLoginManager2().platformLogout(context, userType)
    }

    /**
     * 自动登录
     */
    suspend fun autoLogin(activity: Activity): MapResponse =
        suspendCoroutine { continuation ->
            LogHelper.d(TAG, "autoLogin activity=$activity")
            // Login start is tracked with empty params, before any login work runs.
            RiverDataMonitor.getInstance().trackLoginStatus("login_start", HashMap())
            
            // LoginResponseCallback holds the continuation, so autoLogin stays suspended until
            // that callback completes it with a MapResponse.
            val callback = LoginResponseCallback(continuation)
            PhoneCheckLogin(getLoginManager2()).onLoginFallback(activity, callback)
        }

    /**
     * 执行登录操作
     *
     * @param activity  宿主activity
     * @param userType  用户类型 [UserType]
     * @param bundle    执行登录需要的数据
     */
    suspend fun doLoginAction(
        activity: Activity,
        userType: UserType,
        bundle: DataBundle?
    ): MapResponse {
        LogHelper.d(
            TAG,
            "doLoginAction activity=$activity userType=$userType bundle=$bundle"
        )
        // The tracked userType is the enum's string form, which lets login-start events be told
        // apart by type.
        val nightingaleMap = HashMap<String, Any>(4)
        nightingaleMap["userType"] = userType.toString()
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", nightingaleMap)
        return getLoginManager2().doLoginActionSuspend(activity, userType, bundle)
    }

    /**
     * 登出操作
     *
     * @param context     宿主Context
     * @param userType    用户类型，为空时使用当前用户类型
     */
    suspend fun logout(context: Context, userType: UserType?): MapResponse {
        LogHelper.d(TAG, "logout context=$context userType=$userType")
        // When no user is logged in, the method returns code 0 with a localized message and never
        // contacts the manager.
        if (!UserInformation.getInstance().loginStatus) {
            return MapResponse(
                0,
                ResourceUtils.getString(context, "g1_toast_login_info")
            )
        }
        // A null userType falls back to the current user's type.
        val type = userType ?: UserInformation.getInstance().curUserType

        val logoutResult =  getLoginManager2().logout(context, type)
        // Only on success are the lifecycle callbacks dispatched and then the LOGOUT event posted,
        // in that order. data is cast to Map<String, String> for the event.
        if (logoutResult.isSuccess()) {
            LAASGlobalApplicationProxy.dispatchSDKLifecycleCallbacks(3)
            EventBus.post(
                SdkEvent(
                    "LOGOUT",
                    SDKEvent(logoutResult.code, "success", logoutResult.data as Map<String, String>)
                )
            )
        }
        return logoutResult
    }

    /**
     * 回调透传到游戏
     *
     * @param serverParams 服务器返回参数
     * @param callback 状态回调
     */
    fun callback2Game(serverParams: MutableMap<String, String>, callback: StatusCallback?) {
        LogHelper.d(TAG, "callback2Game serverParams=$serverParams callback=$callback")
        // The game gets status 1 and the built map before any privacy handling takes place.
        callback?.onResult(
            1,
            GlobalLoginManager.constructCallback2GameMap(serverParams)
        )
        val uid: String? = serverParams["UID"]
        // Without a UID no privacy event is posted, although the game callback has already been
        // made.
        if (uid == null) return

        // A missing or unreadable AGREEMENT_URLS value gives an empty list, and that empty list is
        // still posted.
        val list = parseAgreementUrls(serverParams)
        PrivacyEventBus.postPrivacyEvent(uid, list, 3)
    }

    /**
     * 注册账号
     */
    fun register(
        activity: Activity,
        account: String,
        pwd: String,
        callback: RequestCallback<MutableMap<String, String>>
    ) {
        LogHelper.d(
            TAG,
            "register activity=$activity account=$account callback=$callback"
        )
        // Account and password go in under LOGIN_USERNAME and LOGIN_PWD. Registration runs through
        // the manager's onEmailLoginStart, which reads those keys.
        val bundle = DataBundle(4).apply {
            putStringData("LOGIN_USERNAME", account)
            putStringData("LOGIN_PWD", pwd)
        }
        getLoginManager2().onEmailLoginStart(activity, bundle, callback)
    }

    fun disposeLogin(activity: Activity?) {
        LogHelper.d(TAG, "dispose activity=$activity")
        // Passes the application context, or null when the activity is null.
        getLoginManager2().onContextDestroy(activity?.applicationContext)
    }

    fun handleActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(
            TAG,
            "onActivityResult activity=$activity requestCode=$requestCode resultCode=$resultCode data=$data"
        )
        // The host must forward its activity results here so the manager can handle request codes
        // such as REQUEST_CODE_COMPLETE_INFO.
        getLoginManager2().onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * 展示登录页面
     *
     * @param activity 宿主Activity
     */
    fun presentLoginView(activity: Activity) {
        LogHelper.d(TAG, "presentLoginView activity=$activity")
        // Login start is tracked before the manager redirects to the login view.
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", HashMap())
        getLoginManager2().onLoginRedirect(activity)
    }

    /**
     * 清除登录信息
     *
     * @param context 宿主Activity
     */
    fun clearLoginInfo(context: Context) {
        LogHelper.d(TAG, "clearLoginInfo context=$context")
        // Clears the in-memory user data, global user data, cached login, agreement state and
        // stored user type. The chosen manager and loginFailCount are left untouched.
        UserInformation.getInstance().resetUserInformation()
        GlobalUserInformation.clearAll()
        GlobalLoginDao.clearLoginCache(context)
        GlobalLoginDao.setAgreementState(context, false)
        GlobalLoginDao.saveUserType(context, UserType.NULL_TYPE)
    }

    /**
     * 发送邮箱验证码
     */
    fun sendEmailVerifyCode(
        activity: Activity, account: String,
        callback: RequestCallback<MutableMap<String, String>>
    ) {
        LogHelper.d(
            TAG,
            "sendEmailVerifyCode activity=$activity account=$account callback=$callback"
        )
        // The email goes under LOGIN_PLATFORM_ACCOUNT, the same key sendPhoneVerifyCode uses for
        // the phone number.
        val bundle = DataBundle().apply {
            putStringData("LOGIN_PLATFORM_ACCOUNT", account)
        }
        getLoginManager2().sendEmailVerifyCode(activity, bundle, callback)
    }

    /**
     * 发送手机验证码
     */
    fun sendPhoneVerifyCode(
        activity: Activity, phone: String, areaCode: String,
        callback: RequestCallback<MutableMap<String, String>>
    ) {
        LogHelper.d(
            TAG,
            "sendPhoneVerifyCode activity=$activity phone=$phone areaCode=$areaCode callback=$callback"
        )
        // The phone number and area code travel as separate keys. The area code is not merged into
        // the number.
        val bundle = DataBundle().apply {
            putStringData("LOGIN_PLATFORM_ACCOUNT", phone)
            putStringData("LOGIN_AREA_CODE", areaCode)
        }
        getLoginManager2().sendPhoneVerifyCode(activity, bundle, callback)
    }

    /**
     * 切换平台账号
     * @param data 切换账号所需数据
     */
    suspend fun switchPlatAccount(activity: Activity, data: DataBundle?): MapResponse {
        LogHelper.d(TAG, "switchPlatAccount activity=$activity dataBundle=$data")
        // The target type is read from the bundle's "USERTYPE" entry.
        val userType: UserType? =
            UserType.toUserType(data?.getStringData("USERTYPE"))
        // The current user type changes only when a type was resolved. A null type leaves it as is
        // and is still passed on to logout and login.
        userType?.let { UserInformation.getInstance().curUserType = it }
        val nightingaleMap = HashMap<String, Any>(4)
        // A null userType is tracked as the text "null".
        nightingaleMap["userType"] = userType.toString()
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", nightingaleMap)
        // The old platform session is logged out first. If that fails, its result is returned and
        // no login is attempted.
        val logoutResult =  platformLogout(activity, userType)
        if (logoutResult.isSuccess()) {
            // The whole bundle, including USERTYPE, is passed to the login.
            val loginResult = getLoginManager2().doLoginActionSuspend(activity, userType, data)
            if (loginResult.isSuccess()) {
                // SWITCH_ACCOUNT is posted only when the new login succeeds. A failed login result
                // is returned without any event.
                EventBus.post(
                    SdkEvent(
                        "SWITCH_ACCOUNT",
                        SDKEvent(loginResult.code, "success", loginResult.data as Map<String, String>)
                    )
                )
            }
            return loginResult
        }
        return logoutResult
    }

    /**
     * 显示登录成功之后的欢迎界面
     *
     * @param activity 宿主Activity
     * @param callback 回调
     */
    fun showWelcomeToast(activity: Activity?, callback: WelcomeDialog.OnFinishedCallback?) {
        LogHelper.d(TAG, "showWelcomeToast activity=$activity callback=$callback")
        // Only the manager decides what the welcome dialog shows. The LOGIN subscriber calls this
        // with a null callback.
        getLoginManager2().showWelcomeDialog(activity, callback)
    }

    /**
     * 启动隐私协议处理流程
     *
     * @param activity 宿主Activity
     * @param triggerPosition 触发位置
     * @return Boolean 是否允许执行下一步登录 true:  隐私协议已同意，继续登录
     *                                         false: 隐私协议被拒绝，终止登录流程
     */
    suspend fun startPrivacyProcessers(activity: Activity,triggerPosition: Int): Boolean =
        suspendCoroutine { continuation: Continuation<Boolean> ->
        LogHelper.d(
            TAG,
            "startPrivacyProcessers activity=$activity triggerPosition=$triggerPosition"
        )
        // Shared by both callback methods so that whichever of accepted or refused comes first
        // resumes the coroutine. A second resume would make the suspendCoroutine continuation
        // throw IllegalStateException.
        val isResumed = AtomicBoolean(false)
        // Step 1: 构建异步结果回调 PrivacyCallback
        // accepted: 用户同意隐私，继续执行登录
        // refused: 用户拒绝隐私，中断登录
        val privacyCallback = GlobalLoginPrivacyCallback(isResumed, activity, continuation)

        // A stored switch of 1 selects the rule-based check. Any other value uses the processer
        // chain.
        if (GlobalLoginDao.getPrivacySwitch(activity) == 1) {
            // Step 2: 若隐私开关开启，调用链式校验逻辑处理
            val ruleList = parsePrivacyConfigList(activity) // 解析后台配置项
            // ruleList holds only rules that are not yet agreed and have a URL. It is empty when
            // the stored config is missing or unreadable.
            PrivacyChainHelper.checkPrivacy(activity, ruleList, triggerPosition, privacyCallback)
        } else {
            // Step 3: 否则构建 PrivacyEvent，交由处理器链评估
            val event = PrivacyEvent(PrivacyEvent.PrivacyParams(triggerPosition, privacyCallback))
            // KoreaAgeProcesser wraps a GamePrivacyProcesser that has a null second argument. The
            // event carries the callback that resumes the coroutine.
            KoreaAgeProcesser(activity, GamePrivacyProcesser(activity, null)).evaluate(event)
        }
    }

    /**
     * Kotlin's default lazy computes this once, under a lock. Any later call returns the same
     * manager.
     */
    private val loginManager: BaseLoginManager2 by lazy {
        var userMode = SDKInformation.getInstance()
            .getRiverSDKSettings(LAASGlobalApplicationProxy.getContext()).userMode
        // A non-empty mode from the SDK settings is stored and used. An empty one falls back to
        // the stored mode. For example, settings "3" stores "3", and a later launch with empty
        // settings reads "3" back.
        if (StringUtils.isEmpty(userMode)) {
            userMode = (GlobalLoginDao.getUserMode(LAASGlobalApplicationProxy.getContext()))
        } else {
            GlobalLoginDao.setUserMode(LAASGlobalApplicationProxy.getContext(), userMode)
        }
        // The factory maps the resolved mode, which may still be empty or null, to a concrete
        // manager.
        LoginManagerFactory().getLoginManager(userMode)
    }

    const val TAG = "GlobalLoginManager"
    
    /**
     * Registered for the process lifetime with ThreadMode.MAIN and delay = 100. No unregister call
     * follows.
     */
    init {
        LogHelper.d(TAG, "<clinit>")
        // 订阅登录成功事件
        EventBus.register(object : EventSubscriber<SDKEvent>(ThreadMode.MAIN, "LOGIN", delay = 100) {
            override fun onReceive(event: SDKEvent) {
                event.takeIf {
                    // Only events with code 1 trigger the welcome and follow-up dialogs. Others
                    // are ignored.
                    it.code == 1
                }?.let {
                    var currentActivity = LAASGlobalApplicationProxy.getCurrentActivity()
                    var gameActivity = event.gameActivity
                    LogHelper.i(TAG, "subscribe LOGIN event, getCurrentActivity:$currentActivity gameActivity:$gameActivity")
                    // When the event's gameActivity is not valid, the activity in the foreground
                    // is used instead.
                    if (!CommonUtils.isValidActivity(gameActivity)) {
                        gameActivity = currentActivity
                    }
                    LogHelper.i(TAG, "subscribe LOGIN event, finialActivity :$gameActivity")
                    if (CommonUtils.isValidActivity(gameActivity)) {
                        // With a valid activity, the welcome dialog is posted to the main thread
                        // at once.
                        ExecutorManager.getInstance().runOnMainThread {
                            showWelcomeToast(gameActivity, null)

                            // NEED_COMPLETE=1 时弹出完善玩家信息页面，否则按规则请求公告弹窗
                            if ("1" == it.params["NEED_COMPLETE"]) {
                                showWriteUserInfoPage(gameActivity)
                            } else {
                                if (CustomDialogManager.isRuleOne(gameActivity)) {
                                    CustomDialogManager.getInstance().requestDialog(gameActivity)
                                }
                            }
                        }
                    } else {
                        // When neither activity is valid, the current activity is read again after
                        // a delay of 500. That value is used as is, with no further
                        // isValidActivity check.
                        ExecutorManager.getInstance().runDelayedOnMainThread({
                            currentActivity = LAASGlobalApplicationProxy.getCurrentActivity()
                            showWelcomeToast(currentActivity, null)
                            // NEED_COMPLETE=1 时弹出完善玩家信息页面，否则按规则请求公告弹窗
                            if ("1" == it.params["NEED_COMPLETE"]) {
                                showWriteUserInfoPage(currentActivity)
                            } else {
                                if (CustomDialogManager.isRuleOne(currentActivity)) {
                                    currentActivity.let { CustomDialogManager.getInstance().requestDialog(it) }
                                }
                            }
                        }, 500)
                    }
                }
            }
        })
    }

    /**
     * 返回对应的登录接口方法manager
     */
    @Synchronized
    fun getLoginManager2(): BaseLoginManager2 {
        // Synchronized on the object. The first call fixes the manager through the lazy above.
        LogHelper.d(TAG, "getLoginManager")
        return loginManager
    }


    /*#######################私有方法区#################################*/


    class LoginManagerFactory {
        /**
         * "1" gives the Korea or global manager, depending on isKoreaPrivacyMode. "3" gives the
         * Dmm manager. Any other value, including null and "", gives the Leisure manager when the
         * login cache is enabled and the base manager otherwise. For example, "2" falls to the
         * else branch.
         */
        fun getLoginManager(userMode: String?): BaseLoginManager2 {
            return when (userMode) {
                "1" -> {
                    if (isKoreaPrivacyMode()) {
                        KoreaLoginHandler()
                    } else GlobalBaseLoginManager()
                }

                "3" -> DmmLoginManager()
                else -> {
                    if (LoginCacheHelper.isCacheEnabled()) {
                        LeisureLoginManagerImpl()
                    } else {
                        BaseLoginManager()
                    }
                }
            }
        }
    }

    /**
     * AGREEMENT_URLS must be a JSON array of strings. Each one is turned into a login URL and
     * wrapped as ProtocolRuleConfig(0, 0, url). A missing key or bad JSON gives an empty list.
     */
    private fun parseAgreementUrls(params: MutableMap<String, String>): MutableList<ProtocolRuleConfig> {
        LogHelper.d(TAG, "parseAgreementUrls params=$params")
        return try {
            val urls = params["AGREEMENT_URLS"]?.let {
                GsonProvider.gson.fromJson(it, Array<String>::class.java)
            }
            urls?.map {
                ProtocolRuleConfig(0, 0, WebViewHelper.getDirLoginUrl(it))
            }?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    /**
     * Renames server keys to the game-facing names. Any missing key leaves a null value, except
     * SID, which defaults to "".
     */
    private fun constructCallback2GameMap(serverParams: Map<String, String>): Map<String, String?> {
        LogHelper.d(
            TAG,
            "constructCallback2GameMap \$this\$constructCallback2GameMap=$serverParams"
        )
        val callbackMap: MutableMap<String, String?> = HashMap(32)
        callbackMap["userType"] = serverParams["USER_TYPE"]
        callbackMap["msg"] = serverParams["msg"]
        callbackMap["userId"] = serverParams["UID"]
        callbackMap["sign"] = serverParams["GAME_TOKEN"]
        callbackMap["timeStamp"] = serverParams["TIMESTAMP"]
        callbackMap["device"] = SDKInformation.getInstance().deviceId
        callbackMap["gameCode"] = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        callbackMap["SID"] =  serverParams["SID"] ?: ""
        // An empty or missing server PID falls back to the PID in the SDK data bundle. For
        // example, PID "" gives the configured value.
        callbackMap["pid"] = if (serverParams["PID"].isNullOrEmpty()) SDKInformation.getInstance().dataBundle.getStringData(
            LaasGlobalKeys.PID) else serverParams["PID"]
        callbackMap["gid"] = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        callbackMap["uniqueId"] = SDKInformation.getInstance().uuid
        callbackMap["afid"] = AdSdkManager.getInstance().apps
        callbackMap["channelId"] = SDKInformation.getInstance().dataBundle.getStringData(LaasGlobalKeys.PUBLISH_PLATFORM)

        // 游戏绑定信息 begin
        val globalUserInfo = GlobalUserInformation
        // The bind fields come from GlobalUserInformation's current state, not from serverParams,
        // so they reflect whatever was stored before this call.
        callbackMap["is_gp_bind"] = globalUserInfo.googlePlayId // 绑定google的账号
        callbackMap["gp_name"] = globalUserInfo.googleName    // 绑定google的账号

        callbackMap["is_fb_bind"] = globalUserInfo.facebookAccount // 绑定facebook的账号
        callbackMap["fb_name"] = globalUserInfo.facebookName    // 绑定facebook的账号

        callbackMap["is_tw_bind"] = globalUserInfo.twitterId // 绑定twitter的账号
        callbackMap["tw_name"] = globalUserInfo.twitterName    // 绑定twitter的账号

        callbackMap["is_line_bind"] = globalUserInfo.lineId // 绑定line的账号
        callbackMap["line_name"] = globalUserInfo.huaweiName    // 绑定line的账号

        callbackMap["is_naver_bind"] = globalUserInfo.naverId // 绑定naver的账号
        callbackMap["naver_name"] = globalUserInfo.naverName    // 绑定naver的账号

        callbackMap["is_third_bind"] = globalUserInfo.bindStatus // 是否有社交平台账号绑定
        // 游戏绑定信息 end

        callbackMap["is_upgrade"] = serverParams["IS_UPGRADE"]
        callbackMap["upgrade_name"] = serverParams["UPGRADE_NAME"]

        callbackMap["remark"] = serverParams["REMARK"]
        // The UID may be null here. The status is always sent as a string.
        callbackMap["fromPreRegister"] = UserInformation.getInstance().getPreRegisterStatus(serverParams["UID"]).toString() // 是否为预注册账号
        callbackMap["area"] = serverParams["AREA"]

        callbackMap["NEED_COMPLETE"] = serverParams["NEED_COMPLETE"] // 需要：“1” 不需要：“0”
        callbackMap["fbid"] = serverParams["fbid"]
        callbackMap["isUidChanged"] = serverParams["isUidChanged"] // 是否账号切换
        callbackMap["cachedLoginTypes"] = serverParams["cachedLoginTypes"]
        return callbackMap
    }

    /**
     * True only when showPreLoginView is present and converts to true and appLocale equals 6. A
     * null setting gives false.
     */
    private fun isKoreaPrivacyMode(): Boolean {
        LogHelper.d(TAG, "isKoreaPrivacyMode")
        return GlobalUserInformation.loadGlobalSettings(LAASGlobalApplicationProxy.getContext())
            .showPreLoginView?.toBoolean() == true
            && UserInformation.getInstance().appLocale == 6
    }

    /**
     * The stored config is a JSON array of rules. Rules already agreed (isAgreed other than 0) or
     * with a blank URL are dropped, and the rest are rebuilt with the public params added to their
     * URL. For example, an agreed rule plus an unagreed rule with URL "a" leaves one entry.
     */
    private fun parsePrivacyConfigList(context: Context): MutableList<ProtocolRuleConfig> {
        LogHelper.d(TAG, "parsePrivacyConfigList context=$context")
        val privacyConfig = GlobalLoginDao.getPrivacyConfig(context)
        LogHelper.d(TAG, "parsePrivacyConfigList privacyConfig: $privacyConfig")
        return try {
            privacyConfig.let {
                GsonProvider.gson.fromJson(it, Array<ProtocolRuleConfig>::class.java)
            }?.filter {
                (it.isAgreed == 0 && it.protocolUrl.isNotBlank())
            }?.map {
                ProtocolRuleConfig(
                    it.isEU,
                    it.isAgreed,
                    protocolUrl = UrlParams.putPublicParams2URL(it.protocolUrl)
                )
            }?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            // Any parse failure gives an empty list. The empty string that onAccepted stores also
            // ends as an empty list, because it gives no array.
            mutableListOf()
        }


    }

    /**
     * 透明全屏蒙层点击监听：点击后打开完善玩家信息页面并关闭蒙层
     */
    private class TransFullScreenTouchListener(private val activity: Activity) : DialogTouchListener {
        /**
         * The dialog is dismissed after showWriteUserInfoPage, so the info dialog opens while the
         * overlay is still on screen.
         */
        override fun onTouch(dialog: Dialog) {
            showWriteUserInfoPage(activity)
            dialog.dismiss()
        }
    }

    /**
     * Resumes the privacy coroutine with true when the user accepts and false when they refuse.
     * isResumed is shared between the two methods.
     */
    private class GlobalLoginPrivacyCallback(
        private val isResumed: AtomicBoolean,
        private val activity: Activity,
        private val continuation: Continuation<Boolean>
    ) :
        PrivacyCallback {
        override fun onAccepted() {
            // Only the first callback takes effect. Accepting also clears the stored privacy
            // config before resuming, so a later parse of it yields an empty list.
            if (isResumed.compareAndSet(false, true)) {
                GlobalLoginDao.setPrivacyConfig(activity, "")
                continuation.resume(true)
            } else {
                LogHelper.w(TAG, "privacyCallback.onAccepted called multiple times, ignored")
            }
        }

        override fun onRefused() {
            // Refusing leaves the stored privacy config as it is, so the same rules are checked
            // again next time.
            if (isResumed.compareAndSet(false, true)) {
                continuation.resume(false)
            } else {
                LogHelper.w(TAG, "privacyCallback.onRefused called multiple times, ignored")
            }
        }
    }
}
