/*
 * Turns a parsed purchase error message into a tip tagged with its platform and code. The
 * constructor fills a table from code to resource name. formatMessage splits params["msg"] through
 * MessageParser, looks up the code, resolves the resource name through the application context and
 * writes the new text back under "msg". Messages that do not parse go to dialogParams instead, and
 * codes with no table entry leave params unchanged.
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
 * Maps generic purchase error codes to localized tip messages.
 */
internal class GenericErrorMapper(context: Context?) : PurchaseProcessor {
    private var appContext: Context? = null
    var messageByCode: SparseArray<String?> = SparseArray<String?>(4)

    init {
        // Only the application context is kept, so no Activity is retained.
        this.appContext = if (context != null) context.applicationContext else null
        // The three negative codes share one resource name, so they give the same tip.
        messageByCode.put(USER_CANCELED_CODE, "r1_gp_user_canceled")
        messageByCode.put(PURCHASE_ERROR_CODE, "r1_gp_purchase_error")
        messageByCode.put(PURCHASE_ERROR_ALT_CODE, "r1_gp_purchase_error")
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

        // 227 marks a code that could not be parsed
        val responseCode = code?.toIntOrNull() ?: 227
        if (responseCode == 227) return
        // Example: "-1010" parses to -1010 and maps to r1_gp_purchase_error. "5" has no entry, so
        // get returns null and params stay as they were.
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
        const val PURCHASE_ERROR_CODE: Int = -1009
        const val PURCHASE_ERROR_ALT_CODE: Int = -1010
        const val PURCHASE_ERROR_RETRY_CODE: Int = -1011
        const val USER_CANCELED_CODE: Int = 1
    }
}
