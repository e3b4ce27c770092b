/*
 * Defines negative integer error codes for the cropping flow and maps each one to a fixed message
 * string.
 */
package com.zenravik.piccropper.model

object PicErrorCodes {

    const val UNKNOWN_FAILED = -9999
    const val IMAGE_FETCH_FAILED = -1
    const val EMPTY_CROPPARAMS = -2
    const val EMPTY_URI_PROCESS = -3
    const val EMPTY_ACTIVITY = -4
    const val PERMISSION_DENIED = -5
    const val CORP_FAIL = -6

    /**
     * Looks up the message for a code; any value not listed, including UNKNOWN_FAILED, falls
     * through to the generic else message.
     */
    fun getErrorMessage(code: Int): String {
        return when (code) {
            IMAGE_FETCH_FAILED -> "获取图片uri失败"
            EMPTY_CROPPARAMS -> "裁剪前图片uri数据为空"
            EMPTY_URI_PROCESS -> "当前处理的uri为空"
            EMPTY_ACTIVITY -> "当前传入的activity为空"
            PERMISSION_DENIED -> "权限被拒绝"
            CORP_FAIL -> "裁剪图片失败"
            else -> "未知错误"
        }
    }
}
