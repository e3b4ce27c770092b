/*
 * Applies the same message rewrite as DefaultPurchaseErrorHandler, keyed by seven billing category
 * codes. Three of those codes share the r1_gp_item_unavailable key. applyErrorTip parses
 * params["msg"] and maps the category to a resource key. It replaces the message text with the
 * localized string, or with the parsed text when the resource is empty. Unparseable messages go to
 * the dialog text; unknown categories leave everything unchanged.
 */
package com.valtelin.sdk.purchase.errortip

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog
import com.valtelin.sdk.helper.PurchaseResultHelper
import com.valtelin.sdk.util.StringUtils

class GpBillingErrorHandler(context: Context?) : ErrorTipHandler {
    companion object {
        const val USER_CANCELED: Int = 60000 //用户取消
        const val ITEM_ALREADY_OWNED: Int = 60051 //商品已拥有
        const val PRODUCT_OWNED: Int = 60052
        const val PURCHASE_ERROR: Int = 60005 //购买出错
        const val ITEM_UNAVAILABLE: Int = 60007 //商品不可用
        const val ITEM_UNAVAILABLE_EXTRA: Int = 60054
        const val UNKNOWN_ERROR: Int = 70000
    }

    /**
     * A null context leaves appContext null, and it is passed to ResourceUtils.getString as is.
     */
    private val appContext: Context? = context?.applicationContext
    /**
     * Capacity 4 is only an initial size; the SparseArray grows to hold all seven entries.
     */
    private val messageKeys = SparseArray<String?>(4)

    init {
        messageKeys.put(USER_CANCELED, "r1_gp_user_canceled")
        messageKeys.put(
            ITEM_ALREADY_OWNED,
            "r1_gp_item_already_owned"
        )
        messageKeys.put(
            PRODUCT_OWNED,
            "ORDER_PRODUCT_OWNED"
        )
        messageKeys.put(PURCHASE_ERROR, "r1_gp_purchase_error")
        messageKeys.put(
            ITEM_UNAVAILABLE,
            "r1_gp_item_unavailable"
        )
        messageKeys.put(
            ITEM_UNAVAILABLE_EXTRA,
            "r1_gp_item_unavailable"
        )
        messageKeys.put(UNKNOWN_ERROR, "r1_gp_item_unavailable")
    }

    override fun applyErrorTip(
        dialogParams: PurchaseErrorTipDialog.DialogParams2,
        statusCode: Int,
        params: MutableMap<String, String>
    ) {
        //msg=[100001][GP_error_code]错误信息
        val msg = params["msg"]
        val errorList = PurchaseResultHelper.parseErrorList(msg)
        if (errorList == null) {
            dialogParams.text = msg
        } else {
            val errorCodeStr = errorList[0]
            val errorCategoryStr = errorList[1] //code
            val errorMsg = errorList[2] //msg

            // -127 marks "no category". A null errorCategoryStr keeps it, so the method returns at
            // the next check, as it does for a parsed -127.
            var errorCategory = -127
            try {
                if (errorCategoryStr != null) {
                    errorCategory = errorCategoryStr.toInt()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            if (errorCategory == -127) return
            // SparseArray returns null for an unmapped code such as 60006, which then ends the
            // method.
            val strKey = messageKeys[errorCategory]
            if (StringUtils.isEmpty(strKey)) {
                return
            }

            //国际化
            var message =
                ResourceUtils.getString(appContext, strKey!!)
            // TextUtils.isEmpty also treats null as empty, so a missing resource falls back to the
            // parsed message.
            if (TextUtils.isEmpty(message)) {
                message = errorMsg
            }

            // For the list "100001", "60051", "x", the result is "[100001][60051]" followed by the
            // r1_gp_item_already_owned text, or by "x" if that text is empty.
            val stringBuilder = StringBuilder()
            stringBuilder.append("[").append(errorCodeStr).append("][").append(errorCategory.toString()).append("]")
                .append(message)
            params["msg"] = stringBuilder.toString()
        }
    }
}
