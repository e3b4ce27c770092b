/*
 * Builds the SDK's account-and-password login screen and runs its login flows. The init block
 * inflates the layout, binds the widgets and wires the clicks. It then fills in the last saved
 * credentials, adds the third-party login buttons and loads the stored accounts on an IO thread.
 * Every login goes to LoginPresenter through one shared LoginCallback. A failure with status
 * -901203 that carries email data opens the email verification section, and from then on the login
 * button sends the stored emailKey and the entered code. Account history appears in a popup that
 * is built on first use, and its item clicks and delete/empty callbacks refill or clear the
 * fields.
 */
package com.valtelin.sdk.global.login.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.valtelin.sdk.account.AccountStore
import com.valtelin.sdk.bind.GlobalLoginManager
import com.valtelin.sdk.callback.ProxyCallback
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.common.utils.ToastUtil
import com.valtelin.sdk.config.FeatureFlags
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.callback.SDKCallbackInstance.SDKCallbackType
import com.valtelin.sdk.core.login.adapter.AccountListAdapter
import com.valtelin.sdk.core.login.model.UserInfo
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.IView
import com.valtelin.sdk.core.view.OnAbortFastClickListener
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.json.TaskExecutor
import com.valtelin.sdk.loginui.LoginViewFactory
import com.valtelin.sdk.loginui.SendCodeCountdown
import com.valtelin.sdk.pgs.PgsManager
import com.valtelin.sdk.login.presenter.LoginPresenter
import com.valtelin.sdk.util.GlobalSDKUtils
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as the item click listener for the account popup list and as the adapter's delete/empty
 * callback, so the history list reports straight back to this view.
 */
public class GlobalLoginView(activity: Activity, private val presenter: LoginPresenter) : IView(activity), AdapterView.OnItemClickListener,
    AccountListAdapter.Callback2 {

    companion object {
        const val TAG = "GlobalLoginView"

        /**
         * Dimen resource names that adjustLayoutSpacing resolves through getDimenPixelSize. The
         * first two set the container's top margin by orientation, and the third sets the bottom
         * margin of each account widget.
         */
        const val SECURITY_CONTAINER_PORTRAIT_SPACE = "g1_sw_23dp"
        const val SECURITY_CONTAINER_LANDSCAPE_SPACE = "g1_sw_34dp"
        const val SECURITY_WIDGET_SPACE = "g1_sw_3dp"

        fun newInstance(activity: Activity, presenter: LoginPresenter): GlobalLoginView {
            // Sets the tag again after construction, although the init block already assigns the
            // same TAG.
            return GlobalLoginView(activity, presenter).apply { tag = TAG }
        }
    }

    // 授权登录按钮容器，三方登录按钮会添加到此控件
    private val llAuthrizedAppList: LinearLayout

    /**
     * The nullable fields are only used through safe calls. The non-null views below must exist in
     * the layout, or assigning the platform-typed findViewById result throws during construction.
     */
    private var avatarIcon: ImageView? = null
    private var llLoginContainer: ViewGroup? = null
    private var flAccount: ViewGroup? = null
    private val etAccount: EditText
    private var flPassword: ViewGroup? = null
    private val etPassword: EditText
    private val btnLogin: Button
    private val btnRegister: Button
    private val ivForgetPwd: ImageView
    private val ivMoreAccount: ImageView

    // account list of local history
    private var mAccountList: ArrayList<UserInfo> = ArrayList()
    /**
     * Built by the first showAccountList call and reused on later calls.
     */
    private var accountListView: PopupWindow? = null // account list popWindow

    private var etEmailCode: EditText? = null
    private var llSecureVerify: View? = null
    private var tvSecureTip: TextView? = null
    private var btnGetEmailCode: Button? = null
    private val countDownHelper = SendCodeCountdown()
    /**
     * emailKey from the latest secure-login failure. Both the code request and the verified login
     * send it, and it stays empty until showSecureVerify runs.
     */
    private var currentEmailKey: String = ""

    /**
     * onClick checks this visibility to choose between plain login and verified login.
     */
    private val isSecureVerifyShown: Boolean
        get() = llSecureVerify?.visibility == View.VISIBLE

    /**
     * One instance serves password login, verified login and every third-party button, so any of
     * them can open the verification section.
     */
    private val loginCallback =
        LoginCallback(activity, presenter, onSecureLogin = { email, emailKey -> showSecureVerify(email, emailKey) })

    /**
     * By default the activity is finished on success. Without onSecureLogin, status -901203 takes
     * the generic error dialog path like any other failure.
     */
    open class LoginCallback(
        private val activity: Activity,
        private val presenter: LoginPresenter,
        private val closeActivityAfterLoginSucc: Boolean = true,
        private val onSecureLogin: ((email: String, emailKey: String) -> Unit)? = null,
    ) : ResultCallback2<Map<String, String>> {

        // An error skips the error dialog and goes straight to the toast and the optional
        // ProxyCallback dialog.
        override fun onError(statusCode: Int, errorMsg: String) = showFailureMessage(statusCode, errorMsg)

        override fun onFailure(statusCode: Int, errorMsg: String) {
            // the secure login error carries the email and its key as JSON
            if (statusCode == -901203 && onSecureLogin != null) {
                // If errorMsg is not valid JSON, the exception is logged and the failure falls
                // through to the error dialog. Missing keys reach onSecureLogin as empty strings
                // through optString.
                try {
                    val obj = JSONObject(errorMsg)
                    onSecureLogin.invoke(obj.optString("email"), obj.optString("emailKey"))
                    return
                } catch (e: JSONException) {
                    LogHelper.e(TAG, "parse secure login data error", e)
                }
            }
            // Passes a no-op handler and a handler that shows the toast and proxy dialog;
            // GlobalLoginManager decides which one runs.
            GlobalLoginManager.showLoginErrorDialog(activity, errorMsg, ::ignoreError) { showFailureMessage(statusCode, it) }
        }

        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            // Finishes the activity first. It then takes the LOGIN callback out of
            // SDKCallbackInstance and hands it, with the result params, to callback2Game.
            if (closeActivityAfterLoginSucc) presenter.finishActivity(activity)
            val callback = SDKCallbackInstance.getInstance().removeCallback(SDKCallbackType.LOGIN)
            GlobalLoginManager.callback2Game(params, callback)
        }

        private fun showFailureMessage(statusCode: Int, errorMsg: String) {
            // An empty message shows nothing. This path uses getCallback rather than
            // removeCallback, so the LOGIN callback stays registered.
            if (StringUtils.isNotEmpty(errorMsg)) {
                ToastUtil.toastByData(activity, errorMsg)
                val resultCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.LOGIN)
                if (resultCallback is ProxyCallback) {
                    resultCallback.showErrorDialog(activity, statusCode, errorMsg)
                }
            }
        }

        private fun ignoreError(errorMsg: String) {
        }
    }

    /**
     * Used only by the get-code button. Success starts the countdown on that button, while an
     * error or failure only toasts the message.
     */
    private val sendCodeCallback = object : ResultCallback2<Map<String, String>> {
        override fun onSuccess(statusCode: Int, result: Map<String, String>) {
            countDownHelper.start(activity, btnGetEmailCode)
            ToastUtil.toastByResName(mActivity, "g1_sdk_send_email_code_success_tip")
        }

        override fun onError(statusCode: Int, errorMsg: String) = ToastUtil.toastByData(mActivity, errorMsg)

        override fun onFailure(statusCode: Int, errorMsg: String) = ToastUtil.toastByData(mActivity, errorMsg)
    }

    /**
     * Only the login button goes through this listener, which is built with 1000 and this view.
     * Clicks it rejects as too fast are just logged.
     */
    private val abortFastClickListener = object : OnAbortFastClickListener(1000, this@GlobalLoginView) {
        override fun onClickTooFast(v: View?) = LogHelper.d(TAG, "$v click too fast!")
    }

    init {
        tag = TAG

        // 初始化布局
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_view_layout"), this)

        llAuthrizedAppList = findViewById(ResourceUtils.getResourceId(context, "ll_authrized_app_list"))

        avatarIcon = findViewById(ResourceUtils.getResourceId(context, "iv_avatar"))
        llLoginContainer = findViewById(ResourceUtils.getResourceId(context, "ll_login_container"))
        flAccount = findViewById(ResourceUtils.getResourceId(context, "fl_account"))
        etAccount = findViewById(ResourceUtils.getResourceId(context, "et_account"))
        flPassword = findViewById(ResourceUtils.getResourceId(context, "fl_password"))
        etPassword = findViewById(ResourceUtils.getResourceId(context, "et_password"))
        // Runs before initView writes any saved password into the field.
        setEditTextPwdInputType(etPassword)
        btnLogin = findViewById(ResourceUtils.getResourceId(context, "btn_login"))
        btnRegister = findViewById(ResourceUtils.getResourceId(context, "btn_register"))
        ivForgetPwd = findViewById(ResourceUtils.getResourceId(context, "iv_forget_pwd"))
        ivMoreAccount = findViewById(ResourceUtils.getResourceId(context, "iv_more_account"))

        btnLogin.setOnClickListener(abortFastClickListener)
        btnRegister.setOnClickListener(this)
        ivForgetPwd.setOnClickListener(this)
        ivMoreAccount.setOnClickListener(this)
        // Stays hidden until updateAccountList finds more than one stored account.
        ivMoreAccount.visibility = GONE

        // Binds the verification widgets before initView creates the third-party buttons, because
        // those buttons share loginCallback and can show this section.
        setupSecureVerifySection()

        initView()
        // Runs last, so ivMoreAccount is already bound and hidden when the background load updates
        // it.
        initLocalData() // 初始化历史账号
    }

    /**
     * 添加授权登录
     */
    private fun addAuthorizedLoginBtn(context: Context) {
        val types = LoginViewFactory.getThirdLoginTypeArray(context)
        // With no configured types, no buttons are added, not even the anonymous one.
        if (types.isNullOrEmpty()) return

        // Drops duplicate types. The set's order does not matter because the list is sorted below.
        val appList = ArrayList(types.toSet())
        if (!appList.contains("ANYNOMOUS_TYPE")) {
            appList.add(0, "ANYNOMOUS_TYPE")
        }

        // Appends HUAWEI_TYPE when the package name contains ".huawei".
        if (this.context.packageName.lowercase(Locale.getDefault()).contains(".huawei")) {
            if (!appList.contains("HUAWEI_TYPE")) {
                appList.add("HUAWEI_TYPE")
            }
        }

        // Removes the Twitter button whenever PgsManager reports the Play Games feature.
        if (appList.contains("TWITTER_TYPE") && PgsManager.hasPlayGamesFeature(mActivity)) {
            appList.remove("TWITTER_TYPE")
        }

        // Sorts by type name, then removes ANYNOMOUS_TYPE and reinserts it so it sits at index 0
        // whatever the sort produced.
        appList.sort()
        appList.remove("ANYNOMOUS_TYPE")
        appList.add(0, "ANYNOMOUS_TYPE")

        // Removes PHONE_TYPE unless FeatureFlags.isPhoneEnabled is set.
        if (appList.contains("PHONE_TYPE") && !FeatureFlags.isPhoneEnabled) {
            appList.remove("PHONE_TYPE")
        }

        appList.forEach { loginType ->
            LogHelper.d(TAG, "login type=$loginType")
            val button = LoginViewFactory.createLoginButton(UserType.toUserType(loginType), activity, presenter, loginCallback)
            // Skips any type for which the factory returns no button.
            if (button == null) {
                return@forEach
            }
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            )
            lp.gravity = Gravity.CENTER
            // Gives every button equal weight, so the buttons split the row's spare width evenly.
            lp.weight = 1f

            llAuthrizedAppList.addView(button, lp)
        }
    }

    private fun setupSecureVerifySection() {
        llSecureVerify = findViewById(ResourceUtils.getResourceId(context, "ll_secure_login_verify"))
        tvSecureTip = findViewById(ResourceUtils.getResourceId(context, "tv_secure_login_tip"))
        etEmailCode = findViewById(ResourceUtils.getResourceId(context, "et_email_code"))
        // The button may be missing from the layout, and the click listener is set only when it is
        // found.
        btnGetEmailCode = findViewById<Button?>(ResourceUtils.getResourceId(context, "btn_get_email_code")).apply {
            this?.setOnClickListener(this@GlobalLoginView)
        }
    }

    private fun showSecureVerify(email: String, emailKey: String) {
        // Stores the key before the section appears, so the very next get-code or login click
        // already uses it.
        currentEmailKey = emailKey
        tvSecureTip?.text = ResourceUtils.getString(mActivity, "g1_sdk_email_secure_login_tip", email)
        llSecureVerify?.visibility = VISIBLE
        avatarIcon?.visibility = GONE
        // Compacts the margins here and lets the presenter adjust its own container for the taller
        // content.
        adjustLayoutSpacing()
        presenter.adjustVerifyLayout()

        // The tracked event records the trimmed username currently in the field together with the
        // emailKey.
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui",
            "email_security_verify",
            hashMapOf<String, Any>("username" to etAccount.text.toString().trim(), "emailKey" to emailKey))
    }

    private fun adjustLayoutSpacing() {
        // Chooses the landscape spacing name when GlobalSDKUtils reports landscape, and the
        // portrait one otherwise.
        val containerSpace = SECURITY_CONTAINER_LANDSCAPE_SPACE.takeIf { GlobalSDKUtils.isLandscape(mActivity) }
            ?: SECURITY_CONTAINER_PORTRAIT_SPACE
        llLoginContainer?.let { updateMarginByDimen(it, topDimenName = containerSpace) }
        listOfNotNull(flAccount, flPassword, btnLogin, btnRegister)
            .forEach { updateMarginByDimen(it, bottomDimenName = SECURITY_WIDGET_SPACE) }
    }

    /**
     * 初始化本地历史帐号数据
     */
    private fun initLocalData() {
        TaskExecutor.getInstance().io {
            // Loads the accounts off the main thread. updateAccountList then posts the icon change
            // back to the main thread.
            mAccountList = ArrayList(AccountStore.getAccounts(mActivity))
            updateAccountList()
        }
    }

    /**
     * 初始化弹框
     */
    private fun initPopWindow() {
        // Width copies etAccount's parent at first show and height is a fixed 300 px, so later
        // size changes are not picked up.
        accountListView = PopupWindow(etAccount, (etAccount.parent as View).width, 300, true).apply {
            // Every dismissal re-runs updateAccountList, so the more-accounts icon reflects
            // deletions made in the popup.
            setOnDismissListener(::updateAccountList)
            val view = LayoutInflater.from(mActivity)
                .inflate(ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_pop_account_list"), null).apply {
                    val listView: ListView = findViewById(ResourceUtils.getResourceId(mActivity, "lvAccountList"))
                    val adapter = AccountListAdapter(mActivity, mAccountList, this@GlobalLoginView)
                    listView.adapter = adapter
                    listView.onItemClickListener = this@GlobalLoginView
                }
            contentView = view
            isTouchable = true
            setBackgroundDrawable(BitmapDrawable())
        }
    }

    /**
     * 处理初始化帐号状态
     */
    private fun initView() {
        // 看看是否有现成帐号
        val username = AccountStore.getLastUsername(activity)
        val password = AccountStore.getLastPassword(activity)
        // Fills the fields only when both the username and the password were saved; otherwise they
        // stay empty.
        if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
            etAccount.setText(username)
            etPassword.setText(password)
        }

        addAuthorizedLoginBtn(context)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        accountListView?.dismiss()
        // position indexes mAccountList, so this relies on the adapter showing that same list.
        val userAccount = mAccountList[position]
        etAccount.setText(userAccount.username)
        etPassword.setText(userAccount.pwd)
    }

    private fun showAccountList() {
        if (accountListView == null) {
            initPopWindow()
        }
        accountListView?.showAsDropDown(etAccount, 0, 0)
    }

    private fun updateAccountList() = TaskExecutor.getInstance().runOnMainThread {
        // With exactly one stored account the icon stays hidden, since there is nothing else to
        // pick.
        ivMoreAccount.visibility = if (mAccountList.size > 1) VISIBLE else GONE
    }

    override fun delete(userInfo: UserInfo) {
        AccountStore.removeAccount(mActivity, userInfo.username)
        // If the deleted account is the one in the field and the list is not empty, the first list
        // entry fills both fields.
        if (userInfo.username == etAccount.text.toString().trim() && mAccountList.size > 0) {
            val firstAccount = mAccountList[0]
            etAccount.setText(firstAccount.username)
            etPassword.setText(firstAccount.pwd)
        }
    }

    override fun empty() {
        // Clears the fields and the saved last username and password, so the next initView fills
        // in nothing.
        etAccount.setText("")
        etPassword.setText("")

        ivMoreAccount.visibility = GONE

        val prefs = AccountStore
        prefs.saveUsername(mActivity, "")
        prefs.savePassword(mActivity, "")

        accountListView?.dismiss()
    }

    private fun updateMarginByDimen(view: View, topDimenName: String? = null, bottomDimenName: String? = null) {
        // Views whose layout params are not MarginLayoutParams are left untouched.
        val layoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return

        topDimenName?.let {
            layoutParams.topMargin = getDimenPixelSize(it)
        }
        bottomDimenName?.let {
            layoutParams.bottomMargin = getDimenPixelSize(it)
        }
        // Reassigning layoutParams makes the view request a new layout with the changed margins.
        view.layoutParams = layoutParams
    }

    /**
     * getDimension returns float pixels and toInt truncates them, for example 34.7 becomes 34.
     */
    private fun getDimenPixelSize(dimenName: String) = mActivity.resources.getDimension(ResourceUtils.getDimenId(mActivity, dimenName)).toInt()

    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v) {
            btnLogin -> {
                val username = etAccount.text.toString().trim()
                val pwd = etPassword.text.toString().trim()
                // When the verification section is showing, a verified login replaces plain
                // account login.
                if (isSecureVerifyShown) {
                    // A missing code field counts as an empty code, which blocks login with a
                    // toast.
                    val emailCode = etEmailCode?.text?.toString()?.trim().orEmpty()
                    if (StringUtils.isEmpty(emailCode)) {
                        ToastUtil.toastByResName(activity, "g1_sdk_enter_verify_code_text", Gravity.CENTER)
                        return
                    }
                    presenter.loginWithCredentials(activity, username, pwd, currentEmailKey, emailCode, loginCallback)
                } else {
                    presenter.loginWithAccount(activity, username, pwd, loginCallback)
                }
            }
            // Sends currentEmailKey, which is empty if the verification section was never shown.
            btnGetEmailCode -> presenter.bindEmailAccount(activity, currentEmailKey, sendCodeCallback)
            btnRegister -> presenter.showRegisterView()
            ivForgetPwd -> presenter.startLoginWeb(activity)
            ivMoreAccount -> showAccountList()
        }
    }

    override fun onCreate(activity: Activity) = Unit

    override fun onStart(activity: Activity) = Unit

    override fun onResume(activity: Activity) = Unit

    override fun onPause(activity: Activity) = Unit

    override fun onStop(activity: Activity) = Unit

    /**
     * Stops the send-code countdown so it no longer drives the button after the screen is
     * destroyed.
     */
    override fun onDestroy(activity: Activity) = countDownHelper.stop()

    override fun onRestart(activity: Activity) = Unit

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards every activity result to GlobalLoginManager unchanged.
        GlobalLoginManager.onActivityResult(activity, requestCode, resultCode, data)
    }
}
