/*
 * Adds failure and fallback handling on top of BaseLoginManager2. onLoginError shows the login
 * error dialog and reports the error code to a callback. onLoginFallback picks a login type from
 * the stored user type, then either retries through the server-cache login or runs doLoginAction.
 */
package com.valtelin.sdk.login2

import android.app.Activity
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.callback.StatusCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.config3.LaasGlobalKeys
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.globalbind.GlobalLoginManager
import com.valtelin.sdk.login.GlobalLoginDao
import com.valtelin.sdk.util.StringUtils

open class BaseLoginManager: BaseLoginManager2() {

    override fun onLoginError(activity: Activity, errorCode: Int, errorMsg: String, callback: SDKCallback) {
        var newCallback: StatusCallback = callback
        LogHelper.w(
            "GlobalBaseLoginManager",
            "handleAutoLoginFailed errorCode = $errorCode errorMsg=$errorMsg"
        )
        // A LOGIN callback held by SDKCallbackInstance is removed here. When one exists, it
        // replaces the passed callback, so the error is reported to that registered callback
        // instead of the argument.
        val loginCallback: StatusCallback? =
            SDKCallbackInstance.getInstance().remove<StatusCallback>(SDKCallbackInstance.SDKCallbackType.LOGIN)
        if (loginCallback != null) {
            newCallback = loginCallback
        }

        val finalCallback = newCallback
        // Both dialog handlers report the same errorCode, with the dialog's message under "msg".
        GlobalLoginManager.showLoginErrorDialog(activity, errorMsg, { msg ->
            val maps = HashMap<String, String>(4)
            maps["msg"] = msg
            finalCallback.onResult(errorCode, maps)
        }, { msg ->
            val maps = HashMap<String, String>(4)
            maps["msg"] = msg
            finalCallback.onResult(errorCode, maps)
        })
    }

    override fun onLoginFallback(activity: Activity, callback: RequestCallback<Map<String, String>>) {
        val userTypeStr = GlobalLoginDao.getUserTypeString(activity)
        var type = UserType.toUserType(userTypeStr)
        // These cases restart as anonymous login: an empty stored type, a NULL stored type, and a
        // migration code, which is also rewritten to anonymous in storage. Any other stored type
        // uses serverCacheLogin when OPEN_SERVER_CACHE (default true) and auto-login v2 are both
        // on, and otherwise goes to doLoginAction with that type.
        if (StringUtils.isEmpty(userTypeStr) || UserType.NULL_TYPE.toString() == userTypeStr) {
            type = UserType.ANYNOMOUS_TYPE
        } else if (type == UserType.MIGRATE_CODE) {
            type = UserType.ANYNOMOUS_TYPE
            GlobalLoginDao.saveUserType(activity, type)
        } else {
            if (SDKInformation.getInstance().dataBundle.getBoolData(LaasGlobalKeys.OPEN_SERVER_CACHE, true)
                && GlobalLoginDao.isAutoLoginV2(activity)) {
                serverCacheLogin(activity, type, callback)
                return
            }
        }
        doLoginAction(activity, type, null, callback)
    }



}
