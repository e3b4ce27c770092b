/*
 * Runs account-and-password login and registration for the SDK. onPreLogin picks one of three
 * paths: open the login screen, do a server cache login, or log in directly with the stored
 * credentials. normalLogin and onPostLogin each build a signed request bundle and send it through
 * requestServerByCoroutine, and the JSON reply goes to handleLoginResult. On success that method
 * saves the account, the login data and the login cache, then builds the result map; on failure it
 * clears the cache and reports through the callback, with a separate path for email-verification
 * errors. Both helpers that open the login screen start it for result with request code 14136.
 */
package com.valtelin.sdk.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import com.valtelin.sdk.crypto.SignUtils
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.prefs.PrefKeys
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.util.ResourceProvider
import com.valtelin.sdk.account.AccountStore
import com.valtelin.sdk.base.LoginTypeChecker
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.DeviceUtil
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.common.utils.ToastUtil
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.login.activity.SDKLoginActivity
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import org.json.JSONException
import org.json.JSONObject

open class GlobalBaseLoginManager : BaseLoginManager() {

    override fun onPreLogin(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        // With no local login state, the login screen opens and callback is not invoked on this
        // path.
        val canAutoLogin = isLoggedInLocally(activity)
        if (!canAutoLogin) {
            LogHelper.i(TAG, "doAutoLoginAction canAutoLogin=$canAutoLogin")
            onLoginHook(activity)
            return
        }

        val prefs = AccountStore.Prefs
        val loginType = prefs.getLoginType(activity)
        // A blank stored type and the NULL_TYPE string both fall back to NORMAL_TYPE, so an empty
        // preference leads to a normal account login.
        val userType = if (StringUtils.isNotEmpty(loginType) && loginType != UserType.NULL_TYPE.toString()) {
            UserType.toUserType(loginType)
        } else {
            UserType.NORMAL_TYPE
        }

        val params = DataBundle(4)
        // Only normal accounts carry the saved username and password; other types reach
        // doLoginAction with an empty bundle.
        if (userType == UserType.NORMAL_TYPE) {
            val loginName = prefs.getUsername(activity)
            val password = prefs.getPassword(activity)
            params.putStringData("LOGIN_USERNAME", loginName)
            params.putStringData("LOGIN_PWD", password)
        }

        // Both must hold: the platform-account flag, which defaults to true when unset, and the
        // stored auto-login preference.
        val isAutoLogin =
            SDKInformation.getInstance().dataBundle.getBoolData(PrefKeys.KEY_LOGIN_PLATFORM_ACCOUNT, true) &&
                prefs.isAutoLoginEnabled(activity)

        if (isAutoLogin) {
            serverCacheLogin(activity, userType, callback)
        } else {
            doLoginAction(activity, userType, params, callback)
        }
    }

    override fun onLoginHook(activity: Activity) {
        startLogin(activity, null)
    }

    open fun startLogin(activity: Activity, bundle: Bundle?) {
        // The view is closeable unless the setting is exactly "1"; any other value makes it
        // closeable.
        val closeable = SDKInformation.getInstance().getRiverSDKSettings(activity).allowCloseLoginView != "1"
        launchLoginActivity(activity, closeable, bundle)
    }

    override fun onLoginError(activity: Activity, errorCode: Int, errorMsg: String?, sdkCallback: SDKCallback?) {
        LogHelper.i(TAG, "handleAutoLoginFailed errorCode = $errorCode errorMsg=$errorMsg")
        try {
            val bundle = Bundle(4)
            // errorMsg must parse as a JSON object; plain text throws JSONException, so the text
            // is shown as a toast and the ordinary login screen opens instead.
            bundle.putString("LOGIN_FAIL_INFO", JSONObject(errorMsg).toString())
            startLoginActivityWithExtras(activity, bundle)
        } catch (e: JSONException) {
            e.printStackTrace()
            ToastUtil.toastByData(activity, errorMsg, Gravity.CENTER)
            onLoginHook(activity)
        }
    }

    override fun handleLoginErrorCode(activity: Activity, loginType: UserType, callback: ResultCallback2<Map<String, String>>) {
        // The login screen opens before the platform logout; the logout outcome is discarded and
        // the passed callback is never called here.
        onLoginHook(activity)
        platformLogout(activity, loginType, NoOpLoginCallback())
    }

    override fun onPostLogin(activity: Activity, params: DataBundle?, callback: ResultCallback2<Map<String, String>>) {
        // With no network it fails with code 10001 and a localized notice, before any credentials
        // are read.
        if (!DeviceUtil.isNetworkAvailable(activity)) {
            callback.onError(
                10001,
                ResourceUtils.getString(activity, "g1_network_error_notice")
            )
            return
        }

        val username = params?.getStringData("LOGIN_USERNAME", "") ?: ""
        val password = params?.getStringData("LOGIN_PWD", "") ?: ""
        LogHelper.i(TAG, "register activity = $activity username = $username")
        // Missing credentials end registration silently, without calling callback.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            LogHelper.w(TAG, "register the username or pwd is empty!")
            return
        }

        UserInformation.getInstance().setThirdPlatform("mac")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        // The signature covers username, password, game code, timestamp and secret key in that
        // order, so reordering these parts changes the sign value.
        val sign = SignUtils.sign(
            username + password + gameCode + timeStamp + SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        )
        val bundle = Bundle(8)
        bundle.putString("loginName", username)
        bundle.putString("loginPwd", password)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("gameCode", gameCode)
        bundle.putString("gameId", productId)
        bundle.putString("sign", sign)
        // Because isRegister is true, handleLoginResult neither clears nor saves the login cache
        // and skips the email-code check.
        requestServerByCoroutine(
            activity,
            ApiEndpoints.INSTANCE.getRegisterPath(),
            bundle,
            UserType.NORMAL_TYPE,
            username,
            callback,
            callbackSuccessAction = { json -> handleLoginResult(activity, UserType.NORMAL_TYPE, true, username, password, json, callback) },
            isRegister = true
        )
    }

    override fun normalLogin(activity: Activity, dataBundle: DataBundle?, callback: ResultCallback2<Map<String, String>>) {
        val username = dataBundle?.getStringData("LOGIN_USERNAME", "") ?: ""
        val password = dataBundle?.getStringData("LOGIN_PWD", "") ?: ""
        // The email key and code are optional and are added to the request only when they are
        // non-empty.
        val emailKey = dataBundle?.getStringData("LOGIN_EMAIL_KEY", "") ?: ""
        val emailCode = dataBundle?.getStringData("LOGIN_EMAIL_CODE", "") ?: ""
        LogHelper.i(TAG, "normalLogin activity = $activity username = $username")
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            LogHelper.w(TAG, "normalLogin the username or pwd is empty!")
            // Unlike onPostLogin, missing credentials here reopen the login screen instead of
            // returning silently.
            onLoginHook(activity)
            return
        }

        UserInformation.getInstance().setThirdPlatform("mac")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val sign = SignUtils.sign(
            username + password + gameCode + timeStamp + SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        )
        val bundle = Bundle(8)
        bundle.putString("loginName", username)
        bundle.putString("loginPwd", password)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("gameCode", gameCode)
        bundle.putString("gameId", productId)
        bundle.putString("sign", sign)
        if (StringUtils.isNotEmpty(emailKey)) {
            bundle.putString("emailKey", emailKey)
        }
        if (StringUtils.isNotEmpty(emailCode)) {
            bundle.putString("emailCode", emailCode)
        }
        requestServerByCoroutine(
            activity,
            ApiEndpoints.INSTANCE.getLoginPath(),
            bundle,
            UserType.NORMAL_TYPE,
            username,
            callback,
            callbackSuccessAction = { json -> handleLoginResult(activity, UserType.NORMAL_TYPE, false, username, password, json, callback) }
        )
    }

    /** Opens the login screen directly, passing the extras through unchanged. */
    private fun startLoginActivityWithExtras(activity: Activity, extraData: Bundle?) {
        // Unlike launchLoginActivity, this leaves the auto-login preference untouched and sets no
        // IS_CLOSE flag.
        val intent = Intent(activity, SDKLoginActivity::class.java)
        intent.putExtra("IVIEW_CLASS_PATH", ResourceProvider.getUIAdapter().getLoginContentViewClassName())
        if (extraData != null) {
            intent.putExtras(extraData)
        }
        activity.startActivityForResult(intent, 14136)
    }

    private fun launchLoginActivity(activity: Activity, closeable: Boolean, data: Bundle?) {
        // Auto-login stays off while the screen is shown; only a successful login of an auto-login
        // type turns it back on in handleLoginResult.
        AccountStore.Prefs.setAutoLoginEnabled(activity, false)
        // A caller-supplied bundle is changed in place, so it comes back holding IS_CLOSE.
        val bundle = data ?: Bundle()
        bundle.putBoolean("IS_CLOSE", closeable)
        SDKLoginActivity.startActivityForResult(
            activity,
            ResourceProvider.getUIAdapter().getLoginContentViewClassName(),
            bundle,
            14136
        )
    }

    private fun handleLoginResult(
        activity: Activity,
        loginType: UserType,
        isRegister: Boolean,
        username: String,
        password: String,
        json: JSONObject,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Success needs result == 1 and a data object; optInt returns 0 when result is missing,
        // which counts as failure.
        val result = json.optInt("result")
        val msg = json.optString("msg")
        val data = json.optJSONObject("data")
        if (result != 1 || data == null) {
            if (!isRegister) {
                // A failed login drops the cached session for this type; a failed registration
                // keeps it.
                clearLoginCache(activity, loginType)
            }
            val resultCode = json.optInt("code")
            // For logins only, code -901203 goes to reportEmailFailure instead of the generic
            // failure callback.
            if (!isRegister && resultCode == -901203) {
                reportEmailFailure(msg, data, callback)
                return
            }

            val errorCode = json.optInt("error_code")
            // Only error_code -900209 is reported as itself; otherwise the result value is passed
            // on, so result 0 with error_code 5 reports 0.
            if (errorCode == -900209) {
                loginFailedCallback(activity, loginType, isRegister, errorCode, msg, data, callback)
            } else {
                loginFailedCallback(activity, loginType, isRegister, result, msg, data, callback)
            }
            return
        }

        val prefs = AccountStore.Prefs
        // Login data and credentials are stored before the result map is built, so a later
        // onPreLogin can find them.
        prefs.saveLoginData(activity, loginType, data)
        prefs.saveAccount(activity, username, password, loginType)

        // A FIRST_PLAY of "1" counts as a registration event even on the plain login path.
        if ("1" == data.optString("FIRST_PLAY")) {
            RiverDataMonitor.getInstance().trackSDKRegister(loginType)
        }
        if (!isRegister) {
            saveLoginCache(activity, loginType, username, json)
        }

        // Auto-login is enabled again only for the types LoginTypeChecker accepts; for other types
        // it stays as it was.
        if (LoginTypeChecker.isAutoLoginType(loginType)) {
            prefs.setAutoLoginEnabled(activity, true)
        }
        buildLoginResultMap(activity, loginType, msg, data, callback)
    }

    /**
     * Packs msg, email and emailKey into a JSON string for onFailure with code -901203; missing
     * data gives empty strings for email and emailKey.
     */
    private fun reportEmailFailure(msg: String, data: JSONObject?, callback: ResultCallback2<Map<String, String>>) {
        val err = JSONObject()
        err.put("msg", msg)
        err.put("email", data?.optString("email") ?: "")
        err.put("emailKey", data?.optString("emailKey") ?: "")
        callback.onFailure(-901203, err.toString())
    }

    companion object {
        private const val TAG = "GlobalBaseLoginManager"
    }

    /**
     * Discards every result, for calls such as platformLogout whose outcome is not needed.
     */
    private class NoOpLoginCallback : ResultCallback2<Map<String, String>> {
        override fun onSuccess(resultCode: Int, params: Map<String, String>) {}
        override fun onError(resultCode: Int, msg: String) {}
        override fun onFailure(resultCode: Int, msg: String) {}
    }
}
