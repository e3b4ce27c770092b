/*
 * Rewrites a product purchase error message into a tip tagged with its platform and code. The
 * constructor fills a table from code to resource name. formatMessage parses params["msg"] into
 * platform, code and message, and looks up the code in the table. It resolves the name through the
 * application context and puts "[platform][code]" plus the tip back under "msg". Unparsed text
 * goes to dialogParams, and codes with no entry leave params as they were.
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
 * Maps product purchase error codes to localized tip messages.
 */
internal class ProductErrorMapper(context: Context?) : PurchaseProcessor {
    private val appContext: Context?
    private val messageByCode = SparseArray<String?>(4)

    init {
        this.appContext = if (context != null) context.applicationContext else null
        // Seven codes share five resource names. 60007, 60054 and 70000 all resolve to the
        // item-unavailable tip.
        messageByCode.put(USER_CANCELED_CODE, "r1_gp_user_canceled")
        messageByCode.put(ITEM_ALREADY_OWNED_CODE, "r1_gp_item_already_owned")
        messageByCode.put(ORDER_PRODUCT_OWNED_CODE, "ORDER_PRODUCT_OWNED")
        messageByCode.put(PURCHASE_ERROR_CODE, "r1_gp_purchase_error")
        messageByCode.put(ITEM_UNAVAILABLE_CODE, "r1_gp_item_unavailable")
        messageByCode.put(ITEM_NOT_AVAILABLE_CODE, "r1_gp_item_unavailable")
        messageByCode.put(ITEM_UNAVAILABLE_FALLBACK_CODE, "r1_gp_item_unavailable")
    }

    override fun formatMessage(
        dialogParams: PurchaseErrorTipDialog.DialogParams2?,
        statusCode: Int,
        params: MutableMap<String?, String?>?
    ) {
        // params must be non-null, and dialogParams must be non-null whenever the message fails to
        // parse.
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
        val responseCode = code?.toIntOrNull() ?: -127

        if (responseCode == -127) return
        val resName = messageByCode.get(responseCode)
        if (StringUtils.isEmpty(resName)) return

        val tip: String? = ResourceUtils.getString(appContext, resName)
        // Example: platform GP and code 60051 with tip "Owned" give "[GP][60051]Owned". If the
        // resource resolves empty, the parsed message follows the brackets instead.
        params.put(
            "msg", "[" + platform + "][" + responseCode + "]" +
                    (if (!TextUtils.isEmpty(tip)) tip else message)
        )
    }

    companion object {
        /** Error codes parsed from 'msg'  */
        const val USER_CANCELED_CODE: Int = 60000
        const val ITEM_ALREADY_OWNED_CODE: Int = 60051
        const val ORDER_PRODUCT_OWNED_CODE: Int = 60052
        const val PURCHASE_ERROR_CODE: Int = 60005
        const val ITEM_UNAVAILABLE_CODE: Int = 60007
        const val ITEM_NOT_AVAILABLE_CODE: Int = 60054
        const val ITEM_UNAVAILABLE_FALLBACK_CODE: Int = 70000
    }
}
