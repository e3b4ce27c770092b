/*
 * Handles the server side of push notifications and the actions that follow from them. It reports
 * the device's push token and each notification open to server endpoints, and passes page, sharing
 * and dialog requests on to other helpers. Each network method builds its parameters, starts a
 * coroutine in GlobalScope, posts through CoroutineNetRequestUtils and only logs the outcome. A
 * response whose "result" is 1 counts as success. The class holds no state and returns nothing to
 * callers, so its methods can be called in any order.
 */
package com.valtelin.sdk.notification

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.agreement.PurchaseViewRouter
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.config3.RoleData
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.dialog4.DialogManager
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.helper.NotificationPermissionUtils
import com.valtelin.sdk.share3.SocialShareManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ServerNotificationPresenter {

    companion object {
        private const val TAG = "ServerNotificationPresenter"
    }

    /**
     * Builds the token report on the caller's thread and then posts it in the background, so this
     * returns before the server answers.
     */
    fun uploadTokenToServer(context: Context, firebaseToken: String, projectId: String) {
        LogHelper.i(TAG, "uploadTokenToServer firebaseToken=$firebaseToken projectId=$projectId")
        // The 8 is only a capacity hint for the Bundle; six keys are put below.
        val param = Bundle(8)
        param.putString(
            "gameId",
            SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        )
        param.putString("loginAccount", UserInformation.getInstance().loginAccount)
        param.putString("userId", UserInformation.getInstance().userId)
        param.putString("firebaseToken", firebaseToken)
        param.putString("firebaseProjectId", projectId)
        // The permission state is sent as the string "1" or "0" rather than a boolean.
        param.putString("isPushSettingOpened", if (NotificationPermissionUtils.isEnabled(context.applicationContext)) "1" else "0")
        GlobalScope.launch{
            try{
                val jObject =
                    CoroutineNetRequestUtils.postRequestServer(ApiEndpoints.INSTANCE.gameMessageCollectTokenPath, RequestEntity.obtain(param))

                // A null response fails this check, so it goes to the warning branch and logs a
                // null msg.
                if (jObject?.optInt("result") == 1) {
                    LogHelper.i(
                        TAG,
                        "uploadFirebaseTokenToServer success!"
                    )
                } else {
                    LogHelper.w(
                        TAG,
                        "uploadFirebaseTokenToServer fail! msg= ${jObject?.optString("msg")}"
                    )
                }
            }catch (e:CoroutineNetRequestUtils.CoroutineNetException){
                LogHelper.e(TAG, "uploadFirebaseTokenToServer error :" + e.message)
            }
        }

    }

    fun openNotificationPage(activity: Activity, params: Bundle) {
        PurchaseViewRouter.openWebView(
            activity,
            WebViewUtil.WebType.NOTIFICATION_FUNCTION,
            params
        )
    }

    fun statisticNotificationClick(context: Context, sendId: String) {
        LogHelper.i(TAG, "statisticNotificationClick")
        GlobalScope.launch {
            // Unlike the token upload, this request is built inside the coroutine, from a map with
            // a single SEND_ID entry.
            val param = mutableMapOf<String, Any>("SEND_ID" to sendId)
            try{
                val jObject =
                    CoroutineNetRequestUtils.postRequestServer(ApiEndpoints.INSTANCE.gameMessageOpenTimesPath, RequestEntity.obtain(param))
                if (jObject?.optInt("result") == 1) {
                    LogHelper.i(
                        TAG,
                        "statisticNotificationClick success!"
                    )
                } else {
                    LogHelper.w(
                        TAG,
                        "statisticNotificationClick fail! msg= ${jObject?.optString("msg")}"
                    )
                }
            }catch (e:CoroutineNetRequestUtils.CoroutineNetException){
                LogHelper.e(TAG, "statisticNotificationClick error :" + e.message)
            }
        }

    }

    /**
     * Uses the same notification web type as openNotificationPage, but routes to openBrowser
     * instead of openWebView.
     */
    fun openNotificationWebView(activity: Activity, params: Bundle) {
        PurchaseViewRouter.openBrowser(
            activity,
            WebViewUtil.WebType.NOTIFICATION_FUNCTION,
            params
        )
    }

    fun handleRoleData(activity: Activity, role: RoleData) {
    }

    /**
     * Passes the role's id, name, level and server id together with the caller's link straight to
     * the Facebook share helper.
     */
    fun showRoleContent(activity: Activity, role: RoleData, shareUrl: String) {
        SocialShareManager.shareToFacebook(
            activity,
            role.roleId,
            role.roleName,
            role.roleLevel,
            role.serverId,
            shareUrl
        )
    }

    fun showDialog(activity: Activity) {
        DialogManager.INSTANCE.showPermissionDialog2(activity)
    }
}
