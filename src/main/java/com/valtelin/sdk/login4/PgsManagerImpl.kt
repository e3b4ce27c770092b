/*
 * Singleton that links the current PGS player id to the logged-in SDK account and keeps its bound
 * state in step with session events. When the companion is first loaded, it subscribes to the
 * event bus. A LOGIN event with code 1 leads to tryBindPgs, while LOGOUT and SWITCH_ACCOUNT reset
 * the shared instance. tryBindPgs checks shouldBindPgs and then sends the bind request through
 * bindGoogleAccount with a BindPgsCallback. That callback, like handlePgsLoginFailure, records the
 * outcome through updatePgsBinding for the current playerId.
 */
package com.valtelin.sdk.login4

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.eventbus.model.ThreadMode
import com.valtelin.sdk.data2.GlobalUserInformation
import com.valtelin.sdk.event2.SDKEvent
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.event.EventSubscriber
import com.valtelin.sdk.globalbind.GlobalBindManager
import com.valtelin.sdk.pgs.PgsManager
import com.valtelin.sdk.util.CommonUtils

class PgsManagerImpl private constructor() : PgsManager() {

    companion object {
        /**
         * Companion initializers run in source order, so this is set before the init block below
         * and the subscribers see a constructed instance.
         */
        val instance: PgsManagerImpl = PgsManagerImpl()

        private val TAG = "GlobalPGSManagerImpl"

        init {
            // Registered once, when the companion is initialized; the handler runs in background
            // thread mode, reacts only to event code 1, and skips the bind when no PGS id is
            // stored.
            EventBus.register(object : EventSubscriber<SDKEvent>(ThreadMode.BACKGROUND, "LOGIN", true, false, 0L, false) {

                override fun onReceive(sdkEvent: SDKEvent) {
                    when (sdkEvent.code) {
                        1 -> {
                            val manager = instance
                            if (!manager.hasStoredPgsId()) {
                                return
                            }
                            val currentActivity = LAASGlobalApplicationProxy.getCurrentActivity()
                            val gameActivity = sdkEvent.gameActivity
                            LogHelper.i(TAG, "subscribe LOGIN event, getCurrentActivity:$currentActivity gameActivity:$gameActivity")
                            // Prefers the activity carried by the event when it is valid, and
                            // otherwise falls back to the proxy's current activity, which is not
                            // checked here.
                            val finalActivity = if (CommonUtils.isValidActivity(gameActivity)) gameActivity else currentActivity
                            LogHelper.i(TAG, "subscribe LOGIN event, finialActivity :$finalActivity")
                            // The event params supply the UID that becomes the bind's user id.
                            manager.tryBindPgs(finalActivity, sdkEvent.params)
                        }
                    }
                }

            })

            // Both events share one handler that resets the singleton, whatever the event's code.
            EventBus.register(SessionEventSubscriber("LOGOUT"))
            EventBus.register(SessionEventSubscriber("SWITCH_ACCOUNT"))
        }

    }

    class SessionEventSubscriber(eventType: Any): EventSubscriber<SDKEvent>(eventType = eventType) {
        override fun onReceive(t: SDKEvent?) {
            instance.reset()
        }
    }

    /**
     * True only when the PGS login flag is set and a user profile is present; it reads the shared
     * instance rather than this.
     */
    fun isLoggedIn(): Boolean {
        val manager = instance
        return manager.isPgsLoggedIn && !(manager.userProfile == null)
    }

    override fun bindGoogleAccount(activity: Activity, userId: String?, authCode: String, idToken: String, isAutoLogin: Boolean, pgsId: String, serverAuthToken: String, callback: RequestCallback<MutableMap<String, String>>) {
        GlobalBindManager.onGooglePlayAuth(activity, userId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, callback)
    }

    /**
     * Unlike bindGoogleAccount, which goes through GlobalBindManager and is the path tryBindPgs
     * uses, this delegates to GlobalBaseLoginManager.
     */
    override fun bindGoogleUser(activity: Activity, userId: String?, authCode: String, idToken: String, isAutoLogin: Boolean, pgsId: String, serverAuthToken: String, callback: RequestCallback<MutableMap<String, String>>) {
        GlobalBaseLoginManager.INSTANCE.bindGoogleAccount(activity, userId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, callback)
    }

    /**
     * Status 300 marks the current playerId as unbound; every other status is only logged.
     */
    fun handlePgsLoginFailure(context: Context, statusCode: Int) {
        if (300 == statusCode) {
            updatePgsBinding(context, playerId, false)
        }
        LogHelper.d(TAG, "PGS Id登录失败，statusCode:$statusCode")
    }

    /**
     * Binds only when shouldBindPgs agrees, sending the UID from params (null if absent), an empty
     * auth code and id token, no auto login, and the stored playerId and serverAuthToken.
     */
    fun tryBindPgs(activity: Activity, params: Map<String, String>) {
        if (shouldBindPgs(activity)) {
            bindPgsAccount(activity, params["UID"], "", "", false, playerId, this.serverAuthToken)
        }
    }

    /**
     * Returns false for an empty playerId; otherwise true only when the account's PGS id reads "0"
     * and no bound flag is stored for this playerId. Example: getPgsId() "0" with loadPgsBound
     * false gives true, while "1" gives false whatever the stored flag says.
     */
    private fun shouldBindPgs(activity: Activity): Boolean {
        if (TextUtils.isEmpty(playerId)) {
            return false
        }
        LogHelper.d(TAG, "当前账号是否绑定：" + (GlobalUserInformation.getPgsId().equals("1")))
        val boundPgsId = instance.loadPgsBound(activity, this.playerId)
        LogHelper.d(TAG, "PGSId是否绑定：$boundPgsId,playId:${this.playerId}")
        return GlobalUserInformation.getPgsId().equals("0") && !instance.loadPgsBound(activity, this.playerId)
    }


    private fun bindPgsAccount(activity: Activity, userId: String?, authCode: String, idToken: String, isAutoLogin: Boolean, pgsId: String, serverAuthToken: String) {
        bindGoogleAccount(activity, userId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, BindPgsCallback(activity))
    }

    /**
     * Records a successful bind for the manager's playerId as it stands when the response arrives,
     * not when the request was sent.
     */
    class BindPgsCallback constructor(private val activity: Activity) : RequestCallback<MutableMap<String, String>> {

        override fun onSuccess(statusCode: Int, params: MutableMap<String, String>) {
            // Only an IS_BIND_PGS value of "1" counts; a missing key or any other value leaves the
            // stored state unchanged.
            if ("1" == params["IS_BIND_PGS"]) {
                val manager = instance
                manager.updatePgsBinding(activity, manager.playerId, true)
            }
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            LogHelper.e(TAG, "bindPGSInfo onFailure,statusCode:$statusCode,errorMsg:$errorMsg")
            // Status 301 is treated like a success and marks the playerId bound; other failures
            // are only logged.
            if (301 == statusCode) {
                val manager = instance
                manager.updatePgsBinding(activity, manager.playerId, true)
            }
        }

        /**
         * Errors are only logged and nothing is stored, so a later LOGIN event can attempt the
         * bind again.
         */
        override fun onError(statusCode: Int, errorMsg: String) {
            LogHelper.e(TAG, "bindPGSInfo onError,statusCode:$statusCode,errorMsg:$errorMsg")
        }

    }

}
