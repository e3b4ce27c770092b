/*
 * Carries the settings of an app rating dialog, which are decoded by comparing their string codes
 * with the companion constants. popupType picks an in-SDK page, the store or a web page through
 * the three check methods. The remaining constant pairs cover the badType, goodType and goodInApp
 * codes.
 */
package com.valtelin.sdk.core.score

import com.valtelin.sdk.core.base.BaseEntityInterface

/**
 * app score dialog settings
 */
data class AppScoreBeanItem(
    /**弹窗类型，1.好评中间页2.跳商店评分3.jsweb页面评价 */
    val popupType: String?,
    /**appScore评价页面 */
    val scoreAwardUrl: String?,
    /**差评后操作: 1,反馈弹窗 2,跳转链接 */
    val badType: String?,
    /**差评后的跳转网页地址 */
    val badUrl: String?,
    /**差评页面的反馈选项列表 */
    val badWord: List<String>?,

    /**埋点上报的英文事件名 */
    val eventName: String?,

    /**埋点上报的中文事件名 */
    val eventNameCN: String?,

    val eventValue: String?,

    val goodInApp: String?,

    val goodScore: String?,

    /**好评后的第一选项: 1,去商店评论 2,跳转自己需要配置的web页面 */
    val goodType: String?,

    /**好评后打开的网页地址 */
    val goodUrl: String?,

    val isSetEventValue: Boolean = false,

    val showInfo: ShowInfo?,
    /**触发点id */
    val tcaActionId: String?,
    val actionCreateId: String?,
    val uiConfig: UiConfig?
) : BaseEntityInterface{
    /**
     * 是否为好评中间页弹窗
     */
    fun isPopupTypeSdk(): Boolean {
        // Compares plain strings, so a null or unknown popupType such as "4" makes all three
        // checks return false.
        return popupType == POPUP_TYPE_SDK
    }

    /**
     * 跳转商店
     */
    fun isPopupTypeStore(): Boolean {
        return popupType == POPUP_TYPE_STORE
    }

    /**
     * 跳转web
     */
    fun isPopupTypeWeb(): Boolean {
        return popupType == POPUP_TYPE_WEB
    }
    companion object {
        //好评中间页弹窗
        const val POPUP_TYPE_SDK = "1"
        //去商店评论
        const val POPUP_TYPE_STORE = "2"
        //jsweb页面评价
        const val POPUP_TYPE_WEB = "3"

        //差评后操作：1.反馈弹窗 2.跳转链接
        const val BAD_TYPE_FEED_BACK_DIALOG = "1"
        /**
         * A bad review with "1" shows the feedback dialog built from badWord, while "2" opens
         * badUrl.
         */
        const val BAD_TYPE_USE_LINK = "2"

        //好评后操作：1.跳转应用商店 2.跳转链接
        const val GOOD_TYPE_STORE = "1"
        /**
         * A good review with "1" goes to the app store, while "2" opens goodUrl.
         */
        const val GOOD_TYPE_LINK = "2"

        //是否在应用内好评
        const val GOOD_IN_APP_YES = "1"
        /**
         * goodInApp values; any other string, or null, matches neither constant.
         */
        const val GOOD_IN_APP_NO = "2"
    }
}
