/*
 * Holds the identifiers and extra report data of one popup as a Serializable data class. Every
 * field is optional, and the string fields default to empty strings.
 */
package com.valtelin.sdk.core.purchase.model

import java.io.Serializable

/**
 * 弹窗信息
 */
data class PopupInfo(
    /**活动id */
    var activityId: String? = "",

    /**触发点id */
    var tcaActionId: String? = "",

    /**深度link id */
    var deepLinkId: String? = "",

    /**弹窗源 */
    var popupSource: String? = "",

    /**弹窗资源id */
    var popupResourceId: String? = "",

    /**额外数据 */
    var reportData: MutableMap<String, Any?>? = null
) : Serializable {

    companion object {
        /**
         * Fixed at 1, so serialized instances stay compatible only while the field layout stays
         * unchanged.
         */
        private const val serialVersionUID: Long = 1L
    }
}
