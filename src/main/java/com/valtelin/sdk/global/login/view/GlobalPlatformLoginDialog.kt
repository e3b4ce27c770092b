/*
 * Shows the platform login view that `LoginViewFactory` builds for the given user type as a
 * non-cancelable dialog. The view gets a back-reference to the dialog so its own close control can
 * dismiss it.
 */
package com.valtelin.sdk.global.login.view

import android.app.Activity
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.loginui.LoginViewFactory
import com.valtelin.sdk.login.presenter.LoginPresenter

class GlobalPlatformLoginDialog(
    private val activity: Activity,
    private val presenter: LoginPresenter,
    private val userType: UserType
) : BaseDialog(
    activity, ResourceUtils.getStyleId(
        activity, "g1_common_dialog_style"
    )
) {


    init {
        initView()
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }


    private fun initView() {
        val loginView = LoginViewFactory.createPlatformLoginView(
            userType, activity, presenter
        )
        // If the factory returns no view, no content is set, but the tag is still applied.
        if (loginView != null) {
            loginView.setBaseDialog(this)
            setContentView(loginView)
        }
        setTag(TAG)
    }

    companion object {
        const val TAG = "GlobalPlatformLoginDialog"
    }
}
