package com.valtelin.sdk.account

import android.app.Activity
import com.valtelin.sdk.activity.ActivityFinisher
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.callback.ResultCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.share.SocialType
import com.valtelin.sdk.global.login.model.BindInfo
import com.valtelin.sdk.global.webview.model.JSParams
import com.valtelin.sdk.globalbind.GlobalBindManager
import com.valtelin.sdk.globalbind.GlobalLoginManager
import com.valtelin.sdk.share3.PopupFinishListener
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.GsonProvider
import org.json.JSONException
import org.json.JSONObject

internal class GlobalJSPresenter {

    /**
     * Sends the status code as a string under "result" to the named JS callback. Any other params
     * are not passed on.
     */
    class StatusCallback (private val callback: ActivityFinisher.FinishListener,
                          private val callbackMethod : String): SDKCallback() {

        override fun onResult(statusCode: Int, params: Map<String, String>) {
            val jsParams = JSONObject()
            try {
                jsParams.put("result", statusCode.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            callback.onFinished(callbackMethod, jsParams.toString())
        }
    }
    /**
     * Same payload as StatusCallback: only the status code, as a string under "result".
     */
    class ResultStatusCallback (private val callback: ActivityFinisher.FinishListener,
                          private val callbackMethod : String): SDKCallback() {

        override fun onResult(statusCode: Int, params: Map<String, String>) {
            val jsParams = JSONObject()
            try {
                jsParams.put("result", statusCode.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            callback.onFinished(callbackMethod, jsParams.toString())
        }
    }

    /**
     * Null error messages fall back to friendlyMsg, so the page always gets some text.
     */
    class ProductDetailsCallback(
        private val callback: ActivityFinisher.FinishListener,
        private val callbackMethod: String,
        private val presenter: GlobalJSPresenter,
        private val friendlyMsg: String
    ) : RequestCallback<Map<String, String>> {

        override fun onError(statusCode: Int, errorMsg: String?) =
            presenter.sendErrorResponse(callback, callbackMethod, statusCode, errorMsg ?: friendlyMsg)

        override fun onFailure(statusCode: Int, errorMsg: String?) =
            presenter.sendErrorResponse(callback, callbackMethod, statusCode, errorMsg ?: friendlyMsg)

        override fun onSuccess(statusCode: Int, result: Map<String, String>?) {
            // Only status 1 is success. Any other code here is sent as an error, using
            // result["msg"] or friendlyMsg.
            if (statusCode == 1) {
                try {
                    val productDetails = GsonProvider.getGson().toJson(result)
                    val jo = JSONObject()
                    // Unlike the status callbacks, "result" is a number here, not a string.
                    jo.put("result", statusCode)
                    jo.put("msg", "success")
                    // productDetails is a JSON string nested inside the payload, so the page must
                    // parse it a second time.
                    jo.put("productDetails", productDetails)
                    callback.onFinished(callbackMethod, jo.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogHelper.e(presenter.TAG, "queryProductDetails success callback error: $e")
                    // Any failure while building the payload is reported as -18 with friendlyMsg.
                    presenter.sendErrorResponse(callback, callbackMethod, -18, friendlyMsg)
                }
            } else {
                val msg = result?.get("msg") ?: friendlyMsg
                presenter.sendErrorResponse(callback, callbackMethod, statusCode, msg)
            }
        }
    }

  private suspend fun changeAccount(
        activity: Activity,
        callback: ResultCallback?
    ) {
        // On failure this only logs and the callback is never called.
        val response = GlobalLoginManager.logout(activity, null)
        if (response.isSuccess) {
            LogHelper.i(TAG, "changeAccount success!")
            // The map is copied so "isLogout" can be added without changing response.data.
            val data: MutableMap<String, String> = HashMap(response.data)
            // The activity is finished before the caller is told of the result.
            activity.finish()
            if (callback != null) {
                data["isLogout"] = "1"
                callback.onResult(response.code, data)
            }
        } else {
            LogHelper.e(TAG, "changeAccount error! msg=" + response.msg)
        }
    }

    private suspend fun bindPlat(
        activity: Activity,
        userType: UserType,
        callback: ActivityFinisher.FinishListener,
        callbackMethod: String
    ) {
        val response = GlobalBindManager.checkBindStatus(activity, userType)
        if (response.isSuccess) {
            // The server msg goes only to the game. The page gets the localized bind-success text.
            val data: String? = response.data["msg"]
            val jsParams = buildPlatBindInfo(
                activity,
                1,
                ResourceUtils.getString(activity, "r1_sdk_bind_success")
            )
            LogHelper.i(TAG, "bindPlat jsParams = $jsParams")
            callback.onFinished(callbackMethod, jsParams)

            //游戏额外回调
            callbackAccountBindInfo2Game(userType, data)
        } else {
            val jsParams =
                buildPlatBindInfo(activity, response.code, response.msg)
            callback.onFinished(callbackMethod, jsParams)
        }
    }

    private suspend fun bindPlatOnly(
        activity: Activity,
        userType: UserType,
        callback: ActivityFinisher.FinishListener,
        callbackMethod: String
    ) {
        val response = GlobalBindManager.checkBindAndLogout(activity, userType)
        if (response.isSuccess) {
            val data: String? = response.data["msg"]
            // Unlike bindPlat, the page gets the server msg here, not a localized string.
            val jsParams = buildPlatBindInfo(activity, 1, data)
            LogHelper.d(TAG, "bindPlat jsParams = $jsParams")
            callback.onFinished(callbackMethod, jsParams)

            //游戏额外回调
            callbackAccountUnbindInfo2Game(userType, data)
        } else {
            callback.onFinished(
                callbackMethod,
                buildPlatBindInfo(activity, response.code, response.msg)
            )
        }
    }

    private suspend fun switchAccount(
        activity: Activity,
        dataBundle: DataBundle,
        callback: ActivityFinisher.FinishListener,
        callbackMethod: String,
        userType: UserType
    ) {

        val response = GlobalLoginManager.switchPlatAccount(activity, dataBundle)
        if (response.isSuccess) {
            val jsParams = buildPlatBindInfo(
                activity,
                1,
                ResourceUtils.getString(activity, "r1_sdk_login_success")
            )
            // The page is told before the activity is finished. The game is told after it is
            // finished.
            callback.onFinished(callbackMethod, jsParams)

            // This string is read from the activity before finishActivity runs.
            val successMsg =
                ResourceUtils.getString(activity, "g1_sdk_switch_account_success")

            CommonUtils.finishActivity(activity)

            switchAccountCallback2Game(
                userType,
                1,
                successMsg,
                response.data
            )
        } else {
            // Network errors report code 0 with no dialog. Other failures wait for the user's
            // choice in the error dialog.
            if (response.isNetError) {
                callback.onFinished(callbackMethod, buildPlatBindInfo(activity, 0, response.msg))
            } else {
                GlobalLoginManager.showLoginErrorDialog(
                    activity,
                    response.msg,
                    {
                        // This button adds pop status "1" to the payload. The other button sends
                        // the plain bind info.
                        callback.onFinished(
                            callbackMethod,
                            buildPlatBindInfoWithPopStatus(activity, response.code, it, "1")
                        )
                    },
                    {
                        callback.onFinished(
                            callbackMethod,
                            buildPlatBindInfo(activity, response.code, it)
                        )
                    }
                )
            }
        }
    }

    class ShareCallback(
        private val socialType: SocialType,
        private val callback: ActivityFinisher.FinishListener,
        private val callbackMethod: String
    ) : SDKCallback() {
        override fun onResult(statusCode: Int, params: Map<String, String>) {
            val jo = JSONObject()
            jo.put("result", statusCode.toString())
            // If msg is absent, put with a null value leaves the key out.
            jo.put("msg", params["msg"])
            // The share is tracked only when the status is 1.
            if (statusCode == 1) {
                RiverDataMonitor.getInstance().trackShare(socialType, "1")
            }
            callback.onFinished(callbackMethod, jo.toString())
        }
    }

    class BindJsCallback(private val jsonObject:JSONObject, private val callback: ActivityFinisher.FinishListener):PopupFinishListener{

        override fun finish(statusCode: Int, params: Map<String, String>?) {
            val callback2Js = jsonObject.optString("callback")
            // params must not be null; a null value throws here.
            val callbackMsg = params!!
            val methodInfo = JSParams(
                BindInfo(socialType = callbackMsg["socialType"]),
                if (statusCode == 1) "1" else "0",
                callbackMsg["msg"]
            )
            callback.onFinished(callback2Js, GsonProvider.getGson().toJson(methodInfo))
        }
    }

}
