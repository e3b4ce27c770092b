/*
 * Sets which request paths are encrypted and which endpoints SignedUrlFilter lets through, then
 * lets a cloud switch change that setup. execute installs the defaults and adds the login paths
 * when the local sdkUseParamsEncrypt setting is exactly "1". The companion's listener is
 * registered by CloudSettingsInitTask under that same key and reacts to later values. Both paths
 * change the shared EncryptedUrlRegistry and SignedUrlFilter state.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.settings.SettingsReceiver
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.task.PriorityTask
import com.valtelin.sdk.request.EncryptedUrlRegistry
import com.valtelin.sdk.network.encrypt.SignedUrlFilter

/**
 * 网络请求加密配置任务。
 *
 * <p>负责初始化加密 URL 列表并根据云控开关决定是否生效。</p>
 *
 */
class NetReqEncryptedInitTask(private val context: Context) :
    PriorityTask("NetReqEncryptedInitTask") {
    companion object EncryptionController {
        private const val TAG = "NetReqEncryptedInitTask"
        /**
         * This is a singleton object, so getNetEncryptedReceivedListener returns the same instance
         * on every call.
         */
        private object net_encrypted_listener : SettingsReceiver<String?> {
            override fun onDataReceived(data: String?) {
                // A null or empty value, or any value other than "1" or "0", leaves both lists
                // unchanged.
                if (data == null || data.isEmpty()) {
                    return
                }
                if (data == "1") {
                    addEncryptedIfNeed(true)
                } else if (data == "0") {
                    removeDefaultEncrypted()
                }
            }
        }

        private val netEncryptedListener = net_encrypted_listener

        /**
         * With false it does nothing. With true it adds the three login-related paths to the
         * encrypted registry.
         */
        fun addEncryptedIfNeed(encrypted: Boolean) {
            if (encrypted) {
                EncryptedUrlRegistry.addEncryptedUrl("direct_login")
                EncryptedUrlRegistry.addEncryptedUrl("login/sdk_login")
                EncryptedUrlRegistry.addEncryptedUrl("add_server")
            }
        }

        /**
         * Reverses the defaults that execute installs: it removes the three startup and dm paths
         * from the encrypted registry and blocks the four endpoints in SignedUrlFilter.
         */
        fun removeDefaultEncrypted() {
            EncryptedUrlRegistry.removeEncryptedUrl("sdk/startup")
            EncryptedUrlRegistry.removeEncryptedUrl("dm/fp")
            EncryptedUrlRegistry.removeEncryptedUrl("dm/rs")
            SignedUrlFilter.addBlockedUrl(ApiEndpoints.INSTANCE.googlePlaySubmitPopupPath)
            SignedUrlFilter.addBlockedUrl(ApiEndpoints.INSTANCE.googlePlaySubmitPath)
            SignedUrlFilter.addBlockedUrl(ApiEndpoints.INSTANCE.googlePlayCallbackPath)
            SignedUrlFilter.addBlockedUrl(ApiEndpoints.INSTANCE.isMobileOpen2Path)
        }

        fun getNetEncryptedReceivedListener(): SettingsReceiver<String?> {
            return netEncryptedListener
        }
    }

    override fun execute() {
        EncryptedUrlRegistry.addEncryptedUrl("sdk/startup")
        EncryptedUrlRegistry.addEncryptedUrl("dm/fp")
        EncryptedUrlRegistry.addEncryptedUrl("dm/rs")
        SignedUrlFilter.addAllowedUrl(ApiEndpoints.INSTANCE.googlePlaySubmitPopupPath)
        SignedUrlFilter.addAllowedUrl(ApiEndpoints.INSTANCE.googlePlaySubmitPath)
        SignedUrlFilter.addAllowedUrl(ApiEndpoints.INSTANCE.googlePlayCallbackPath)
        SignedUrlFilter.addAllowedUrl(ApiEndpoints.INSTANCE.isMobileOpen2Path)
        // Writing the comparison as "1" == value makes a null setting count as false instead of
        // throwing.
        val sdkUseParamsEncrypt = "1" == SDKInformation.getInstance().getRiverSDKSettings(context).sdkUseParamsEncrypt
        EncryptionController.addEncryptedIfNeed(sdkUseParamsEncrypt)
    }
}
