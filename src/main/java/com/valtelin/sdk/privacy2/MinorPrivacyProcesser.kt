/*
 * Runs a privacy step driven by a ProtocolRuleConfig rather than by stored rules. An agreed config
 * defers straight to the parent evaluation, an EU config shows a DMA consent flow unless a DMA
 * agreement is already stored, and any other config shows a web privacy dialog for the config's
 * protocol URL. While a dialog is open, evaluate returns 2, and the callbacks later finish the
 * event through handleResult with 0 for acceptance or 1 for a confirmed refusal. Web acceptance
 * here persists nothing, and DMA saving sets the DMA agreement state rather than the general
 * agreement flag.
 */
package com.valtelin.sdk.privacy2

import android.app.Activity
import com.valtelin.sdk.callback.DialogCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.consent.ConsentHandler
import com.valtelin.sdk.core.firebase.api.FirebaseWrapper
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.device2.DeviceReportTask
import com.valtelin.sdk.dialog4.DialogManager
import com.valtelin.sdk.global.login.view.dialog.GlobalWebDMADialog
import com.valtelin.sdk.global.login.view.dialog.KoreaWebPrivacyDialog
import com.valtelin.sdk.global.privacy.model.ProtocolRuleConfig
import com.valtelin.sdk.envreport.GlobalEnvReportTask
import com.valtelin.sdk.login.GlobalLoginDao
import com.valtelin.sdk.privacy.PrivacyEvent
import com.valtelin.sdk.privacy.PrivacyHandler
import com.valtelin.sdk.util.StringUtils

/**
 * 此steps内的流程，
 * 具体主要处理：.EU区的DMA界面
 * 具体主要处理：.其他区的网页隐私协议界面
 *
 */
class MinorPrivacyProcesser(
    activity: Activity,
    processer: PrivacyHandler?,
    private val protocolRule: ProtocolRuleConfig
) : PrivacyHandler(activity,processer) {
    companion object{
        private const val TAG:String = "MinorPrivacyProcesser"
    }
    /**
     * 展示网页隐私协议弹窗
     */
    private fun showWebPrivacyDialog(activity:Activity){
        LogHelper.i(TAG,"showWebPrivacyDialog")
        // Reuses the Korea dialog with the config's protocolUrl; confirming passes the event with
        // 0 without saving any agreement state.
        KoreaWebPrivacyDialog(activity, object: DialogCallback(){
            override fun onConfirm() {
                handleResult(currentEvent, 0)
            }
            override fun onCancel() {
                val brandEmail = ResourceUtils.getString(activity, "g1_sdk_brand_email")
                val refuseTips = ResourceUtils.getString(
                    activity,
                    "g1_korea_privacy_refuse_tips",
                    brandEmail
                )
                showRefusePrivacyDialog(activity, refuseTips)
            }
        }, protocolRule.protocolUrl).show()
    }
    override fun evaluate(event: PrivacyEvent): Int {
        // isAgreed is checked first, so an agreed config skips the DMA check even when isEU is 1;
        // each field counts as set only when it equals 1.
        if(protocolRule.isAgreed == 1){
            return super.evaluate(event)
        }else if(protocolRule.isEU == 1){
            // A stored DMA agreement lets EU users through without a dialog.
            if(GlobalLoginDao.getDmaAgreementState2(activity)){
                return super.evaluate(event)
            }
            showDmaPrivacyDialog(activity)
        }else{
            showWebPrivacyDialog(activity)
        }
        // Returned only when a dialog was opened; the earlier branches return the parent
        // evaluation instead.
        return 2
    }

    /**
     *  展示dma见面
     */
    private fun showDmaPrivacyDialog(activity: Activity) {
        LogHelper.d(TAG,"showDMAWebPrivacyDialog")
        val consentHandler = ConsentHandler()
        // The consent handler flow is used when mobile ads are available and the built-in DMA
        // dialog otherwise, each saving a different DMA type.
        if (consentHandler.isMobileAdsAvailable()) {
            showDmaConsentDialog(activity, consentHandler)
        } else {
            showGlobalDmaDialog(activity, consentHandler)
        }
    }

    /**
     * 展示gp自带Dma协议道具
     */
    private fun showDmaConsentDialog(activity: Activity, handler: ConsentHandler) {
        handler.requestConsent(activity, object : DialogCallback() {
            override fun onConfirm() {
                handleResult(currentEvent, 0)
            }

            override fun onConfirm(s: String) {
                // An empty consent string skips saving, so no DMA agreement is stored, but the
                // event still passes with 0.
                if (StringUtils.isNotEmpty(s)) {
                    saveDmaConsent(activity, GamePrivacyProcesser.DMA_TYPE_AD_PARAMS, s)
                }
                handleResult(currentEvent, 0)
            }

            // Cancel makes no handleResult call.
            override fun onCancel() {
            }
        })
    }

    /**
     * Saves like the game step but finishes with setDmaAgreementState, leaving the general
     * agreement flag used by GamePrivacyProcesser as it was.
     */
    private fun saveDmaConsent(activity: Activity, dmaType: String, params: String) {
        val envReportTask: DeviceReportTask = GlobalEnvReportTask()
        val eventParams: MutableMap<String, Any?> = HashMap<String, Any?>(2)
        eventParams["dmaType"] = params
        envReportTask.reportWithAppendParams(activity, eventParams)
        FirebaseWrapper.getInstance()
            .setFirebaseConsentMode(activity.applicationContext, params)
        UserInformation.getInstance().dmaType = dmaType
        UserInformation.getInstance().dmaStatus = params
        GlobalLoginDao.setDmaAgreementState(activity.applicationContext, true)
    }

    /**
     * 展示拒绝弹窗
     */
    private fun showRefusePrivacyDialog(activity: Activity,refuseContent:String) {
        LogHelper.i(TAG,"showRefusePrivacyDialog")
        // Confirming the refusal fails the event with 1 without touching stored state; dismissing
        // it reopens no dialog.
        DialogManager.instance
            .showContentDialog(activity, refuseContent, object : DialogCallback() {
                override fun onConfirm() {
                    handleResult(currentEvent, 1)
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * 展示sdk内置的dma道具
     */
    private fun showGlobalDmaDialog(activity: Activity, handler: ConsentHandler) {
        GlobalWebDMADialog(activity, object : DialogCallback() {
            // Only the string confirm saves consent with type 1 and passes the event.
            override fun onConfirm() {}

            override fun onConfirm(s: String) {
                saveDmaConsent(activity, GamePrivacyProcesser.DMA_TYPE_AD_CONSENT, s)
                handleResult(currentEvent, 0)
            }

            override fun onCancel() {
                // Cancel leads to the generic refuse tip, and confirming that tip fails the event
                // with 1.
                val refuseContent = ResourceUtils.getString(activity, "g1_sdk_refuse_privacy_tips")
                showRefusePrivacyDialog(
                    activity,refuseContent
                )
            }
        }).show()
    }
}
