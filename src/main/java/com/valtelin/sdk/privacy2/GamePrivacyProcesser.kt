/*
 * Runs the game privacy-agreement step in a chain of PrivacyHandler steps. evaluate reads the
 * stored privacy rule and agreement flag; when agreement is still missing, it picks a dialog by
 * rule and trigger position instead of deferring to the parent evaluation. The dialog callbacks
 * later finish the pending event through handleResult(currentEvent, …), passing 0 after acceptance
 * and 1 after a confirmed refusal. Acceptance sets the stored agreement flag, so later evaluations
 * fall through to the parent. DMA acceptance also records consent in the env report, in Firebase
 * consent mode and in UserInformation, and refusals go through one shared content dialog.
 */
package com.valtelin.sdk.privacy2

import android.app.Activity
import com.valtelin.sdk.callback.DialogCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.consent.ConsentHandler
import com.valtelin.sdk.core.firebase.api.FirebaseWrapper
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.device2.DeviceReportTask
import com.valtelin.sdk.dialog4.DialogManager
import com.valtelin.sdk.global.login.view.dialog.GlobalWebDMADialog
import com.valtelin.sdk.global.login.view.dialog.GlobalWebPrivacyDialog
import com.valtelin.sdk.global.login.view.dialog.KoreaWebPrivacyDialog
import com.valtelin.sdk.global.utils.GlobalResourceProvider
import com.valtelin.sdk.envreport.GlobalEnvReportTask
import com.valtelin.sdk.login.GlobalLoginDao
import com.valtelin.sdk.privacy.PrivacyEvent
import com.valtelin.sdk.privacy.PrivacyHandler
import com.valtelin.sdk.util.StringUtils

/**
 * 此steps内的流程，主要处理：
 * 隐私协议界面展示
 * DMA协议处理
 */
open class GamePrivacyProcesser(activity: Activity, parent: PrivacyHandler?) :
    PrivacyHandler(activity, parent) {
    /**
     * 评估事件手否允许通过
     *
     * @param event 事件
     * @return 返回通过状态
     */
    override fun evaluate(event: PrivacyEvent): Int {
        // A stored rule of 0 turns this step off entirely, whatever the agreement flag holds.
        val privacyRule = GlobalLoginDao.getPrivacyRule(activity)
        //隐私协议规则为0 ,跳过
        if (privacyRule == 0) return super.evaluate(event)

        // Only a missing agreement leads to tracking and a dialog; once a confirm path has set the
        // flag, later events go straight to the parent evaluation.
        if (!GlobalLoginDao.getAgreementState(activity)) {
            val kvParams = HashMap<String, Any>(4)
            kvParams["privacyDialogType"] = privacyRule
            RiverDataMonitor.getInstance().trackLoginStatus("show_privacy_dialog",kvParams)
            // The attempt is tracked with the rule as privacyDialogType before resolvePrivacyRule
            // decides, so it is reported even when the trigger position leads to no dialog.
            return resolvePrivacyRule(event, privacyRule)
        }
        return super.evaluate(event)
    }

    /**
     * Rules 4 and 6 only show at triggerPosition 1 and rule 5 only at 2; at any other position
     * they log and return the parent evaluation. For example, rule 5 with triggerPosition 1
     * defers, while rule 5 with triggerPosition 2 opens the Korea dialog and returns 2. Rules
     * without a case, such as 2, fall back to the generic dialog.
     */
    private fun resolvePrivacyRule(event: PrivacyEvent, privacyRule: Int): Int {
        when (privacyRule) {
            RULE_PRIVACY -> {
                showPrivacyDialog(activity)
            }
            RULE_GLOBAL_WEB -> {
                showGlobalWebPrivacyDialog(activity, privacyRule)
            }
            RULE_KOREA_WEB -> {
                if (event.params.triggerPosition == 1) {
                    showKoreaWebPrivacyDialog(activity, privacyRule)
                } else {
                    LogHelper.d(
                        TAG,
                        "not a great time to show privacy ignore!!!!privacyRule:"
                                + privacyRule + " triggerPosition:" + event.params.triggerPosition
                    )
                    return super.evaluate(event)
                }
            }
            RULE_KOREA_DMA -> {
                if (event.params.triggerPosition == 2) {
                    // Rule 5 reuses the Korea web dialog at a different trigger position than rule
                    // 4; it does not go through the DMA consent path.
                    showKoreaWebPrivacyDialog(activity, privacyRule)
                } else {
                    LogHelper.d(
                        TAG,
                        "not a great time to show privacy ignore!!!!privacyRule:"
                                + privacyRule + " triggerPosition:" + event.params.triggerPosition
                    )
                    return super.evaluate(event)
                }
            }
            RULE_DMA -> {
                if (event.params.triggerPosition == 1) {
                    showDmaWebPrivacyDialog(activity, privacyRule)
                } else {
                    LogHelper.d(
                        TAG,
                        "not a great time to show privacy ignore!!!!privacyRule:"
                                + privacyRule + " triggerPosition:" + event.params.triggerPosition
                    )
                    return super.evaluate(event)
                }
            }
            else -> {
                showPrivacyDialog(activity)
            }
        }
        // Reached only after a dialog was opened; the step answers 2 now and the dialog callbacks
        // complete the event later through handleResult.
        return 2
    }

    /**
     * Confirm persists agreement and passes the event with 0. Cancel opens the refusal dialog with
     * no custom text and the incoming rule, so dismissing that refusal re-shows the generic dialog
     * only if the stored rule has changed meanwhile.
     */
    protected fun showGlobalWebPrivacyDialog(activity: Activity, privacyRule: Int) {
        LogHelper.i(TAG,"showWebPrivacyDialog")
        val closure = object : DialogCallback() {
            override fun onConfirm() {
                GlobalLoginDao.setAgreementState(activity.applicationContext, true)
                handleResult(currentEvent, 0)
            }

            override fun onCancel() {
                showRefusePrivacyDialog(activity, privacyRule,null);
            }
        }
        GlobalWebPrivacyDialog(activity, closure).show()

    }

    /**
     * render
     */
    protected fun showPrivacyDialog(activity: Activity) {
        LogHelper.i(TAG,"showPrivacyDialog")
        GlobalResourceProvider.INSTANCE.getPrivacyDialogProvider()
            .createPrivacyDialog(activity, object : DialogCallback() {
                override fun onConfirm() {
                    GlobalLoginDao.setAgreementState(activity.applicationContext, true)
                    handleResult(currentEvent, 0)
                }

                /**
                 * 关闭弹窗
                 */
                override fun onCancel() {
                    // The provider decides whether a refusal needs confirming: if it does, the
                    // refusal dialog opens; if not, the event fails at once with 1 and the
                    // agreement flag is left unchanged.
                    if (GlobalResourceProvider.INSTANCE.getPrivacyDialogProvider().isDialogRequired()) {
                        // The refusal dialog compares this rule with the stored one, so dismissing
                        // it reopens the generic dialog whenever the stored rule is anything but
                        // 3, for example 1.
                        showRefusePrivacyDialog(activity, RULE_GLOBAL_WEB,null);
                    } else {
                        handleResult(currentEvent, 1)
                    }
                }
            }).show()
    }

    private fun showDmaWebPrivacyDialog(activity: Activity, privacyRule: Int) {
        LogHelper.d(TAG,"showDMAWebPrivacyDialog")
        val consentHandler = ConsentHandler()
        // Uses the consent handler's own flow when mobile ads are available and the built-in DMA
        // dialog otherwise; the two paths save different DMA types.
        if (consentHandler.isMobileAdsAvailable()) {
            showDmaConsentDialog(activity, consentHandler, privacyRule)
        } else {
            showGlobalDmaDialog(activity,consentHandler, privacyRule)
        }
    }

    private fun showDmaConsentDialog(activity: Activity, handler: ConsentHandler,privacyRule:Int) {
        handler.requestConsent(activity, object : DialogCallback() {
                override fun onConfirm(s: String) {
                    // An empty consent string skips saving, so the agreement flag stays unset and
                    // the dialog can appear on the next evaluation, yet the event still passes
                    // with 0.
                    if (StringUtils.isNotEmpty(s)) {
                        saveDmaConsent(activity, DMA_TYPE_AD_PARAMS, s)
                    }
                    handleResult(currentEvent, 0)
                }

                override fun onConfirm() {
                    handleResult(currentEvent, 0)
                }

                // Cancel makes no handleResult call here.
                override fun onCancel() {
                }
            })
    }

    protected fun showKoreaWebPrivacyDialog(activity: Activity, privacyRule: Int) {
        LogHelper.i(TAG,"showKoreaWebPrivacyDialog")
        val closure: DialogCallback = object : DialogCallback() {
            override fun onConfirm() {
                GlobalLoginDao.setAgreementState(activity.applicationContext, true)
                handleResult(currentEvent, 0)
            }

            override fun onCancel() {
                // The refusal text is the Korea tip string formatted with the brand email resource
                // as its argument.
                val brandEmail = ResourceUtils.getString(activity, "g1_sdk_brand_email")
                val refuseTips = ResourceUtils.getString(
                    activity,
                    "g1_korea_privacy_refuse_tips",
                    brandEmail
                )
                showRefusePrivacyDialog(
                    activity, privacyRule,refuseTips
                )
            }
        }
        KoreaWebPrivacyDialog(activity, closure).show()
    }

    /**
     * The env report carries the raw consent string under the key dmaType, while UserInformation
     * keeps the type constant in dmaType and the string in dmaStatus. Setting the agreement flag
     * last makes later evaluate calls skip this step.
     */
    private fun saveDmaConsent(activity: Activity, dmaType: String, params: String) {
        val envReportTask: DeviceReportTask = GlobalEnvReportTask()
        val eventParams: MutableMap<String, Any?> = HashMap<String, Any?>(2)
        eventParams["dmaType"] = params
        envReportTask.reportWithAppendParams(activity, eventParams)
        FirebaseWrapper.getInstance().setFirebaseConsentMode(activity.applicationContext, params)
        UserInformation.getInstance().dmaType = dmaType
        UserInformation.getInstance().dmaStatus = params
        GlobalLoginDao.setAgreementState(activity.applicationContext, true)
    }

    /**
     * 展示拒绝弹窗
     */
    private fun showRefusePrivacyDialog(activity: Activity, rule: Int,refuseContent:String?) {
        LogHelper.i(TAG,"showRefusePrivacyDialog")
        // Confirming the refusal clears the agreement flag and fails the event with 1. Dismissing
        // it makes no handleResult call and reopens the generic dialog only when the stored rule
        // differs from rule.
        DialogManager.instance
            .showContentDialog(activity, refuseContent, object : DialogCallback() {
                override fun onConfirm() {
                    GlobalLoginDao.setAgreementState(activity.applicationContext, false)
                    handleResult(currentEvent, 1)
                }
                override fun onCancel() {
                    if (GlobalLoginDao.getPrivacyRule(activity) != rule) {
                        showPrivacyDialog(activity)
                    }
                }
            })
    }

    private fun showGlobalDmaDialog(activity: Activity, handler: ConsentHandler,privacyRule:Int) {
        GlobalWebDMADialog(activity, object : DialogCallback() {
            // The no-argument confirm is ignored; only the string variant saves consent with type
            // 1 and passes the event.
            override fun onConfirm() {}
            override fun onConfirm(s: String) {
                saveDmaConsent(activity, DMA_TYPE_AD_CONSENT, s)
                handleResult(currentEvent, 0)
            }

            override fun onCancel() {
                // This refusal uses the generic refuse tip instead of the Korea text.
                val refuseContent = ResourceUtils.getString(activity, "g1_sdk_refuse_privacy_tips")
                showRefusePrivacyDialog(
                    activity,privacyRule,refuseContent
                )
            }
        }).show()
    }

    companion object {
        private const val TAG:String = "GamePrivacyProcesser"
        const val RESULT_PASS = 0
        //消息事件参数相关
        const val DMA_TYPE_AD_CONSENT = "1"
        /**
         * DMA_TYPE_AD_CONSENT ("1") is saved for results of the built-in DMA dialog, and this
         * value ("2") for results of the consent handler.
         */
        const val DMA_TYPE_AD_PARAMS = "2"

        /**
         * Values compared against GlobalLoginDao.getPrivacyRule; 0 disables the step and any
         * unlisted value falls back to the generic dialog.
         */
        const val RULE_PRIVACY = 1
        const val RULE_GLOBAL_WEB = 3
        const val RULE_KOREA_WEB = 4
        const val RULE_KOREA_DMA = 5
        const val RULE_DMA = 6
    }
}
