package com.valtelin.sdk.login

import android.app.Activity
import com.valtelin.sdk.bind.GlobalLoginManager as BindGlobalLoginManager
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.callback.ResultCallback3
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.account.AccountStore
import com.valtelin.sdk.prefs.PrefKeys

open class DefaultLoginManager: BaseLoginManager() {
    /**
     * 底层登录出错，显示错误dialog
     */
    override fun onLoginError(
        activity: Activity,
        errorCode: Int,
        errMsg: String?,
        callback: SDKCallback?
    ) {
        LogHelper.w("GlobalBaseLoginManager", "handleAutoLoginFailed errorCode = "+errorCode+" errorMsg="+errMsg)
        var mCallback: ResultCallback3? = callback
        // The LOGIN callback taken from SDKCallbackInstance, when non-null, replaces the passed
        // callback, so the error goes to whoever registered that one.
        val callback = SDKCallbackInstance.getInstance()
            .removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
        if (null != callback) {
            mCallback = callback
        }
        // Both dialog actions report the same errorCode, with the dialog's string under "msg".
        BindGlobalLoginManager.showLoginErrorDialog(activity,
            errMsg.orEmpty(),
            { s: String ->
                mCallback?.onResult(
                    errorCode,
                    HashMap<String, String>(4).apply { put("msg", s) })
            },
            { s: String ->
                mCallback?.onResult(
                    errorCode,
                    HashMap<String, String>(4).apply { put("msg", s) })
            })
    }

    override fun onPreLogin(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        val prefs = AccountStore.Prefs
        val uid = prefs.getUserType(activity)
        var isTest = UserType.toUserType(uid)
        // No stored type, or NULL_TYPE, logs in as ANYNOMOUS_TYPE.
        if (StringUtils.isEmpty(uid) || UserType.NULL_TYPE.toString() == uid) {
            doLoginAction(activity, UserType.ANYNOMOUS_TYPE, null, callback)
        } else {
            if (isTest == UserType.MIGRATE_CODE) {
                //迁移码用户按匿名用户登录
                isTest = UserType.ANYNOMOUS_TYPE
                // The stored type is overwritten with ANYNOMOUS_TYPE, so later pre-logins no
                // longer reach the MIGRATE_CODE branch.
                prefs.saveUserType(activity, isTest)
                doLoginAction(activity, isTest, null, callback)
            } else {
                // Server cache login is on unless the data bundle sets this flag to false, and
                // runs only when a login cache is stored.
                if (SDKInformation.getInstance().dataBundle.getBoolData(PrefKeys.ENABLE_SERVER_CACHE_LOGIN, true)) {
                    if (!prefs.hasLoginCache(activity)) {
                        doLoginAction(activity, isTest, null, callback)
                    } else {
                        serverCacheLogin(activity, isTest, callback)
                    }
                } else {
                    doLoginAction(activity, isTest, null, callback)
                }

            }
        }
    }

}
