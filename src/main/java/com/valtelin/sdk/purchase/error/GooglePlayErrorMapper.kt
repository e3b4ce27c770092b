/*
 * Rewrites a Google Play style error message into a tip tagged with its platform and code. The
 * constructor maps three codes to resource names. formatMessage parses params["msg"] with
 * MessageParser and looks up the code. It then stores "[platform][code]" followed by the resolved
 * tip back under "msg", or the parsed message when the tip is empty. Unparsed messages are set on
 * dialogParams.
 */
package com.valtelin.sdk.purchase.error

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.message.MessageParser

/**
 * Maps Google Play purchase error codes to localized tip messages.
 */
internal class GooglePlayErrorMapper(context: Context?) : PurchaseProcessor {
    private val appContext: Context?
    private val messageByCode = SparseArray<String?>(4)

    init {
        this.appContext = if (context != null) context.applicationContext else null
        // 15001 and 15003 share one resource name, so both show the same tip.
        messageByCode.put(PURCHASE_ERROR_CODE, "r1_gp_purchase_error")
        messageByCode.put(ITEM_UNAVAILABLE_CODE, "r1_gp_item_unavailable")
        messageByCode.put(PURCHASE_ERROR_RETRY_CODE, "r1_gp_purchase_error")
    }

    override fun formatMessage(
        dialogParams: PurchaseErrorTipDialog.DialogParams2?,
        statusCode: Int,
        params: MutableMap<String?, String?>?
    ) {
        val msg = params!!["msg"]
        val msgInfo = MessageParser.parse(msg)
        if (msgInfo == null) {
            // Unrecognized format, use original message
            dialogParams!!.message = msg
            return
        }

        val platform: String? = msgInfo[0]
        val code: String? = msgInfo[1]
        val message: String? = msgInfo[2]

        // -127 marks a code that could not be parsed
        var responseCode = -127
        // A null code (through code!!) and a non-numeric code both throw inside the try. The
        // exception is printed and -127 is kept, which the next check treats as unparsed.
        try {
            responseCode = code!!.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (responseCode == -127) return
        // Example: "15002" maps to r1_gp_item_unavailable. A code such as "15004" has no entry,
        // and the method returns without touching params.
        val resName = messageByCode.get(responseCode)
        if (StringUtils.isEmpty(resName)) return


        val tip: String? = ResourceUtils.getString(appContext, resName)
        params.put(
            "msg", "[" + platform + "][" + responseCode + "]" +
                    (if (!TextUtils.isEmpty(tip)) tip else message)
        )
    }

    companion object {
        /** Error codes parsed from 'msg'  */
        const val PURCHASE_ERROR_CODE: Int = 15001
        const val ITEM_UNAVAILABLE_CODE: Int = 15002
        const val PURCHASE_ERROR_RETRY_CODE: Int = 15003
    }
}
