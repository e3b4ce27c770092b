/*
 * Handles push notifications for the SDK on top of FirebaseManagerBase. On login it fetches the
 * Firebase instance id, encodes it and uploads it with the sender id only when it differs from the
 * stored token. Notification bundles are routed by their type, open mode and links to a presenter
 * screen, carrying role fields as extras. Click send ids are queued and tracked, then reported
 * through onContextAttached. This happens right away if the user is logged in, or otherwise on a
 * later flush.
 */
package com.valtelin.sdk.notification

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.appinstance.InstanceIdCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.firebase.api.FirebaseWrapper
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.crypto.ByteCodec as Base64Decoder
import com.valtelin.sdk.fcm.FirebaseManagerBase
import com.valtelin.sdk.util.StringUtils

object PushManager : FirebaseManagerBase() {
    /**
     * Filled by onSendIdReceived and emptied by onContextAttached.
     */
    private val pendingSendIds = ArrayList<String>()
    private val router = ServerNotificationPresenter()

    override fun onShowPermissionDialog(activity: Activity) {
        router.showDialog(activity)
    }

    override fun onLoginActivity(activity: Activity) {
        val appCtx = activity.applicationContext
        FirebaseWrapper.getInstance().getInstanceId(
            appCtx,
            object : InstanceIdCallback<String> {
                override fun onSuccess(instanceId: String) {
                    // The id is turned into UTF-8 bytes and encoded, because the stored token is
                    // kept in that encoded form for comparison.
                    val encoded = Base64Decoder.encode(instanceId.toByteArray(Charsets.UTF_8))
                    val current = preferences.getFcmToken(appCtx)
                    // An unchanged token skips the upload, so repeated logins with the same id
                    // send nothing.
                    if (current != encoded) {
                        // The sender id is looked up by the resource name gcm_defaultSenderId at
                        // run time.
                        val senderId = appCtx.getString(ResourceUtils.getStringId(appCtx, "gcm_defaultSenderId"))
                        router.uploadTokenToServer(appCtx, encoded, senderId)
                    }
                }

                override fun onFailed(code: Int, msg: String?) {
                    LogHelper.w("FirebaseManager", "uploadFirebaseTokenToServer onFailed msg=$msg")
                }
            })
    }

    override fun onBundleReceived(activity: Activity, bundle: Bundle) {
        val type = bundle.getString("FUNCTION_TYPE")
        val payloadOpen = bundle.getString("FUNCTION_OPEN")
        val externalUrl = bundle.getString("FORWARD_LINK")
        val targetUrl = bundle.getString("JUMP_URL")
        // The "url" entry starts as FORWARD_LINK and is overwritten with JUMP_URL in the first
        // branch below.
        val extras = Bundle(8)
        extras.putString("roleId", roleData.roleId)
        extras.putString("roleName", roleData.roleName)
        extras.putString("roleLevel", roleData.roleLevel)
        extras.putString("serverId", roleData.serverId)
        extras.putString("url", externalUrl)

        // Branch order matters: a type of "fb_share" with a non-blank JUMP_URL takes the first
        // branch and opens the notification page. A bundle that matches no branch does nothing.
        when {
            StringUtils.isNotEmpty(type) && StringUtils.isNotBlank(targetUrl) -> {
                extras.putString("url", targetUrl)
                router.openNotificationPage(activity, extras)
            }

            type == "fb_share" -> {
                // A missing FORWARD_LINK is passed as an empty string.
                router.showRoleContent(activity, roleData, externalUrl ?: "")
            }

            type == "fb_social" -> {
                router.handleRoleData(activity, roleData)
            }

            payloadOpen == "browser" -> {
                router.openNotificationWebView(activity, extras)
            }

            payloadOpen == "webview" -> {
                router.openNotificationPage(activity, extras)
            }
        }
    }

    override fun onSendIdReceived(context: Context, sendId: String) {
        LogHelper.d("GlobalFirebaseManager", "onNotificationClick context=" + context + " sendId=" + sendId)
        // Queued before the login check, so an id received while logged out waits for a later
        // flush.
        pendingSendIds.add(sendId)
        val params = mutableMapOf<String, Any>("sendId" to sendId)
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui",
            "push_click",
            params)
        if(UserInformation.getInstance().loginStatus) {
            onContextAttached(context)
        }
    }

    override fun onContextAttached(context: Context) {
        // Removing through the iterator while walking avoids ConcurrentModificationException, and
        // each id is reported once, then dropped.
        pendingSendIds.iterator().apply {
            while (hasNext()) {
                router.statisticNotificationClick(context,next())
                remove()
            }
        }
    }

}
