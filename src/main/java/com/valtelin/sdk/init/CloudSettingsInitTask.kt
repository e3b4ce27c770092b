/*
 * Connects cloud-settings keys to their handlers and then asks the server for the settings. The
 * brand host and IP keys go to BrandUrlResolver, the billing error dialog switch goes to
 * PurchaseResultHelper, and the parameter encryption switch goes to NetReqEncryptedInitTask's
 * listener.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.settings.SettingsFactory
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.task.PriorityTask
import com.valtelin.sdk.helper.PurchaseResultHelper
import com.valtelin.sdk.hosts.BrandUrlResolver

/**
 * 云控配置初始化任务。
 *
 * <p>负责从服务端拉取和应用云控配置。</p>
 */
class CloudSettingsInitTask(private val context: Context) :
    PriorityTask("CloudSettingsInitTask", 3, true) {

    companion object {
        private const val TAG = "CloudSettingsInitTask"
    }

    override fun execute() {
        val settings = SettingsFactory
        settings.setSdkInformation(SDKInformation.getInstance())
        // The receivers are registered before requestSettings is called, so every handler is
        // already in place when the response values are delivered.
        settings.registerReceivers(
            arrayOf("reserveDomain", "reserveIP", "brandSLD", "brandTLD"),
            BrandUrlResolver.getInstance()
        )
        settings.registerReceiver(
            "showBillingErrorDialog", PurchaseResultHelper.testModeListener
        )
        settings.registerReceiver(
            "sdkUseParamsEncrypt",
            NetReqEncryptedInitTask.getNetEncryptedReceivedListener()
        )
        // The same startup path is one of the defaults that NetReqEncryptedInitTask puts into the
        // encrypted registry.
        settings.requestSettings(context,
            BrandUrlResolver.getInstance().getUrl(12, "sdk/startup", false)
        )
    }
}
