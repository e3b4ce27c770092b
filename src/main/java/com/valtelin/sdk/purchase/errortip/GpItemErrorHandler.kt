/*
 * Applies the same message rewrite for three item error codes, two of which share the
 * r1_gp_purchase_error key. applyErrorTip parses params["msg"] through PurchaseResultHelper and
 * looks up the category. It rebuilds the message as "[code][category]" plus the localized text.
 * Unparseable messages go to the dialog text; unmapped or unreadable categories return without
 * changes.
 */
package com.valtelin.sdk.purchase.errortip

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog
import com.valtelin.sdk.helper.PurchaseResultHelper
import com.valtelin.sdk.util.StringUtils

class GpItemErrorHandler(context: Context?) : ErrorTipHandler {
    private val appContext: Context?
    private val messageKeys: SparseArray<String>

    init {
        appContext = context?.applicationContext
        messageKeys = SparseArray(4)
        messageKeys.put(
            PURCHASE_ERROR_CODE,
            "r1_gp_purchase_error"
        )
        messageKeys.put(
            ITEM_UNAVAILABLE_CODE,
            "r1_gp_item_unavailable"
        )
        messageKeys.put(
            PURCHASE_ERROR_CODE_ALT,
            "r1_gp_purchase_error"
        )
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

            var errorCategory = -127
            // Here a null errorCategoryStr throws at !! and is caught like a non-numeric one. Both
            // cases yield -127 and an early return at the next check.
            errorCategory = try {
                errorCategoryStr!!.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                -127
            }
            if (errorCategory == -127) return
            // 100034, or any other unmapped code, gives null and leaves params unchanged.
            val strKey = messageKeys[errorCategory]
            if (StringUtils.isEmpty(strKey)) {
                return
            }
            //国际化
            var message = ResourceUtils.getString(
                appContext,
                strKey
            )
            if (TextUtils.isEmpty(message)) {
                message = errorMsg
            }
            // For the list "100001", "100032", "x", the result is "[100001][100032]" plus the
            // r1_gp_item_unavailable text, or "[100001][100032]x" if that text is empty.
            val stringBuilder = StringBuilder()
            stringBuilder.append("[").append(errorCodeStr).append("][").append(errorCategory).append(
                        "]"
                    ).append(message)
            params["msg"] = stringBuilder.toString()
        }
    }

    companion object {
        /**
         * These values are the keys registered in init; a code must be listed there for its
         * message to be rewritten.
         */
        const val PURCHASE_ERROR_CODE = 100031
        const val ITEM_UNAVAILABLE_CODE = 100032
        const val PURCHASE_ERROR_CODE_ALT = 100033
    }
}
