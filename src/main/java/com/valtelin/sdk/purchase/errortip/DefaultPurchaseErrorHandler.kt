/*
 * Rewrites a purchase error message so its text comes from localized resources. The init block
 * maps four category codes to resource key names. applyErrorTip reads params["msg"] and lets
 * PurchaseResultHelper split it. When the category has a key, it writes "[code][category]message"
 * back into params. A message that cannot be split goes unchanged into the dialog text instead.
 */
package com.valtelin.sdk.purchase.errortip

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog
import com.valtelin.sdk.helper.PurchaseResultHelper
import com.valtelin.sdk.util.StringUtils

class DefaultPurchaseErrorHandler(context: Context?) : ErrorTipHandler {
    companion object {
        const val USER_CANCELED: Int = 1 //用户取消
        const val PURCHASE_ERROR_NEG_1009: Int = -1009
        const val PURCHASE_ERROR_NEG_1010: Int = -1010
        const val PURCHASE_ERROR_NEG_1011: Int = -1011
    }

    /**
     * The application context is kept rather than the passed one; it is null when context is null.
     */
    private var appContext: Context? = null
    var messageKeys: SparseArray<String?>

    init {
        appContext = context?.applicationContext
        messageKeys = SparseArray<String?>(4)
        messageKeys.put(USER_CANCELED, "r1_gp_user_canceled")
        messageKeys.put(PURCHASE_ERROR_NEG_1009, "r1_gp_purchase_error")
        messageKeys.put(PURCHASE_ERROR_NEG_1010, "r1_gp_purchase_error")
        messageKeys.put(PURCHASE_ERROR_NEG_1011, "r1_gp_purchase_error")
    }

    override fun applyErrorTip(
        dialogParams: PurchaseErrorTipDialog.DialogParams2,
        statusCode: Int,
        params: MutableMap<String, String>
    ) {
        //msg=[100001][PurchaseManager_errror_code]错误信息
        val msg = params["msg"]
        val errorList = PurchaseResultHelper.parseErrorList(msg)
        if (errorList == null) {
            dialogParams.text = msg
        } else {
            val errorCodeStr = errorList[0]
            val errorCategoryStr = errorList[1] //code
            val errorMsg = errorList[2] //msg

            // 227 is a sentinel. It stays when errorCategoryStr is null, and the check below then
            // returns, as it also does for a parsed value of 227.
            var errorCategory = 227
            try {
                if (errorCategoryStr != null) {
                    errorCategory = errorCategoryStr.toInt()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }

            if (errorCategory == 227) return

            val strKey = messageKeys.get(errorCategory)
            if (StringUtils.isEmpty(strKey)) {
                return
            }
            //国际化
            var message = ResourceUtils.getString(appContext, strKey!!)

            if (TextUtils.isEmpty(message)) {
                message = errorMsg
            }

            // For the list "100001", "1", "text", category 1 maps to "r1_gp_user_canceled". The
            // result is "[100001][1]" plus the resource text, or "[100001][1]text" if that text is
            // empty.
            params["msg"] = "[" + errorCodeStr + "][" + errorCategory + "]" + message
        }
    }
}
