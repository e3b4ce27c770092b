/*
 * Builds the SDK's account login screen: username and password fields, a dropdown of saved
 * accounts, an email code step for secure login, and a row of third-party login buttons laid out
 * differently in landscape and portrait. Construction runs initView, which finds the views and
 * adds the third-party buttons, and then initLocalData, which loads saved accounts on a worker
 * thread and shows the more-account button. Every click goes through onClick to the
 * LoginPresenter, and results come back through LoginCallback. When LoginCallback reports a
 * secure-login failure, showSecureVerify stores currentEmailKey and reveals the code field. Once
 * that field is visible, the login button and the send-code button both use that key.
 */
package com.valtelin.sdk.global.login.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.TextWatcher
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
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
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.callback.ResultDispatcher
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.common.utils.ToastUtil
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.login.adapter.AccountListAdapter
import com.valtelin.sdk.core.login.model.UserInfo
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.IView
import com.valtelin.sdk.core.view.OnAbortFastClickListener
import com.valtelin.sdk.base.LoginTypeChecker
import com.valtelin.sdk.global.view.CustomHorizontalScrollView
import com.valtelin.sdk.global.view.CustomNestedScrollView
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.json.TaskExecutor
import com.valtelin.sdk.loginui.LoginViewFactory
import com.valtelin.sdk.loginui.SendCodeCountdown
import com.valtelin.sdk.login.presenter.LoginPresenter
import com.valtelin.sdk.util.GlobalSDKUtils
import java.lang.ref.SoftReference
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class GlobalLoginViewV2(
    activity: Activity,
    private val presenter: LoginPresenter) : IView(activity),
    AdapterView.OnItemClickListener,
    AccountListAdapter.Callback2, TextWatcher {

    /**
     * Assigned first thing in initView, before addAuthorizedLoginBtn hands it to every third-party
     * button; any read before that throws.
     */
    private lateinit var loginCallback: LoginCallback
    /**
     * Nullable copy of the constructor activity, used to start presenter requests; other code uses
     * the inherited mActivity instead.
     */
    private val activity: Activity? = activity

    /**
     * Email security verification container.
     */
    private var llSecureVerify: View? = null

    /**
     * Input security code.
     */
    private var etEmailCode: EditText? = null

    /**
     * Account input.
     */
    private var etAccount: EditText? = null

    /**
     * Show account list.
     */
    private var accountListView: PopupWindow? = null

    /**
     * Password input.
     */
    private var etPassword: EditText? = null

    /**
     * Account InputText box front icon
     */
    private var ivAccount: ImageView? = null

    /**
     * Password InputText box front icon
     */
    private var ivPassword: ImageView? = null

    /**
     * Login button.
     */
    private var btnLogin: Button? = null

    /**
     * Jump to Register button.
     */
    private var tvRegister: TextView? = null

    /**
     * Email verification code button.
     */
    private var btnGetEmailCode: Button? = null

    /**
     * Forget password button.
     */
    private var tvForgetPwd: TextView? = null

    /**
     * More account button.
     */
    private var ivMoreAccount: ImageView? = null

    /**
     * More arrow icon in the third-party sign-in row.
     */
    private var ivMoreArrow: ImageView? = null

    /**
     * Container for the account/password inputs and login actions.
     */
    private var llAccountLoginContainer: ViewGroup? = null

    /**
     * Horizontal scroll container for the authorized login buttons.
     */
    private var hsvLogin: com.valtelin.sdk.global.view.CustomHorizontalScrollView? = null

    /**
     * Third-party sign-in auxiliary row.
     */
    private var llMoreThirdLogin: View? = null

    /**
     * More third-party sign-in text.
     */
    private var tvMoreThirdLogin: TextView? = null

    /**
     * Security verification tip.
     */
    private var tvSecureTip: TextView? = null

    /**
     * Container for the authorized third-party login buttons.
     */
    internal var llAuthorizedAppList: LinearLayout? = null

    /**
     * Scroll container for the third-party sign-in buttons in landscape mode.
     */
    private var nsvLogin: CustomNestedScrollView? = null

    /**
     * Saved accounts.
     */
    private var mAccountList: ArrayList<UserInfo> = arrayListOf()

    /**
     * Email key for security verification.
     */
    private var currentEmailKey: String = ""

    /**
     * Countdown for the send-code button.
     */
    private val countDownHelper = SendCodeCountdown()

    /**
     * init views.
     *
     */
    init {
        // initView must run first: initLocalData ends in updateAccountList, which needs
        // ivMoreAccount to be already found.
        initView()
        initLocalData()
    }

    /**
     * add Authorized Login Button.
     */
    private fun addAuthorizedLoginBtn() {
        // No container changes happen when the factory gives no types or no buttons.
        val loginTypeName = buildThirdLoginTypeList() ?: return
        val activity = activity ?: return
        val isLandScreen = isLandScreen(mActivity)
        val buttons = ArrayList<View>()
        for (loginType in loginTypeName) {
            LogHelper.d(TAG, "login type=$loginType")
            val button = LoginViewFactory.createLoginButton(
                UserType.toUserType(loginType),
                activity,
                presenter,
                loginCallback
            )
            if (button != null) {
                buttons.add(button)
            }
        }
        if (buttons.isEmpty()) {
            return
        }

        // Example: in portrait the limit is 4, so five buttons make isOverLimit true and four make
        // it false; in landscape three buttons fit without scrolling.
        val isOverLimit = buttons.size > thirdLoginVisibleCount(isLandScreen)
        // The container width is set before children are added, and the scroll and arrow state is
        // set last, once the buttons exist.
        prepareThirdLoginListContainer(isLandScreen, isOverLimit)
        bindThirdLoginButtons(buttons, isLandScreen, isOverLimit)
        applyThirdLoginOverLimitUi(isLandScreen, isOverLimit)
    }

    private fun thirdLoginVisibleCount(isLandScreen: Boolean): Int {
        return if (isLandScreen) {
            LANDSCAPE_THIRD_LOGIN_VISIBLE_COUNT
        } else {
            PORTRAIT_THIRD_LOGIN_VISIBLE_COUNT
        }
    }

    /**
     * Builds the sorted third-party login type list, with the anonymous type first.
     */
    private fun buildThirdLoginTypeList(): List<String>? {
        // A null or empty array returns null, so the anonymous type is added only when the factory
        // reports at least one type.
        val loginTypeArray = LoginViewFactory.getThirdLoginTypeArray(context) ?: return null
        if (loginTypeArray.isEmpty()) {
            return null
        }

        // These two types are always removed before the list is built.
        val supportedTypes = loginTypeArray.filter { type ->
            type != "APPLE_TYPE" && type != "IOS_GOOGLEPLAY_TYPE"
        }.toMutableList()
        if (!supportedTypes.contains("ANYNOMOUS_TYPE")) {
            supportedTypes.add(0, "ANYNOMOUS_TYPE")
        }

        // The package-name test is case-insensitive because the name is lowercased first.
        if (context.packageName.lowercase(Locale.getDefault()).contains(".huawei") &&
            !supportedTypes.contains("HUAWEI_TYPE")) {
            supportedTypes.add("HUAWEI_TYPE")
        }
        // Sorting could put another name ahead of the anonymous type, so it is removed and put
        // back at index 0. The rest stay in alphabetical order.
        supportedTypes.sort()
        supportedTypes.remove("ANYNOMOUS_TYPE")
        supportedTypes.add(0, "ANYNOMOUS_TYPE")
        return supportedTypes
    }

    /**
     * Landscape keeps the layout's own width. In portrait, WRAP_CONTENT lets an over-limit row
     * grow wider than the scroll view so it can scroll. MATCH_PARENT lets weighted buttons share
     * the full width.
     */
    private fun prepareThirdLoginListContainer(isLandScreen: Boolean, isOverLimit: Boolean) {
        if (isLandScreen) {
            return
        }
        val listParams = llAuthorizedAppList?.layoutParams ?: return
        listParams.width = if (isOverLimit) {
            LinearLayout.LayoutParams.WRAP_CONTENT
        } else {
            LinearLayout.LayoutParams.MATCH_PARENT
        }
        llAuthorizedAppList?.layoutParams = listParams
    }

    private fun bindThirdLoginButtons(
        buttons: List<View>,
        isLandScreen: Boolean,
        isOverLimit: Boolean
    ) {
        buttons.forEach { button ->
            llAuthorizedAppList?.addView(
                button,
                createThirdLoginButtonLayoutParams(isLandScreen, isOverLimit)
            )
        }
    }

    /**
     * Example: three portrait buttons each get width 0 and weight 1, so each takes a third of the
     * row. In landscape or over the limit, buttons keep their own size;
     * schedulePortraitOverLimitLayout resizes them later in portrait.
     */
    private fun createThirdLoginButtonLayoutParams(
        isLandScreen: Boolean,
        isOverLimit: Boolean
    ): LinearLayout.LayoutParams {
        return if (isLandScreen || isOverLimit) {
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        } else {
            LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            ).apply {
                gravity = Gravity.CENTER
            }
        }
    }

    /**
     * llMoreThirdLogin and tvMoreThirdLogin are found only in landscape, so calls on them do
     * nothing in portrait. Likewise nsvLogin exists only in landscape and hsvLogin only in
     * portrait.
     */
    private fun applyThirdLoginOverLimitUi(isLandScreen: Boolean, isOverLimit: Boolean) {
        if (!isOverLimit) {
            llMoreThirdLogin?.visibility = View.GONE
            tvMoreThirdLogin?.visibility = View.GONE
            ivMoreArrow?.visibility = View.GONE
            nsvLogin?.setNeedScroll(false)
            hsvLogin?.setNeedScroll(false)
            // The null is cast to the function type to select the scroll view's Boolean-lambda
            // overload rather than View's own listener setter.
            hsvLogin?.setOnScrollChangeListener(null as ((Boolean) -> Unit)?)
            nsvLogin?.setOnRevealMoreChanged(null)
            clearArrowTouchDelegate()
            return
        }

        llMoreThirdLogin?.visibility = View.VISIBLE
        tvMoreThirdLogin?.visibility = View.VISIBLE
        ivMoreArrow?.visibility = View.VISIBLE
        nsvLogin?.setNeedScroll(true)
        hsvLogin?.setNeedScroll(true)
        hsvLogin?.setOnScrollChangeListener { canScrollToRevealMore ->
            updateMoreArrowRotation(canScrollToRevealMore)
        }
        nsvLogin?.setOnRevealMoreChanged { canScrollToRevealMore ->
            updateLandMoreArrowRotation(canScrollToRevealMore)
        }
        // Posted so the nested scroll view has been laid out before it is asked whether more
        // content can be revealed.
        nsvLogin?.post {
            updateLandMoreArrowRotation()
        }
        if (!isLandScreen) {
            // Portrait button widths depend on the scroll view's measured width, which only exists
            // after layout.
            schedulePortraitOverLimitLayout()
        }
    }

    private fun clearArrowTouchDelegate() {
        // Drops the delegate that expandArrowTouchArea installs on this view, so touches outside
        // the arrow no longer reach it.
        touchDelegate = null
    }

    /**
     * init local data, saved accounts.
     *
     */
    private fun initLocalData() {
        // Saved accounts are read off the main thread; updateAccountList then moves the visibility
        // change back to the main thread.
        TaskExecutor.getInstance().execute {
            mAccountList =
                ArrayList(AccountStore.Prefs.getAccountList(mActivity.applicationContext))
            updateAccountList()
        }
    }

    /**
     * Show the more-account button only when more than one account is saved.
     */
    private fun updateAccountList() {
        TaskExecutor.getInstance().runOnMainThread {
            // Example: with one saved account the button stays hidden, since the dropdown would
            // add nothing.
            ivMoreAccount?.visibility = if (mAccountList.size > 1) View.VISIBLE else View.GONE
        }
    }

    /**
     * init account list pop view.
     *
     */
    private fun initPopWindow() {
        // The popup is as wide as the account field's parent, 300 pixels tall and focusable.
        // Closing it re-checks the account count so the more-account button matches the list
        // again.
        accountListView = PopupWindow(
            etAccount, (etAccount?.parent as View).width, 300, true
        )
        accountListView?.setOnDismissListener { updateAccountList() }
        val listView = LayoutInflater.from(mActivity).inflate(
            ResourceUtils.getLayoutId(
                mActivity,
                "g1_sdk_login_pop_account_list"
            ), null
        )
        val lvAccountList = listView.findViewById<ListView>(
            ResourceUtils.getResourceId(
                mActivity,
                "lvAccountList"
            )
        )
        lvAccountList.adapter = AccountListAdapter(mActivity, mAccountList, this)
        lvAccountList.onItemClickListener = this
        accountListView?.contentView = listView
        accountListView?.isTouchable = true
        // A non-null background lets the focusable popup close on outside touches.
        accountListView?.setBackgroundDrawable(BitmapDrawable())
    }

    /**
     * init login view.
     */
    private fun initView() {
        // Created before the buttons are built; its lambda turns a secure-login failure into the
        // email code step shown by showSecureVerify.
        loginCallback = LoginCallback(mActivity, presenter) { email, emailKey ->
            showSecureVerify(email, emailKey)
        }

        // The layout is inflated with this view as its parent, so the findViewById calls below
        // search it.
        View.inflate(
            mActivity, ResourceUtils.getLayoutId(
                mActivity,
                "g1_sdk_login_view_layout_v2"
            ),
            this
        )

        llAuthorizedAppList = findViewById(ResourceUtils.getResourceId(context, "ll_authorized_app_list"))
        etAccount = findViewById(ResourceUtils.getResourceId(context, "et_account"))
        ivAccount = findViewById(ResourceUtils.getResourceId(context, "iv_account_icon"))
        etPassword = findViewById(ResourceUtils.getResourceId(context, "et_password"))
        ivPassword = findViewById(ResourceUtils.getResourceId(context, "iv_password_icon"))
        setEditTextPwdInputType(etPassword)
        btnLogin = findViewById(ResourceUtils.getResourceId(context, "btn_login"))
        tvRegister = findViewById(ResourceUtils.getResourceId(context, "tv_to_register"))
        llAccountLoginContainer = findViewById(ResourceUtils.getResourceId(context, "ll_account_login"))
        tvForgetPwd = findViewById(ResourceUtils.getResourceId(context, "tv_forget_pwd"))
        ivMoreAccount = findViewById(ResourceUtils.getResourceId(context, "iv_more_account"))
        // Both orientations read the id nsv_authorized_app_list but store it as different scroll
        // view types, so each orientation's layout must supply the matching class. In landscape
        // the whole row takes clicks; in portrait only the arrow does.
        if (isLandScreen(mActivity)){
            //support landscape
            llMoreThirdLogin = findViewById(ResourceUtils.getResourceId(context, "ll_more_third_sign_in"))
            tvMoreThirdLogin = findViewById(ResourceUtils.getResourceId(context, "tv_more_third_sign_in"))
            // A view that is not an ImageView leaves ivMoreArrow null, and the arrow logic then
            // does nothing.
            ivMoreArrow = findViewById<View>(ResourceUtils.getResourceId(context, "iv_more_arrow")) as? ImageView
            nsvLogin = findViewById(ResourceUtils.getResourceId(context, "nsv_authorized_app_list"))
            llMoreThirdLogin?.setOnClickListener(this)
        } else {
            //support portrait
            ivMoreArrow = findViewById(ResourceUtils.getResourceId(context, "iv_more_arrow"))
            hsvLogin = findViewById(ResourceUtils.getResourceId(context, "nsv_authorized_app_list"))
            ivMoreArrow?.setOnClickListener(this)
            applyThirdLoginLayoutDirection()
        }
        //To prevent accidental touches,the minimum delay for repeated clicks is set to 1s.
        btnLogin?.setOnClickListener(object : OnAbortFastClickListener(1000, this){
            override fun onClickTooFast(v: View?) {
                LogHelper.d(TAG, "btnLogin click too fast!")
            }

        })

        llSecureVerify = findViewById(ResourceUtils.getResourceId(context, "ll_secure_login_verify"))
        tvSecureTip = findViewById(ResourceUtils.getResourceId(context, "tv_secure_login_tip"))
        etEmailCode = findViewById(ResourceUtils.getResourceId(context, "et_email_code"))
        btnGetEmailCode = findViewById(ResourceUtils.getResourceId(context, "btn_get_email_code"))

        btnGetEmailCode?.setOnClickListener(this)
        tvRegister?.setOnClickListener(this)
        tvForgetPwd?.setOnClickListener(this)

        ivMoreAccount?.setOnClickListener(this)

        // The watchers are added before the saved credentials are filled in, so the icons already
        // show highlighted for prefilled text.
        etAccount?.addTextChangedListener(this)
        etPassword?.addTextChangedListener(this)
        val prefs = AccountStore.Prefs
        val save4Account = prefs.getSavedUsername(mActivity)
        val save4Pwd = prefs.getSavedPassword(mActivity)

        // Both fields are filled when either saved value is non-empty, even if the other is empty.
        if(StringUtils.isNotEmpty(save4Account) || StringUtils.isNotEmpty(save4Pwd)){
            etAccount?.setText(save4Account)
            etPassword?.setText(save4Pwd)
        }

        //Add authorized third-party login.
        addAuthorizedLoginBtn()
        tag = TAG
    }

    private fun applyThirdLoginLayoutDirection() {
        // Only portrait calls this. It sets the arrow row, scroll view and button list to the
        // locale's direction, which isThirdLoginRtl then reads back from hsvLogin.
        val direction = if (isLocaleRtl()) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        (ivMoreArrow?.parent as? View)?.layoutDirection = direction
        hsvLogin?.layoutDirection = direction
        llAuthorizedAppList?.layoutDirection = direction
    }

    /**
     * Is the screen in landscape mode?
     */
    private fun isLandScreen(context: Context): Boolean {
        return GlobalSDKUtils.isLandscape(context)
    }

    /**
     * Display the email security verification UI.
     */
    private fun showSecureVerify(email: String, emailKey: String) {
        // Stored first so that a login or send-code click right after uses the new key. Showing
        // llSecureVerify makes isSecureVerifyShown true, which moves the login button to the
        // credential path.
        currentEmailKey = emailKey

        tvSecureTip?.text = ResourceUtils.getString(mActivity, "g1_sdk_email_secure_login_tip", email)
        llSecureVerify?.visibility = View.VISIBLE
        adjustLayout()
        // Adjust the layout for the security verification UI
        presenter.adjustVerifyLayout()

        // Track the security verification event
        val eventMap: MutableMap<String, Any> = HashMap(2)
        // The trimmed account text and the email key are sent with the tracking event.
        val account = etAccount?.text?.toString()?.trim() ?: ""
        eventMap["username"] = account
        eventMap["emailKey"] = emailKey
        RiverDataMonitor.getInstance()
            .trackEvent("custom_sdk_ui", "email_security_verify", eventMap)
    }

    /**
     * Adapt the layout for the security verification UI.
     */
    private fun adjustLayout() {
        // Sets the top margin to the MINI_TOP_SPACING dimension so the login block moves up to
        // make room for the code field.
        val layoutParam = llAccountLoginContainer?.layoutParams as? ViewGroup.MarginLayoutParams
        layoutParam?.topMargin = mActivity.resources.getDimension(
            ResourceUtils.getDimenId(mActivity,
                GlobalLoginViewV2.MINI_TOP_SPACING)
        ).toInt()
        llAccountLoginContainer?.layoutParams = layoutParam
    }

    /**
     * show account pop
     */
    private fun showAccountList() {
        // Built lazily on the first show, after the field has a laid-out parent to size against.
        if (accountListView == null) {
            initPopWindow()
        }
        accountListView?.showAsDropDown(etAccount?.parent as View?, 0, 0)
    }

    /**
     * Unused; only afterTextChanged does work.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Both fields share this watcher, so any edit refreshes both icons. Whitespace-only text
     * counts as empty and shows the dim icon.
     */
    override fun afterTextChanged(s: Editable?) {
        ivAccount?.setBackgroundResource(
            if (!isTextEmpty(etAccount)) ResourceUtils.getDrawableId(
                mActivity,
                "g1_sdk_face_highlight_icon"
            ) else ResourceUtils.getDrawableId(
                mActivity,
                "g1_sdk_face_dim_icon"
            )
        )
        ivPassword?.setBackgroundResource(
            if (!isTextEmpty(etPassword)) ResourceUtils.getDrawableId(
                mActivity,
                "g1_sdk_key_highlight_icon"
            ) else ResourceUtils.getDrawableId(
                mActivity,
                "g1_sdk_key_dim_icon"
            )
        )
    }

    /**
     * Removes the account from the store. If the deleted name is the one in the field and the list
     * has entries, both fields are refilled from the first entry of mAccountList.
     */
    override fun delete(userInfo: UserInfo) {
        AccountStore.Prefs.removeAccount(mActivity, userInfo.username)

        if (userInfo.username == etAccount?.text.toString().trim() && mAccountList.size > 0) {
            val userInfo1 = mAccountList[0]
            etAccount?.setText(userInfo1.username ?: "")
            etPassword?.setText(userInfo1.pwd ?: "")
        }
    }

    /**
     * Clears both fields and the stored username and password, so the next initView has nothing to
     * prefill. Then closes the dropdown.
     */
    override fun empty() {
        etAccount?.setText("")
        etPassword?.setText("")

        ivMoreAccount?.visibility = View.GONE
        val prefs = AccountStore.Prefs
        prefs.saveUsername(mActivity.applicationContext,"")
        prefs.savePassword(mActivity.applicationContext,"")
        accountListView?.dismiss()
    }

    /**
     * Activity results are handed to GlobalLoginManager unchanged.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        GlobalLoginManager.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * The LOGIN callback is removed from the registry before dispatch, so it gets exactly one
     * result, code -1 with the cancel text, before the activity closes.
     */
    override fun onBackPressed() {
        val sdkCallback = SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) as? SDKCallback
        ResultDispatcher.dispatch(-1, ResourceUtils.getString(mActivity, "r1_user_cancel"), sdkCallback)
        presenter.finishActivity(activity)
    }

    /**
     * Every click is tracked before branching, including clicks that match no branch.
     */
    override fun onClick(v: View?) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when {
            v == btnLogin -> {
                val account = etAccount?.text.toString().trim()
                val pwd = etPassword?.text.toString().trim()
                // While the code step is visible, an empty code shows a toast and sends no
                // request. Otherwise account, password, email key and code go to the credential
                // login.
                if (isSecureVerifyShown()) {
                    val emailCode = etEmailCode?.text?.toString()?.trim() ?: ""
                    if (StringUtils.isEmpty(emailCode)){
                        ToastUtil.toastByResName(mActivity, "g1_sdk_enter_verify_code_text")
                        return
                    }
                    activity?.run {
                        presenter.loginWithCredentials(
                            this,
                            account,
                            pwd,
                            currentEmailKey,
                            emailCode,
                            loginCallback
                        )
                    }
                } else {
                    activity?.run {
                        presenter.loginWithAccount(this, account, pwd, loginCallback)
                    }
                }
            }
            // Asks for an email code for the stored key; sendCodeCallback starts the countdown
            // only on success.
            v == btnGetEmailCode -> activity?.run {
                presenter.bindEmailAccount(this, currentEmailKey, sendCodeCallback)
            }
            v == tvRegister -> {
                // Navigate to the Register view
                presenter.showRegisterView()
            }
            v == tvForgetPwd -> {
                activity?.run {
                    presenter.startLoginWeb(this)
                }
            }
            v == ivMoreAccount -> {
                showAccountList()
            }

            // Landscape row click: scrolls the nested list. It is posted so that any pending
            // layout finishes first.
            v === llMoreThirdLogin || v == tvMoreThirdLogin -> {
                nsvLogin?.post {
                    nsvLogin?.scrollByArrowAction()
                }
            }

            // Portrait arrow click: scrolls the horizontal list all the way, also posted.
            v === ivMoreArrow -> {
                hsvLogin?.post {
                    hsvLogin?.fullScrollByArrowAction()
                }
            }
        }
    }

    /**
     * Email verification callback.
     */
    private val sendCodeCallback = object : ResultCallback2<Map<String, String>> {
        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            // The countdown runs on btnGetEmailCode and is stopped in onDestroy.
            countDownHelper.start(mActivity, btnGetEmailCode)
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            // Sending the email verification code failed.
            ToastUtil.toastByData(mActivity, errorMsg)
        }

        override fun onError(statusCode: Int, errorMsg: String) {
            // Sending the email verification code failed with an error.
            ToastUtil.toastByData(mActivity, errorMsg)
        }
    }

    override fun onCreate(activity: Activity) {}
    override fun onStart(activity: Activity) {}
    override fun onResume(activity: Activity) {}
    override fun onPause(activity: Activity) {}
    override fun onStop(activity: Activity) {}
    override fun onRestart(activity: Activity) {}
    /**
     * Stops the send-code countdown when the activity is destroyed.
     */
    override fun onDestroy(activity: Activity) {
        countDownHelper.stop()
    }

    /**
     * The position indexes mAccountList directly, so the adapter must show that list in the same
     * order.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        accountListView?.dismiss()
        val userInfo = mAccountList[position]
        etAccount?.setText(userInfo.username)
        etPassword?.setText(userInfo.pwd)
    }

    private fun isSecureVerifyShown(): Boolean {
        // The code field's visibility is the only record that secure verification is in progress.
        return llSecureVerify?.visibility == View.VISIBLE
    }

    /**
     * Once the scroll container has a width, gives every third-party button a quarter of it.
     */
    private fun schedulePortraitOverLimitLayout() {
        // Runs before each draw until the buttons have the right width. A zero width means layout
        // is not done, so it waits for the next pass.
        val horizontalScrollView = hsvLogin ?: return
        horizontalScrollView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val containerWidth = horizontalScrollView.width
                if (containerWidth <= 0) {
                    return true
                }
                // Example: a 1080 px scroll view gives each button 270 px, so four fit and a fifth
                // needs scrolling. The divisor matches PORTRAIT_THIRD_LOGIN_VISIBLE_COUNT; change
                // both together.
                val buttonWidth = containerWidth / 4
                var changed = false
                val childCount = llAuthorizedAppList?.childCount ?: 0
                for (index in 0 until childCount) {
                    val child = llAuthorizedAppList?.getChildAt(index) ?: continue
                    val params = child.layoutParams as? LinearLayout.LayoutParams ?: continue
                    if (params.width == buttonWidth && params.weight == 0f) {
                        continue
                    }
                    params.width = buttonWidth
                    params.weight = 0f
                    params.gravity = Gravity.CENTER
                    child.layoutParams = params
                    changed = true
                }
                // Skipping this frame sends the changed widths through layout again; the next call
                // then finds nothing to change.
                if (changed) {
                    // Do not draw this frame after changing the button layout.
                    return false
                }
                // When no width changed, the listener removes itself and then does the one-time
                // work: scroll to the reading start, set the arrow, widen its touch area.
                if (horizontalScrollView.viewTreeObserver.isAlive) {
                    horizontalScrollView.viewTreeObserver.removeOnPreDrawListener(this)
                }
                horizontalScrollView.scrollToReadingStart()
                updateMoreArrowRotation()
                expandArrowTouchArea()
                return true
            }
        })
    }

    private fun isLocaleRtl(): Boolean {
        // Only the first configured locale decides the direction.
        return TextUtils.getLayoutDirectionFromLocale(resources.configuration.locales[0]) == View.LAYOUT_DIRECTION_RTL
    }

    private fun isThirdLoginRtl(): Boolean {
        // In landscape hsvLogin is null, so this view's own direction is used.
        return (hsvLogin?.layoutDirection ?: layoutDirection) == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * Rotate the horizontal scrolling arrow based on the scrollable state and layout direction.
     */
    private fun updateMoreArrowRotation(canScrollToRevealMore: Boolean? = null) {
        val rtl = isThirdLoginRtl()
        val canScroll = canScrollToRevealMore ?: (hsvLogin?.canScrollToRevealMore() == true)
        // Example: LTR with more to reveal gives -90; LTR at the end gives 90; RTL reverses both,
        // because "more" lies on the other side.
        ivMoreArrow?.rotation = if (canScroll xor rtl) -90f else 90f
    }

    /**
     * Rotate the arrow in landscape by the hidden content direction.
     */
    private fun updateLandMoreArrowRotation(canScrollToRevealMore: Boolean? = null) {
        // Nothing happens while the arrow is hidden, as when the buttons fit.
        if (ivMoreArrow?.visibility != View.VISIBLE) {
            return
        }

        val canScroll = canScrollToRevealMore ?: (nsvLogin?.canScrollToRevealMore() == true)
        // 0 while hidden content remains, 180 once none is left.
        ivMoreArrow?.rotation = if (canScroll) 0f else 180f
    }

    /**
     * Extends the clickable area of the arrow horizontally to the visible edge of the third-party login row.
     */
    internal fun expandArrowTouchArea() {
        // Needs the arrow visible and both it and this view laid out; otherwise no delegate is
        // set.
        val arrow = ivMoreArrow ?: return
        val arrowParent = arrow.parent as? View ?: return
        if (arrow.visibility != View.VISIBLE ||
            arrow.width <= 0 ||
            width <= 0
        ) {
            return
        }

        // Both rectangles are converted into this view's coordinates, because the delegate belongs
        // to this view.
        val arrowRect = Rect(0, 0, arrow.width, arrow.height)
        offsetDescendantRectToMyCoords(arrow, arrowRect)
        val parentRect = Rect(0, 0, arrowParent.width, arrowParent.height)
        offsetDescendantRectToMyCoords(arrowParent, parentRect)

        // Extend toward the start or end edge depending on the layout direction.
        val touchRect = if (isThirdLoginRtl()) {
            // Example: this view is 1080 wide and the arrow's left edge is at 1000; in LTR,
            // touches from x 1000 to 1080 across the parent row's height reach the arrow.
            Rect(0, parentRect.top, arrowRect.right, parentRect.bottom)
        } else {
            Rect(arrowRect.left, parentRect.top, width, parentRect.bottom)
        }
        // A view holds one TouchDelegate, so this replaces any earlier one;
        // clearArrowTouchDelegate removes it.
        touchDelegate = TouchDelegate(touchRect, arrow)
    }

    private fun isTextEmpty(et: EditText?): Boolean {
        // A missing field counts as empty.
        if (et == null) {
            return true
        }
        val sequence = et.text.toString()
        // Characters up to the space character are trimmed, so tabs and newlines alone also count
        // as empty.
        return TextUtils.isEmpty(sequence.trim { it <= ' ' })
    }

    /**
     * Keeps the activity only through a SoftReference, so each use must allow for a null activity.
     * Closing the activity after success defaults to on.
     */
    class LoginCallback(
        activity: Activity, private val presenter: LoginPresenter?,
        private val closeActivityAfterLogin: Boolean = true,
        private val secureLoginCallback: ((String, String) -> Unit)? = null
    ) : ResultCallback2<Map<String, String>> {

        private val activityRef: SoftReference<Activity> = SoftReference(activity)

        /**
         * The activity is closed first; then the LOGIN callback is taken out of the registry and
         * the result params are passed to GlobalLoginManager with it.
         */
        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            if (closeActivityAfterLogin) {
                presenter?.finishActivity(activityRef.get())
            }
            val removeCallback = SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            GlobalLoginManager.callback2Game(params, removeCallback)
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            // Status -901203 with a secure callback means errorMsg is JSON with email and
            // emailKey; missing keys become empty strings. Unparsable JSON is logged and falls
            // through to the error dialog.
            if (statusCode == -901203 && secureLoginCallback != null) {
                try {
                    val secureLoginData = JSONObject(errorMsg)
                    secureLoginCallback.invoke(
                        secureLoginData.optString("email"),
                        secureLoginData.optString("emailKey")
                    )
                    return
                } catch (e: JSONException) {
                    LogHelper.e(TAG, "parse secure login data error", e)
                }
            }
            // The dialog appears only while the activity is still reachable. Its second lambda
            // routes the value it receives to showError.
            activityRef.get()?.let { activity ->
                GlobalLoginManager.showLoginErrorDialog(
                    activity, errorMsg, { }
                ) { showError(statusCode, it) }
            }
        }

        /**
         * Errors skip the dialog and go straight to the shared error display.
         */
        override fun onError(statusCode: Int, errorMsg: String) {
            showError(statusCode, errorMsg)
        }

        private fun showError(statusCode: Int, errorMsg: String) {
            LoginTypeChecker.showLoginError(activityRef.get(), statusCode, errorMsg, true)
        }
    }

    companion object {
        const val TAG = "GlobalLoginViewV2"
        /**
         * Resource name of the dimension that adjustLayout uses for the reduced top margin.
         */
        const val MINI_TOP_SPACING = "g1_dp_5"
        /**
         * Button counts that fit without scrolling; thirdLoginVisibleCount picks one by
         * orientation.
         */
        private const val PORTRAIT_THIRD_LOGIN_VISIBLE_COUNT = 4
        private const val LANDSCAPE_THIRD_LOGIN_VISIBLE_COUNT = 3

        /**
         * Sets the same tag that initView already applied.
         */
        fun newInstance(activity: Activity, presenter: LoginPresenter): GlobalLoginViewV2 {
            return GlobalLoginViewV2(activity, presenter).apply {
                tag = TAG
            }
        }
    }
}
