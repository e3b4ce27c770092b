/*
 * One link in a chain of handlers that waits until the user accepts the privacy terms.
 * resolveResult passes the event on when the config is already agreed, or for EU users when the
 * DMA flag is stored. Otherwise it opens a dialog and returns 2. The dialog callbacks later finish
 * currentEvent through applyResult, with 0 on acceptance or 1 after a refusal is confirmed. EU
 * users see the AdMob consent form if one is available and GlobalWebDMADialog if not; all other
 * users see KoreaWebPrivacyDialog.
 */
package com.valtelin.sdk.privacy

import android.app.Activity
import com.valtelin.sdk.callback.ResupplyDialogListener
import com.valtelin.sdk.chain.ChainEvent
import com.valtelin.sdk.chain.ChainHandler
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.firebase.api.FirebaseWrapper
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.envreport.GlobalEnvReportTask
import com.valtelin.sdk.global.login.view.dialog.GlobalWebDMADialog
import com.valtelin.sdk.global.login.view.dialog.KoreaWebPrivacyDialog
import com.valtelin.sdk.global.privacy.model.ProtocolRuleConfig
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.account.AccountStore
import com.valtelin.sdk.dialog.AgreementDialogHelper
import com.valtelin.sdk.consent.AdmobConsentHelper

/**
 * 隐私协议处理器 (Privacy Agreement Processor)
 * <p>
 * 责任链处理器之一。负责检查用户是否已同意协议，
 * 如果未同意，则根据是否为欧盟地区弹出相应的协议或确认框。
 * <p>
 * 支持区域：
 * <ul>
 *   <li>DMA (欧盟)：同意面板</li>
 *   <li>WebAgreement (非欧盟)：通用协议</li>
 * </ul>
 *
 */
class MinorPrivacyProcessor(
        activity: Activity, nextHandler: ChainHandler,
        private val protocolRuleConfig: ProtocolRuleConfig,
) : ChainHandler(activity, nextHandler) {

    companion object {
        private const val TAG = "MinorPrivacyProcesser"
    }

    /** 责任链处理入口 */
    override fun resolveResult(chainEvent: ChainEvent?): Int {
        // Only the exact value 1 counts as agreed. Any other value falls through to the region
        // checks.
        if (protocolRuleConfig.isAgreed == 1) {
            return super.resolveResult(chainEvent)
        }
        if (protocolRuleConfig.isEU == 1) {
            if (AccountStore.Prefs.isDmaAgreed(activity)) {
                return super.resolveResult(chainEvent)
            }
            showDmaPrivacy(activity)
        } else {
            showWebPrivacyDialog(activity)
        }
        // 2 is returned whenever a dialog was opened. The chain moves on only when a listener
        // later calls applyResult on currentEvent.
        return 2
    }

    /**
     * 显示 DMA (欧盟) 隐私同意弹框。
     */
    private fun showDmaPrivacy(activity: Activity) {
        LogHelper.d(TAG, "showDMAWebPrivacyDialog")
        val admobConsentHelper = AdmobConsentHelper()
        // The AdMob form is used when it is available. GlobalWebDMADialog is the fallback when no
        // form is available.
        val handle = admobConsentHelper.isConsentFormAvailable()
        if (handle) {
            showDmaConsentDialog(activity, admobConsentHelper)
        } else {
            showGlobalDmaDialog(activity, admobConsentHelper)
        }
    }

    private fun showGlobalDmaDialog(
            activity: Activity,
            admobConsentHelper: AdmobConsentHelper,
    ) {
        val webPrivacyDialog1 = GlobalWebDMADialog(
            activity,
            object : ResupplyDialogListener {

                override fun onConfirm() {}

                override fun onConfirm(params: String?) {
                    // Consent given in this fallback dialog is saved with dmaType "1", and then
                    // the event is finished with 0.
                    saveDmaConsent(activity, "1", params)
                    applyResult(currentEvent, 0)
                }

                override fun onCancel() {
                    // Declining does not finish the event. It opens the refusal prompt, and
                    // confirming that prompt applies 1.
                    val string =
                            ResourceUtils.getString(activity, "g1_sdk_refuse_privacy_tips")
                    showRefusePrivacyDialog(activity, string)
                }
            }
        )
        webPrivacyDialog1.show()
    }

    /**
     * Records DMA consent. The params string is reported through GlobalEnvReportTask, passed to
     * Firebase consent mode and stored as dmaStatus. The dmaType value is stored on
     * UserInformation. The agreed flag is saved in prefs so that a later resolveResult for an EU
     * user passes straight through.
     */
    private fun saveDmaConsent(
            activity: Activity,
            dmaType: String,
            params: String?,
    ) {
        val dataMap = GlobalEnvReportTask()

        val reportParams: MutableMap<String, Any?> = HashMap(2)
        reportParams["dmaType"] = params
        dataMap.reportWithAppendParams(activity, reportParams)

        val firebase = FirebaseWrapper.getInstance()
        firebase.setFirebaseConsentMode(activity.applicationContext, params)
        UserInformation.getInstance().dmaType = dmaType
        UserInformation.getInstance().dmaStatus = params
        AccountStore.Prefs.setDmaAgreed(
                activity.applicationContext, true
        )
    }

    /**
     * 显示 WebView 隐私协议弹框
     */
    private fun showWebPrivacyDialog(activity: Activity) {
        LogHelper.i(TAG, "showWebPrivacyDialog")
        val webPrivacyDialog = KoreaWebPrivacyDialog(activity, object : ResupplyDialogListener {

            // Accepting the web agreement stores nothing in this class. The event is finished with
            // 0 directly.
            override fun onConfirm() {
                //同意协议
                applyResult(currentEvent, 0)
            }

            override fun onCancel() {
                //拒绝协议
                val string =
                        ResourceUtils.getString(activity, "g1_sdk_refuse_privacy_tips")
                showRefusePrivacyDialog(activity, string)
            }
        }, protocolRuleConfig.protocolUrl)
        webPrivacyDialog.show()

    }

    /**
     * 显示 DMA 用户同意面板
     */
    private fun showDmaConsentDialog(
            activity: Activity,
            admobConsentHelper: AdmobConsentHelper,
    ) {
        admobConsentHelper.showConsentForm(
                activity, object : ResupplyDialogListener {
            override fun onConfirm(params: String?) {
                // Consent from the AdMob form is saved with dmaType "2" only when params is
                // non-empty. The event is finished with 0 in either case, but an empty params
                // stores no DMA flag.
                if (StringUtils.isNotEmpty(params)) {
                    saveDmaConsent(activity, "2", params)
                }
                applyResult(currentEvent, 0)
            }

            override fun onConfirm() {
                applyResult(currentEvent, 0)
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * 显示拒绝隐私协议提示框
     *
     * @param activity      上下文
     * @param refuseContent 提示内容
     */
    private fun showRefusePrivacyDialog(activity: Activity, refuseContent: String) {
        LogHelper.i(TAG, "showRefusePrivacyDialog")
        // Confirming the refusal notice finishes the event with 1. Cancelling it applies nothing.
        AgreementDialogHelper.ErrorDialogHelper.showRefuseDialog(
                activity, refuseContent, object : ResupplyDialogListener {
            override fun onConfirm() {
                applyResult(
                        currentEvent, 1
                )
            }

            override fun onCancel() {
            }
        })
    }
}
